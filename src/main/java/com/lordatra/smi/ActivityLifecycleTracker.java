/*
 * Switches SmiManager's active flag and enabled state as activities resume and pause. On resume it
 * cancels the pending PauseCheckTask and IdleTimeoutTask and points SdStatusMessages at the
 * activity; if SMI was disabled, it re-enables it and calls scheduleReport(true). On pause it
 * posts a PauseCheckTask after 200 ms and an IdleTimeoutTask after 2000 ms, so a resume inside
 * those windows cancels them. scheduleReport counts calls in reportCount and sends a status report
 * once the count is high enough; otherwise it reposts the shared ResumeCheckTask for 8000 ms,
 * which lowers the count again.
 */
package com.lordatra.smi;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;

import com.lordatra.dexpack.ErrorReporter;
import com.lordatra.dexpack.SdStatusMessages;
import com.lordatra.dexpack.TeaDecipher;

import org.json.JSONObject;

/**
 * Tracks the application lifecycle events, switching SMI on when an activity
 * is resumed and off again once the application has stayed paused.
 */
public final class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {
    /**
     * Latest PauseCheckTask, kept so the next pause or resume can cancel it before it runs.
     */
    private PauseCheckTask pauseTask;
    private Handler handlerMain;
    /**
     * Latest IdleTimeoutTask, kept for the same cancel-before-replace use on handlerMain.
     */
    private IdleTimeoutTask delayedCheck;
    private Handler handlerPause;
    /**
     * Posts idleRunnable only; separate from the other handlers so each removeCallbacks call
     * targets one task type.
     */
    private Handler handlerIdle;

    // variable used for counting reports
    static int reportCount;

    // Key used to decode strings
    private static char keyB;
    private static char keyC;
    private static char keyA;
    private static char keyD;

    /**
     * A single instance is reused so removeCallbacks can find and cancel the copy posted earlier
     * before it is posted again.
     */
    private final Runnable idleRunnable = new ResumeCheckTask();

    static int sequenceA;
    static int sequenceB = 1;

    static {
        // Sets the four key chars before any decodeString call can read them.
        initKeys();
        reportCount = 0;
        int i = sequenceA + 11;
        sequenceB = i % 128;
        int i1 = i % 2;
    }

    /**
     * Constructor instantiates the handlers to be used later
     */
    public ActivityLifecycleTracker(){
        // A Handler created with no Looper argument binds to the calling thread's Looper, so the
        // tracker must be built on a thread that has one, and every task runs on that thread.
        this.handlerMain = new Handler();
        this.handlerPause = new Handler();
        this.handlerIdle = new Handler();
    }

