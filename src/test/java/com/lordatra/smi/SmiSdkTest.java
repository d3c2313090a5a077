package com.lordatra.smi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContextWrapper;

import com.lordatra.dexpack.SdInitThread;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import br.com.cni.talkative.R;

@RunWith(RobolectricTestRunner.class)
public class SmiSdkTest {

    /** Listens for the state as MobifyApplication does. */
    static final class Listener extends ContextWrapper implements SdStateChangeListener {
        final CountDownLatch changed = new CountDownLatch(1);
        volatile SmiResult result;
        volatile Thread thread;

        Listener(Application application) {
            super(application);
        }

        @Override
        public void onChange(SmiResult result) {
            this.result = result;
            this.thread = Thread.currentThread();
            changed.countDown();
        }
    }

    private static boolean logged(String message) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Mobify Application")) {
            if (item.msg.equals(message)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void theApplicationsStartReportsSponsoredDataNotAvailableWithItsReasonAndCanBeRepeated()
            throws InterruptedException {
        // MobifyApplication.onCreate started the SDK with itself as the listener, which logs the state;
        // the SDK's cipher key is among its hidden values, so it stops at its own crypto check
        String reason = " - reason: " + SdReason.SD_NOT_AVAILABLE_CRYPTO_INITIALIZATION_FAILED;
        for (int i = 0; i < 100 && !logged(reason); i++) {
            Thread.sleep(100);
        }
        assertTrue(logged("sponsored data state : " + SdState.SD_NOT_AVAILABLE));
        assertTrue(logged(reason));
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof SdInitThread) {
                thread.join(5000);
            }
        }

        // a failed start lets the app start the SDK again
        Application application = RuntimeEnvironment.getApplication();
        Listener listener = new Listener(application);
        SmiSdk.initSponsoredData(application.getString(R.string.lordatra_sdk_key), listener, "", -1, false);
        assertTrue(listener.changed.await(10, TimeUnit.SECONDS));
        listener.thread.join(5000);
        assertEquals(SdState.SD_NOT_AVAILABLE, listener.result.getSdState());
        assertEquals(SdReason.SD_NOT_AVAILABLE_CRYPTO_INITIALIZATION_FAILED, listener.result.getSdReason());
        assertTrue(listener.thread instanceof SdInitThread);
        assertFalse(listener.thread.isAlive());
    }
}
