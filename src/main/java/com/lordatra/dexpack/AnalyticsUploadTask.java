/*
 * Timer job that forwards collected analytics events and uploads the pending batch. Each run reads
 * the event map from AnalyticsManager2 and, if it is non-empty, passes it to
 * AuthTask.enqueueEvent. Then, holding the lock on AuthTask.eventQueue2, it builds a JSON payload
 * with ErrorReporter.buildPayload and posts it through HttpClientHelper.postJson to the path from
 * AuthTask.getAccountId. The queue is cleared only after an HTTP 200; other statuses and any
 * exception go to ErrorReporter.report, and the queue is kept for the next run.
 */
package com.lordatra.dexpack;

import android.content.Context;

import java.util.HashMap;
import java.util.TimerTask;

import org.json.JSONObject;

import com.lordatra.smi.banalytics.AnalyticsManager2;

public final class AnalyticsUploadTask extends TimerTask {

    /**
     * Static, so each new instance replaces the context used by every later run of any instance.
     */
    private static Context appContext;
    private static long xorKey = 6147312563325574625L;

    private static int stateA = 1; private static int stateB = 0;

    public AnalyticsUploadTask(Context context) {
        appContext = context;
    }

    /**
     * Reorders the characters with CharPermuter using xorKey, rewrites the characters from index 4
     * onward, and returns everything after the first four, which feed the rewrite of later
     * characters.
     */
    private static String decodeString(String str) {
        char[] chars = null;
        if (str != null) {
            int next = stateA + 43;
            stateB = next % 128;
            chars = str.toCharArray();
            if (next % 2 != 0) {
                // deliberately throws ArithmeticException
                int trap = 49 / 0;
            }
        }
        char[] shuffled = CharPermuter.shuffleChars(xorKey, chars);
        int i = 4;
        while (i < shuffled.length) {
            int next = stateA + 1;
            stateB = next % 128;
            if (next % 2 == 0) {
                shuffled[i] = (char) (shuffled[i] ^ shuffled[i % 4] ^ ((i - 4) * xorKey));
                i++;
            } else {
                shuffled[i] = (char) ((shuffled[i] & shuffled[i + 2]) % ((i << 4) - xorKey));
                i += 38;
            }
        }
        String result = new String(shuffled, 4, shuffled.length - 4);
        stateA = (stateB + 15) % 128;
        return result;
    }
    @Override
    public final void run() {
        decodeString("").intern();
        decodeString("").intern();
        decodeString("").intern();
        HashMap<String, String> analyticsEvents = AnalyticsManager2.getInstance().getEvents();
        // An empty map is skipped, so no empty event is queued.
        if (analyticsEvents.size() > 0) {
            AuthTask.enqueueEvent(
                    ErrorReporter.resolve(ErrorReporter.EventKind.ANALYTICS),
                    analyticsEvents);
        }

        // Holding the queue's lock keeps other threads from changing it between the emptiness
        // check, the payload build and the clear after success.
        synchronized (AuthTask.eventQueue2) {
            if (AuthTask.eventQueue2.isEmpty()) {
                decodeString("").intern();
                return;
            }

            try {
                JSONObject payload = ErrorReporter.buildPayload();
                decodeString("").intern();
                String path = AuthTask.getAccountId();
                // An empty account id stops the upload before any network call; the thrown
                // exception lands in the catch below and is reported with status -1.
                if (path.isEmpty()) {
                    throw new Exception(decodeString("").intern());
                }
                decodeString("").intern();

                // Passes false while BootstrapThread.settings is still null.
                boolean flag = BootstrapThread.settings != null && BootstrapThread.settings.isEnabled();
                JSONObject result = HttpClientHelper.postJson(
                        appContext, path, payload.toString(), flag, Endpoints.ANALYTICS);
                decodeString("").intern();

                // Only exactly 200 clears the queue; a 204, for example, is reported as an error
                // and the same batch is posted again on the next run.
                if (HttpClientHelper.getLastStatusCode() == 200) {
                    AuthTask.eventQueue2.clear();
                } else {
                    ErrorReporter.report(
                            ErrorReporter.resolve(ErrorReporter.EventKind.ERROR),
                            ErrorReporter.resolve(ErrorReporter.LogCategory.RESPONSE),
                            result.toString(),
                            HttpClientHelper.getLastStatusCode());
                }
            } catch (Exception e) {
                // Uses the class name when there is no message, so a message-less
                // NullPointerException is reported as "NullPointerException".
                String detail = (e.getMessage() != null) ? e.getMessage() : e.getClass().getSimpleName();
                ErrorReporter.report(
                        ErrorReporter.resolve(ErrorReporter.EventKind.ERROR),
                        ErrorReporter.resolve(ErrorReporter.LogCategory.EXCEPTION),
                        detail, -1);
                decodeString("").intern();
                e.getMessage();
            }
        }
    }
}
