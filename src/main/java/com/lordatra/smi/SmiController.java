package com.lordatra.smi;

import android.content.Context;

import com.lordatra.dexpack.AuthTask;
import com.lordatra.smi.banalytics.AnalyticsManager;
import com.lordatra.smi.banalytics.UsageUploadScheduler;

/**
 * Runs the SDK's background work: the sponsored-data state check and the usage upload.
 */
public final class SmiController {
    private static SmiController instance;

    private SmiController() {
    }

    public static synchronized SmiController getInstance() {
        if (instance == null) {
            instance = new SmiController();
        }
        return instance;
    }

    /**
     * Checks the sponsored-data state again and reports it to the app.
     */
    public final void requestReset() {
        AuthTask.scheduler.execute(new Runnable() {
            @Override
            public void run() {
                Context context = SmiManager.getInstance().getContext();
                SmiResult result = new SmiResult();
                SdStateCheckThread check = new SdStateCheckThread(AuthTask.getSession(), context,
                        SmiManager.getStoredSecret(), result);
                check.start();
                try {
                    check.join();
                } catch (InterruptedException e) {
                    return;
                }
                AuthTask.postResult(result);
            }
        });
    }

    /**
     * Uploads the usage analytics: only what an earlier upload left pending, or else the current usage.
     */
    public final void sendFlag(final boolean pendingOnly) {
        AuthTask.scheduler.execute(new Runnable() {
            @Override
            public void run() {
                UsageUploadScheduler uploads = AnalyticsManager.getInstance().getCellularTracker();
                if (!pendingOnly) {
                    uploads.uploadNow();
                    return;
                }
                try {
                    uploads.flushCachedData();
                } catch (Exception e) {
                    SmiManager.logWarning(e.toString());
                }
            }
        });
    }
}
