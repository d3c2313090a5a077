package com.lordatra.dexpack;

import android.content.Context;
import android.util.Log;

import com.lordatra.smi.SmiManager;

/**
 * Logs the sponsored-data state for the app.
 */
final class Logger2 {
    private static Context context;

    static void initLogger(Context context) {
        Logger2.context = context;
    }

    static void log(Context context) {
        Log.i(AuthTask.logTag, (context != null ? context : Logger2.context).getPackageName() + ": " + SmiManager.getInstance().getSdState());
    }
}
