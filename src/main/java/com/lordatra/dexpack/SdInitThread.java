/*
 * Starts the SD module on a background thread. run() checks the Android API level, then whether
 * Cipher2 yields an instance, and only when both pass starts the SmiManager service with the
 * constructor's arguments and then initializes AuthTask. On the failure paths a context that
 * implements SdStateChangeListener may be told the SdReason, and a message is logged. Any
 * exception is caught and handed to ErrorReporter as an init failure. run() and decodeStringStatic
 * share the static counters, and each decodeStringStatic call rewrites them.
 */
package com.lordatra.dexpack;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.lordatra.smi.SdReason;
import com.lordatra.smi.SdStateChangeListener;
import com.lordatra.smi.SmiManager;
import com.lordatra.smi.SmiResult;

import java.util.List;

/**
 * Thread: SD module initialization
 */
public final class SdInitThread extends Thread {
    private static int keySeed = 1709805497;
    private static long keyLong;
    private static char keyChar;
    private static int stateCounter = 1;
    private static int stateIndex = 0;
    private List<String> secondaryHosts;
    private String token;
    private Context context;
    private String host;
    private boolean secure;
    private List<String> hosts;
    /**
     * The -1 default is always replaced by the constructor argument.
     */
    private int sdMode = -1;

    /**
     * Constructs an initialization thread with the parameters passed on to the service start.
     */
    public SdInitThread(String token, Context context, String host, int sdMode,
                        boolean secure, List<String> hosts, List<String> secondaryHosts) {
        this.token = token;
        this.context = context;
        this.host = host;
        this.secondaryHosts = secondaryHosts;
        this.sdMode = sdMode;
        this.secure = secure;
        this.hosts = hosts;
    }

    /**
     * Executes the thread.
     */
    @Override
    public final void run() {
        // Every exception thrown below, including the deliberate division, ends in the catch block
        // and the error report.
        try {
            if (Build.VERSION.SDK_INT >= 14) {
                boolean on = Cipher2.getInstance() != null ? true : false;

                // A null Cipher2 instance means crypto setup failed, so the service is not
                // started.
                if (on) {

                    SmiManager.getInstance();
                    // The service must start before AuthTask.initialize runs. The return then
                    // skips the failure logging.
                    SmiManager.startService(token, host, sdMode, secure, hosts, secondaryHosts);

                    AuthTask.initialize(context);
                    return;
                }
                // Since 128 is even, the result is odd exactly when stateIndex is even. For
                // example, stateIndex 0 gives 99, which is odd, so the listener is notified.
                // stateIndex 1 gives 100, which is even, so the division throws instead.
                stateCounter = (stateIndex + 99) % 128;

                if (stateCounter % 2 != 0) {
                    // Only a context that implements the listener interface is notified. Any other
                    // context just gets the log line.
                    if (context instanceof SdStateChangeListener) {
                        SmiResult result = new SmiResult(SdReason.SD_NOT_AVAILABLE_CRYPTO_INITIALIZATION_FAILED);
                        SdStateChangeListener listener = (SdStateChangeListener) context;
                        listener.onChange(result);
                        stateCounter = (stateIndex + 91) % 128;
                    }
                } else {
                    // Guard branch: the division by zero raises an ArithmeticException handled below
                    int guard = 28 / 0;
                }

                Log.i(decodeStringStatic(-907533513, "", "\0\0\0\0", '\u47d0', "").intern(),
                        decodeStringStatic(1786726752, "", "\0\0\0\0", '\u8625', "").intern());
                return;
            }
            // This path is reached only on API levels below 14.
            if (context instanceof SdStateChangeListener) {
                SmiResult result = new SmiResult(SdReason.SD_NOT_AVAILABLE_ANDROID_VERSION_NOT_SUPPORTED);
                ((SdStateChangeListener) context).onChange(result);
                stateCounter = (stateIndex + 85) % 128;
            }

            Log.i(decodeStringStatic(-907533513, "", "\0\0\0\0", '\u47d0', "").intern(),
                    decodeStringStatic(904776903, "", "\0\0\0\0", '\u867d', "").intern());
        } catch (Exception e) {
            // The nested try keeps a failure during reporting from escaping run().
            try {
                AuthTask.clearStopFlag();

                // Results are discarded; the calls only advance the decoder state
                decodeStringStatic(-907533513, "", "\0\0\0\0", '\u47d0', "").intern();
                decodeStringStatic(816403796, "", "\0\0\0\0", '\u4849', "").intern();

                ErrorReporter.report(ErrorReporter.resolve(ErrorReporter.EventKind.INIT_FAILURE),
                        ErrorReporter.resolve(ErrorReporter.LogCategory.ERROR),
                        decodeStringStatic(0, "", "\0\0\0\0", '\0', "").intern() + e, -1);
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * The state is built from a copy of seedKey with mask XORed into its first char, and the step
     * from a copy of stepKey with shift added to its third char. For each position,
     * CharMixer.mixPair advances the state first. The output char is then the data char XORed with
     * a state char and the static key fields.
     */
    private static String decodeStringStatic(int shift, String data, String stepKey, char mask, String seedKey) {
        int i = stateCounter;
        stateIndex = (i + 11) % 128;
        char[] seedChars = null;
        if (seedKey != null) {
            stateIndex = (i + 91) % 128;
            seedChars = seedKey.toCharArray();
        }
        char[] stepChars = null;
        if (stepKey != null) {
            stepChars = stepKey.toCharArray();
            stateIndex = (stateCounter + 27) % 128;
        }
        char[] dataChars = data != null ? data.toCharArray() : null;

        char[] state = seedChars.clone();
        char[] step = stepChars.clone();
        state[0] = (char) (mask ^ state[0]);
        step[2] += (char) shift;
        // The result has exactly as many chars as data.
        int length = dataChars.length;
        char[] result = new char[length];
        stateIndex = (stateCounter + 7) % 128;
        for (int i2 = 0; i2 < length; i2++) {
            CharMixer.mixPair(state, step, i2);
            result[i2] = (char) (dataChars[i2] ^ state[(i2 + 3) % 4] ^ keyLong ^ keySeed ^ keyChar);
        }
        return new String(result);
    }

}