    @Override
    public final void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        int i7 = sequenceA + 45;
        sequenceB = i7 % 128;
        if (!(i7 % 2 == 0)) ;
        else throw null;
    }

    @Override
    public final void onActivityStarted(Activity activity) {
 int i4 = sequenceA + 117;
 sequenceB = i4 % 128;
 int i5 = i4 % 2;
    }

    /**
     * Marks SMI active for the resumed activity and cancels pending pause tasks.
     * @param activity
     */
    @Override
    public final void onActivityResumed(Activity activity) {
        int i = sequenceB + 33;
        sequenceA = i % 128;
        int i2 = i % 2;
        try {
            if (!(i2 != 0)) {
                SmiManager.getInstance().active = true;
                SmiManager.getInstance().handleStartup(activity);
                // Cancelling the idle timeout keeps SMI enabled when the user returns within 2000
                // ms of a pause.
                if (!(delayedCheck == null) ) handlerMain.removeCallbacks(delayedCheck);
            } else {
                SmiManager.getInstance().active = false;
                SmiManager.getInstance().handleStartup(activity);
                if (delayedCheck != null) {
                    handlerMain.removeCallbacks(delayedCheck);
                }
            }
            if (pauseTask != null) {
                int i3 = sequenceB + 91;
                sequenceA = i3 % 128;
                int i4 = i3 % 2;
                // Without this, a pause check posted less than 200 ms ago would still clear the
                // active flag after this resume set it.
                handlerPause.removeCallbacks(pauseTask);
            }

            SdStatusMessages.setContext(activity);

            // SMI is only disabled after an IdleTimeoutTask has run, so a quick pause and resume
            // skips this block and leaves reportCount alone.
            if (!SmiManager.getInstance().isEnabled()) {
                SmiManager.getInstance().setEnabled(true);

                this.scheduleReport(true);
            }
            int i7 = sequenceB + 27;
            sequenceA = i7 % 128;
            int i8 = i7 % 2;
        } catch (Exception e) {
            try {
                // Any failure above is reported as a lifecycle error whose message ends with the
                // exception text; if reporting itself throws, the error is dropped.
                ErrorReporter.report(ErrorReporter.resolve(ErrorReporter.EventKind.LIFECYCLE_ERROR),
                        ErrorReporter.resolve(ErrorReporter.LogCategory.ERROR),
                        new StringBuilder().append(decodeString("").intern()).append(e).toString(), -1);
            } catch (Exception e1) {
                decodeString("").intern();
                decodeString("").intern();
            }
        }    }

    /**
     * Schedules the pause check and the idle timeout for the paused activity.
     * @param activity
     */
    @Override
    public final void onActivityPaused(Activity activity) {
        int i9 = sequenceA + 93;
        sequenceB = i9 % 128;
        int i10 = i9 % 2;
        try {
            // Only one pause check stays pending; a second pause within 200 ms replaces the first.
            if (pauseTask != null) {
                int i11 = sequenceA + 15;
                sequenceB = i11 % 128;
                int i12 = i11 % 2;
                handlerPause.removeCallbacks(pauseTask);
            }
            pauseTask = new PauseCheckTask(activity);
            // Example: pause at 0 ms and resume at 150 ms cancels this task; a resume at 1000 ms
            // comes after it has cleared the flag, and the resume sets it again.
            handlerPause.postDelayed(pauseTask, 200);

            if (delayedCheck != null) {
                handlerMain.removeCallbacks(delayedCheck);
            }

            // schedule to stop smi thread for timer exceed
            delayedCheck = new IdleTimeoutTask();
            // Pausing for 2000 ms without a resume disables SMI and starts the idle window through
            // scheduleReport(false).
            handlerMain.postDelayed(delayedCheck, 2000);
        } catch (Exception e) {
            try {
                ErrorReporter.report(ErrorReporter.resolve(ErrorReporter.EventKind.LIFECYCLE_ERROR),
                        ErrorReporter.resolve(ErrorReporter.LogCategory.ERROR),
                        new StringBuilder().append(decodeString("").intern()).append(e).toString(), -1);
            } catch (Exception e1) {
                decodeString("").intern();
                decodeString("").intern();
            }
            return;
        }
        int i13 = sequenceB + 25;
        sequenceA = i13 % 128;
        if (!(i13 % 2 != 0)) return;
        throw null;
    }

    @Override
    public final void onActivityStopped(Activity activity) {
        int i = sequenceA + 27;
        sequenceB = i % 128;
        if ((i % 2 == 0 ? 98 : 18) != 98) ;
        else {
  int quotient = 88/0;
        }    }

    @Override
    public final void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        int i = sequenceA + 13;
        sequenceB = i % 128;
        int i2 = i % 2;
    }

    @Override
    public final void onActivityDestroyed(Activity activity) {
        int i = sequenceA + 115;
        sequenceB = i % 128;
        int i2 = i % 2;
    }

    /**
     * Disables SMI once the application has stayed paused.
     */
    final class IdleTimeoutTask implements Runnable {
        public IdleTimeoutTask() {
        }

        @Override
        public final void run() {
            // scheduleReport(false) below never reaches the report branch; it only counts the call
            // and restarts the 8000 ms idle window.
            SmiManager.getInstance().setEnabled(false);
            int i7 = ActivityLifecycleTracker.sequenceA + 99;
            ActivityLifecycleTracker.sequenceB = i7 % 128;
            int i2 = i7 % 2;
            ActivityLifecycleTracker.this.scheduleReport(false);
            int i3 = ActivityLifecycleTracker.sequenceA + 37;
            ActivityLifecycleTracker.sequenceB = i3 % 128;
            if ((i3 % 2 == 0 ? 94 : 1) != 94) ;
            else {
     int quotient = 81/0;
            }        }
    }

    /**
     * Sends the status report after repeated resumes, otherwise schedules the idle task.
     */
    private void scheduleReport(boolean resetWatch) {
        // Every call adds one, whether it comes from a resume that re-enabled SMI or from an idle
        // timeout.
        int i = reportCount;
        int i3 = 1;
        reportCount = i + 1;
        decodeString("").intern();
        decodeString("").intern();
        decodeString("").intern();

        SmiManager.getInstance();

        if (resetWatch) {
            int i5 = sequenceB + 9;
            sequenceA = i5 % 128;
            // Only resume calls get here. Trace from zero: each background-and-return cycle longer
            // than 2000 ms adds two (timeout, then resume), so on the fourth cycle the resume
            // brings the count to 8 and enters this branch, provided no call came more than 8000
            // ms after the one before.
            if (!(i5 % 2 == 0) ? reportCount >= 9 : reportCount >= 8) {
                reportCount = 0;

                SmiManager manager = SmiManager.getInstance();
                // debugEnabled lets the report go out only while the flag is still false; later
                // threshold hits just zero the count.
                if (!manager.debugEnabled) {
                    int i6 = sequenceB + 77;
                    sequenceA = i6 % 128;
                    JSONObject reportJson;
                    if (!(i6 % 2 != 0)) {
                        manager.debugEnabled = true;
                        SmiManager.showVersion();
                        reportJson = SmiManager.buildReportJson();
                    } else {
                        manager.debugEnabled = true;
                        SmiManager.showVersion();
                        reportJson = SmiManager.buildReportJson();
                    }
                    try {
                        ErrorReporter.sendReport(ErrorReporter.resolve(ErrorReporter.EventKind.STATUS_REPORT), reportJson);
                    } catch (Exception e) {
                        decodeString("").intern();
                        decodeString("").intern();
                    }
                }

                // Returning here skips reposting the idle task, so the count stays zero until the
                // next call.
                return;
            }
        }

        // sets smi idletask for 8000 millis
        if(handlerIdle != null) {
            int i9 = sequenceA + 29;
            sequenceB = i9 % 128;
            if (!(i9 % 2 != 0)) i3 = 0;
            if (i3 != 0)
            {
                // Removing before posting keeps one pending idle runnable, so the 8000 ms window
                // always starts from the latest call.
                handlerIdle.removeCallbacks(idleRunnable);
                handlerIdle.postDelayed(idleRunnable, 8000);
            }
            else {
                handlerIdle.removeCallbacks(idleRunnable);
                handlerIdle.postDelayed(idleRunnable, 8000);
                throw new NullPointerException();
            }        }
    }

    /**
     * Marks SMI inactive for the activity once it has stayed paused.
     */
    final class PauseCheckTask implements Runnable {
        /**
         * Held until the task runs or is dropped, so handleStartup receives the activity that was
         * paused.
         */
        private Activity activity;

        public PauseCheckTask(Activity activity) {
            this.activity = activity;
        }

        @Override
        public final void run() {
            // Mirrors the resume path with the flag cleared, so SmiManager sees the same activity
            // leave the active state.
            SmiManager.getInstance().active = false;
            SmiManager.getInstance().handleStartup(this.activity);
        }
    }

    /**
     * Sets the fixed key chars that decodeString hands to TeaDecipher.
     */
    static void initKeys() {
        keyD = '\ub130';
        keyB = '\u9301';
        keyC = '\ub3b5';
        keyA = '\u0ff3';
    }

    private static String decodeString(String str) {
        int i = sequenceB + 37;
        int i1 = i % 128;
        sequenceA = i1;
        int i2 = i % 2;
        char[] message = null;
        if (str != null) {
            i1 += 111;
            sequenceB = i1 % 128;
            int i3 = i1 % 2;
            message = str.toCharArray();
        }
        // Input is taken two chars at a time, each pair deciphered with the four key chars, so the
        // input length is expected to be even.
        char[] suffix = new char[message.length];
        char[] chunk = new char[2];
        int index = 0;
        while (index < message.length) {
            chunk[0] = message[index];
            chunk[1] = message[index + 1];
            TeaDecipher.decipherBlock(chunk, keyA, keyD, keyB, keyC);
            suffix[index] = chunk[0];
            suffix[index + 1] = chunk[1];
            index += 2;
        }
        // The first deciphered char holds the length of the text that follows; for example,
        // deciphered chars [3, 'a', 'b', 'c', ...] give "abc".
        char prefixLength = suffix[0];
        return new String(suffix, 1, (int) prefixLength);
    }
}
