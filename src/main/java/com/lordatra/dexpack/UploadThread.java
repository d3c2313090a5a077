/*
 * Sends one ErrorReporter record to the server on its own thread. run serializes the record,
 * requires a non-empty account id from AuthTask, takes the test flag from BootstrapThread.settings
 * when present, and posts through HttpClientHelper.postJson to Endpoints.DEFAULT. A non-200 status
 * and any Exception are passed to ErrorReporter.report rather than thrown, so the thread ends
 * normally in both cases. decryptString supplies the log texts.
 */
package com.lordatra.dexpack;

import org.json.JSONObject;

/**
 * Runnable executed in a background thread to perform the upload.
 */
public final class UploadThread extends Thread {

    // Rolling counters mixed into the string decoder and the control flow.
    private static int rollingIndex = 1;
    private static int rollingState;

    /**
     * Maps codes to chars in reverse order: output position i takes the code at length - i - 1,
     * shifts it by bias, looks it up in charTable and subtracts decodeOffset. With three codes,
     * output 0 uses code 2 and output 2 uses code 0. When enabled is set, the codes are the bytes
     * of keyMaterial and bias is added. Otherwise they come from buffer, or from algorithm's chars
     * when useReverse is set, and bias is subtracted.
     */
    private static String decryptString(final int[] buffer, String algorithm, final int bias, String keyMaterial) {
        try {
            byte[] keyBytes = (keyMaterial != null) ? keyMaterial.getBytes("") : (byte[]) null;
            char[] algorithmChars = (algorithm != null) ? algorithm.toCharArray() : (char[]) null;
            char[] charKey = charTable;
            int keyTableIdx = decodeOffset;
            // Only selects the switch case: 95 when enabled, otherwise the default branch.
            int workFactor = (enabled) ? 95 : 20;
            int index = 0;
            char[] characters;
            int length;
            String resultStr;
            switch (workFactor) {
                case 95:
                    length = keyBytes.length;
                    characters = new char[length];
                    while (index < length) {
                        final int stateAtStep = rollingState;
                        final int stepSum = stateAtStep + 7;
                        rollingIndex = stepSum % 128;
                        final int stepParity = stepSum % 2;
                        characters[index] = (char) (charKey[keyBytes[(length - index - 1)] + bias] - keyTableIdx);
                        index++;
                        final int afterSum = stateAtStep + 117;
                        rollingIndex = afterSum % 128;
                        final int afterParity = afterSum % 2;
                    }
                    resultStr = new String(characters);
                    final int exitSum = rollingIndex + 75;
                    rollingState = exitSum % 128;
                    if (exitSum % 2 != 0) {
                        int safePadding = 38 / 0;
                        return resultStr;
                    }
                    return resultStr;
                default:
                    if (!useReverse) {
                        length = buffer.length;
                        characters = new char[length];
                        while (index < length) {
                            characters[index] = (char) (charKey[buffer[length - (index + 1)] - bias] - keyTableIdx);
                            index++;
                        }
                        return new String(characters);
                    }
                    final int reverseSum = rollingIndex + 113;
                    rollingState = reverseSum % 128;
                    if (reverseSum % 2 == 0) {
                        length = algorithmChars.length;
                        characters = new char[length];
                    } else {
                        length = algorithmChars.length;
                        characters = new char[length];
                        // In this branch index starts at 1, so position 0 keeps the zero char and
                        // only length - 1 characters are mapped.
                        index = 1;
                    }
                    while (index < length) {
                        characters[index] = (char) (charKey[algorithmChars[length - (index + 1)] - bias] - keyTableIdx);
                        index++;
                    }
                    return new String(characters);
            }
        } catch (Throwable th) {
            // Any Throwable, checked ones included, leaves unchanged through sneakyThrow.
            throw sneakyThrow(th);
        }
    }

    private static char[] charTable = new char[] {};

    /**
     * Record this thread uploads; set once in the constructor.
     */
    private ErrorReporter request;

    public UploadThread(ErrorReporter request) {
        this.request = request;
    }

    private static int decodeOffset = 222;

    private static boolean enabled = true;

    private static boolean useReverse = true;

    /**
     * Every failure path ends in an ErrorReporter.report call, and nothing propagates out of the
     * thread.
     */
    @Override
    public final void run() {
        decryptString(null, null, 127, "").intern();
        try {
            JSONObject requestJson = ErrorReporter.toJson(this.request);

            decryptString(null, null, 127, "").intern();
            String accountId = AuthTask.getAccountId();
            // An empty account id stops the upload before any network call; the catch below
            // reports it with status -1.
            if (accountId.isEmpty()) {
                throw new Exception(decryptString(null, null, 127, "").intern());
            }

            decryptString(null, null, 127, "").intern();
            boolean useTest = false;
            // Test mode stays false while settings are unavailable; otherwise it follows
            // settings.isEnabled().
            if (BootstrapThread.settings != null) {
                final int settingsSum = rollingIndex + 123;
                rollingState = settingsSum % 128;
                final int settingsParity = settingsSum % 2;
                useTest = BootstrapThread.settings.isEnabled();
            }
            // The parsed response is used only to report a non-200 outcome.
            final JSONObject json = HttpClientHelper.postJson(com.lordatra.smi.SmiManager.getInstance().getContext(), accountId, requestJson.toString(), useTest, Endpoints.DEFAULT);

            decryptString(null, null, 127, "").intern();
            // Success is judged by the status kept by HttpClientHelper after the post, not by the
            // response body.
            if (HttpClientHelper.getLastStatusCode() == 200) {
                decryptString(null, null, 127, "").intern();
                return;
            }
            // On a non-200 status the response text and the status code are reported.
            ErrorReporter.report(ErrorReporter.resolve(ErrorReporter.EventKind.EVENT_NAME), ErrorReporter.resolve(ErrorReporter.LogCategory.CATEGORY), json.toString(), HttpClientHelper.getLastStatusCode());
            return;
        } catch (final Exception ex) {
            final String eventName = ErrorReporter.resolve(ErrorReporter.EventKind.EVENT_NAME);
            final String categoryName = ErrorReporter.resolve(ErrorReporter.LogCategory.MESSAGE_CATEGORY);
            final String message;
            // Falls back to the simple class name when there is no message, so a bare
            // NullPointerException is reported as "NullPointerException".
            if (ex.getMessage() != null) {
                message = ex.getMessage();
                final int messageSum = rollingIndex + 107;
                rollingState = messageSum % 128;
                final int messageParity = messageSum % 2;
            } else {
                message = ex.getClass().getSimpleName();
            }
            // -1 marks a failure that has no HTTP status, which sets it apart from the status-code
            // report above.
            ErrorReporter.report(eventName, categoryName, message, -1);
            decryptString(null, null, 127, "").intern();
            ex.getMessage();
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is unchecked and erased, so the throwable passes through as it is; the
        // RuntimeException return type only lets callers write throw sneakyThrow(th), and the
        // method never returns normally.
        throw (T) thrown;
    }

}
