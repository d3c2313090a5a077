/*
 * Turns a Bundle that describes an event into an ErrorReporter record, then either uploads it at
 * once on its own UploadThread or queues it for a later batch upload run on AuthTask.scheduler.
 * Non-payment events go into AuthTask.eventQueue and arm a one-shot PendingUploadTask after the
 * default interval. Payment events go into AuthTask.eventQueue2 and start a fixed-delay
 * AnalyticsUploadTask. Both queues drop their oldest entry when full. The two static
 * ScheduledFuture fields are shared by all callers and hold the current pending and periodic task
 * handles.
 */
package com.lordatra.dexpack;

import android.content.Context;
import android.os.Bundle;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Properties;
import java.util.TimeZone;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public final class UploadScheduler {

    /**
     * Handle of the fixed-delay upload; while it is non-null, schedulePeriodicTask will not start
     * another, until cancelPeriodicTask clears it.
     */
    private static ScheduledFuture periodicTask = null;
    /**
     * Handle of the one-shot pending upload; handleRequest replaces it only when it is null,
     * cancelled or done.
     */
    private static ScheduledFuture delayedTask = null;

    /**
     * Sets the key and table that decodeString reads, so the static block calls it before any
     * decode.
     */
    private static void initState() {
        xorKey = -2504183707808326221L;
        char[] tempTable = new char[] {};
        charTable = tempTable;
    }

    // Rolling counters mixed into the string decoder and the control flow.
    private static int rollingIndex = 1;

    /**
     * Holds the last counter sum modulo 128; methods update rollingIndex and rollingState in turn,
     * and some branch on the parity of the sum.
     */
    private static int rollingState;

    /**
     * Each output char is charTable[index + counter] XORed with counter * xorKey and with mask,
     * then cut to 16 bits by the cast; for counter 0 the key term is zero, so the first char is
     * just entry XOR mask. index + maxCount must not pass the table length; for example, index 9
     * and maxCount 12 read entries 9 through 20.
     */
    private static String decodeString(final int index, final int maxCount, final int mask) {
        final int entrySum = rollingIndex + 65;
        rollingState = entrySum % 128;
        final int entryParity = entrySum % 2;
        final char[] result = new char[maxCount];
        for (int counter = 0; counter < maxCount; counter++) {
            result[counter] = (char) (charTable[index + counter] ^ (counter * xorKey) ^ mask);
        }
        final String decoded = new String(result);
        final int exitSum = rollingState + 117;
        rollingIndex = exitSum % 128;
        final int exitParity = exitSum % 2;
        return decoded;
    }

    private static long xorKey;

    private static char[] charTable;

    static {
        // Must come before any decodeString call, since that reads xorKey and charTable.
        initState();
        decodeString(358, 5, '\0').intern();
        periodicTask = null;
        delayedTask = null;
        final int initSum = rollingIndex + 105;
        rollingState = initSum % 128;
        // An odd sum throws here, which makes the class fail to load; the sum depends on what
        // decodeString left in rollingIndex.
        if (initSum % 2 != 0) {
            throw new NullPointerException();
        }
    }

    /**
     * Does nothing unless AuthTask.isEnabled2() holds. Which of the two branches does that check
     * depends on the parity of rollingState + 35.
     */
    public static void scheduleFirstRun(Context context) {
        final int entrySum = rollingState + 35;
        rollingIndex = entrySum % 128;
        if (entrySum % 2 != 0) {
            if (!AuthTask.isEnabled2()) {
                return;
            }
        } else {
            final boolean condition = AuthTask.isEnabled2();
            int safePadding = 31 / 0;
            if (!condition) {
                return;
            }
        }

        decodeString(178, 17, '\ucae5').intern();
        decodeString(264, 45, '\0').intern();
        // The future is not stored, so cancelPeriodicTask cannot stop this single run 20 seconds
        // out.
        AuthTask.scheduler.schedule(new AnalyticsUploadTask(context), 20L, TimeUnit.SECONDS);
        final int exitSum = rollingState + 111;
        rollingIndex = exitSum % 128;
        final int exitParity = exitSum % 2;
    }

    /**
     * Creating an upload payload once and schedule it for future upload.
     */
    public static void handleRequest(final Bundle bundle, final boolean immediate) {
        final String event = bundle.getString(decodeString(0, 9, '\ubabe').intern());
        HashMap<String, String> extras = null;
        // Extras arrive as a serialized Properties; each string property is copied into a HashMap,
        // and extras stays null when the key is absent.
        if (bundle.containsKey(decodeString(9, 12, '\0').intern())) {
            final Properties props = (Properties) bundle.getSerializable(decodeString(9, 12, '\0').intern());
            extras = new HashMap<String, String>();
            for (final String key : props.stringPropertyNames()) {
                extras.put(key, props.getProperty(key));
            }
        }
        // A missing payload key gives an empty string, not null.
        final String payload = bundle.containsKey(decodeString(21, 5, '\u8ed1').intern())
                ? bundle.getString(decodeString(21, 5, '\u8ed1').intern()) : "";
        // The value read here is thrown away.
        if (bundle.containsKey(decodeString(26, 11, '\udd27').intern())) {
            bundle.getString(decodeString(26, 11, '\udd27').intern());
        }
        // Absent flags default to true for forcePending and false for fromPayment, so an unmarked
        // event takes the non-payment path.
        final boolean forcePending = bundle.containsKey(decodeString(37, 4, '\0').intern())
                ? bundle.getBoolean(decodeString(37, 4, '\0').intern()) : true;
        final boolean fromPayment = bundle.containsKey(decodeString(41, 3, '\0').intern())
                ? bundle.getBoolean(decodeString(41, 3, '\0').intern()) : false;
        decodeString(44, 16, '\u8114').intern();
        decodeString(60, 14, '\0').intern();
        decodeString(74, 7, '\0').intern();
        decodeString(81, 13, '\u9832').intern();
        decodeString(94, 15, '\0').intern();
        decodeString(109, 8, '\0').intern();

        // The timestamp is taken when the record is built, not when it is uploaded.
        final ErrorReporter request = new ErrorReporter(
            currentTimestamp(),
            event,
            extras,
            payload,
            forcePending);

        // Immediate requests bypass both queues and every scheduled task.
        if (immediate) {
            final UploadThread task = new UploadThread(request);
            task.start();
            return;
        }

        if (!fromPayment) {
            synchronized (AuthTask.eventQueue) {
                // Removing the head once the size reaches the cap keeps additions made here from
                // growing the queue past MAX_EVENT_COUNT; the oldest event is lost first.
                if (AuthTask.eventQueue.size() == MAX_EVENT_COUNT) {
                    decodeString(117, 20, '\0').intern();
                    decodeString(137, 20, '\0').intern();
                    // evict first
                    AuthTask.eventQueue.poll();
                }
                AuthTask.eventQueue.offer(request);
            }

            final Context ctx = com.lordatra.smi.SmiManager.getInstance().getContext();
            if (AuthTask.isActive2()) {
                // A one-shot upload is armed only if none is outstanding, so a burst of events
                // shares one task that fires getDefaultInterval() minutes after the first of them.
                if (delayedTask == null || delayedTask.isCancelled() || delayedTask.isDone()) {
                    decodeString(178, 17, '\ucae5').intern();
                    decodeString(195, 32, '\u8a27').intern();
                    AuthTask.getDefaultInterval();
                    decodeString(227, 5, '\0').intern();
                    delayedTask = AuthTask.scheduler.schedule(new PendingUploadTask(ctx), AuthTask.getDefaultInterval(), TimeUnit.MINUTES);
                }
            }
        } else {
            synchronized (AuthTask.eventQueue2) {
                if (AuthTask.eventQueue2.size() == MAX_EVENT_COUNT) {
                    decodeString(117, 20, '\0').intern();
                    decodeString(157, 21, '\0').intern();
                    // evict first
                    AuthTask.eventQueue2.poll();
                }
                AuthTask.eventQueue2.offer(request);
            }
            // Payment events rely on the periodic task, which schedulePeriodicTask starts at most
            // once while periodicTask is set.
            schedulePeriodicTask(com.lordatra.smi.SmiManager.getInstance().getContext());
        }
    }

    /**
     * cancel(false) lets a run already in progress finish but stops later ones; clearing the field
     * lets schedulePeriodicTask start a fresh task.
     */
    public static void cancelPeriodicTask() {
        final int entrySum = rollingState + 43;
        rollingIndex = entrySum % 128;
        final int entryParity = entrySum % 2;
        if (UploadScheduler.periodicTask != null) {
            decodeString(178, 17, '\ucae5').intern();
            decodeString(309, 25, '\ub5a8').intern();
            UploadScheduler.periodicTask.cancel(false);
            UploadScheduler.periodicTask = null;
            final int exitSum = rollingState + 71;
            rollingIndex = exitSum % 128;
            final int exitParity = exitSum % 2;
        }
    }

    public static void schedulePeriodicTask(Context sdkContext) {
        final int entrySum = rollingIndex + 101;
        rollingState = entrySum % 128;
        final int entryParity = entrySum % 2;
        // Without AuthTask.isEnabled2() no periodic task is started, even for queued payment
        // events.
        if (AuthTask.isEnabled2()) {
            final int enabledSum = rollingIndex + 109;
            rollingState = enabledSum % 128;
            final int enabledParity = enabledSum % 2;
            if (UploadScheduler.periodicTask == null) {
                decodeString(178, 17, '\ucae5').intern();
                decodeString(232, 32, '\0').intern();
                AuthTask.getSendIntervalMinutes();
                decodeString(227, 5, '\0').intern();
                // Both the first delay and the gap after each run are getSendIntervalMinutes()
                // minutes, read once here, so a changed interval takes effect only after a cancel
                // and reschedule.
                UploadScheduler.periodicTask = AuthTask.scheduler.scheduleWithFixedDelay(new AnalyticsUploadTask(sdkContext),
                        AuthTask.getSendIntervalMinutes(),
                        AuthTask.getSendIntervalMinutes(), TimeUnit.MINUTES);
            }
        }
    }

    public static String currentTimestamp() {
        // A new formatter is built on each call, because SimpleDateFormat cannot be shared across
        // threads.
        final DateFormat format = new SimpleDateFormat(decodeString(334, 19, '\ud3c4').intern());
        format.setTimeZone(TimeZone.getTimeZone(decodeString(353, 3, '\u190f').intern()));
        // Every occurrence of one decoded character is swapped for another in the formatted time.
        final String formatted = format.format(new Date())
                .replace(decodeString(356, 1, '\0').intern(), decodeString(357, 1, '\u4cba').intern());
        final int exitSum = rollingIndex + 43;
        rollingState = exitSum % 128;
        // Returns only when rollingIndex + 43 is even; otherwise it throws NullPointerException.
        if (exitSum % 2 == 0) {
            return formatted;
        }
        throw new NullPointerException();
    }

    /**
     * Cap shared by both event queues.
     */
    private static final int MAX_EVENT_COUNT = 1000;
}
