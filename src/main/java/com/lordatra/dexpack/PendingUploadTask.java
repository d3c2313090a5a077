package com.lordatra.dexpack;

import android.content.Context;

/**
 * Uploads the events queued in AuthTask.eventQueue, one request each.
 */
final class PendingUploadTask implements Runnable {
    private final Context context;

    PendingUploadTask(Context context) {
        this.context = context;
    }

    @Override
    public final void run() {
        while (true) {
            ErrorReporter event;
            synchronized (AuthTask.eventQueue) {
                event = AuthTask.eventQueue.poll();
            }
            if (event == null) {
                return;
            }
            new UploadThread(event).run();
        }
    }
}
