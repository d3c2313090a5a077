package com.lordatra.smi;

import android.content.Context;

import com.lordatra.dexpack.AuthTask;
import com.lordatra.dexpack.SdInitThread;

import java.util.ArrayList;

/**
 * The SDK's entry points for the app.
 */
public final class SmiSdk {

    private SmiSdk() {
    }

    /**
     * Starts the sponsored-data SDK in the background. The state is reported to the context when it
     * implements {@link SdStateChangeListener}.
     *
     * @param sdkKey  the app's key for the SDK
     * @param context the application
     * @param host    the host to use, or empty for the SDK's own
     * @param sdMode  the sponsored-data mode, -1 for the default
     * @param secure  whether the traffic must stay on secure connections
     */
    public static void initSponsoredData(String sdkKey, Context context, String host, int sdMode, boolean secure) {
        if (!AuthTask.startInit()) {
            return;
        }
        SmiManager.getInstance().setContext(context);
        new SdInitThread(sdkKey, context, host, sdMode, secure, new ArrayList<String>(), new ArrayList<String>())
                .start();
    }

    /**
     * Sets the user id the SDK sends with its requests.
     */
    public static void updateUserId(String userId) {
        AuthTask.setUserId(userId);
    }
}
