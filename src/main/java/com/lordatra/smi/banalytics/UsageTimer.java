/*
 * Measures time between calls and routes each interval to one of two trackers. Every recording
 * method first calls elapsedSinceLast, which reads SystemClock.elapsedRealtime and moves a static
 * baseline. Each interval therefore runs from the previous call of any recording method on any
 * instance, and the first interval is 0. Depending on connectivity, readiness or the caller's
 * flags, an interval goes to the UsageTracker store or to the UsageTracker2 counter.
 * getTotalMinutes combines totals from both.
 */
package com.lordatra.smi.banalytics;

import android.os.SystemClock;

import com.lordatra.dexpack.AuthTask;
import com.lordatra.dexpack.CharPermuter;

public final class UsageTimer {

    private static long xorKey;
    // State updated by the obfuscated control flow
    private static int guardCounter = 1;
    /**
     * Static, so all UsageTimer instances share one baseline; 0 means no interval has started yet.
     */
    private static volatile long lastElapsed;
    private static volatile long currentElapsed;
    private static int guardIndex;
    private UsageTracker store;
    private UsageTracker2 counter;

    static {
        UsageTimer.initKey();
        lastElapsed = 0L;
        currentElapsed = 0L;
        int guard = guardCounter + 13;
        guardIndex = guard % 128;
        if (guard % 2 != 0) {
            throw null;
        }
    }

    /**
     * The instance fields are always null here, so each instance gets fresh trackers, while the
     * timing baseline stays shared.
     */
    public UsageTimer() {
        if (null == store) {
            store = new UsageTracker();
        }
        if (null == counter) {
            counter = new UsageTracker2();
        }
    }

    /**
     * Returns milliseconds since the previous call. The first call returns 0 and only sets the
     * baseline. Example: baseline 10000, clock 12500, returns 2500 and sets the baseline to 12500.
     */
    private static long elapsedSinceLast() {
        int guard = guardCounter + 43;
        guardIndex = guard % 128;
        long last = lastElapsed;
        long elapsed = 0L;
        if (0L == last) {
            guard = guardCounter + 41;
            guardIndex = guard % 128;
            lastElapsed = SystemClock.elapsedRealtime();
        } else {
            elapsed = (currentElapsed = SystemClock.elapsedRealtime()) - lastElapsed;
            lastElapsed = currentElapsed;
        }
        decodeString("").intern();
        decodeString("").intern();
        return elapsed;
    }

    public final long getCounterValue() {
        int guard = guardIndex + 57;
        guardCounter = guard % 128;
        if (guard % 2 != 0) {
            return counter.getTotalBytes();
        }
        counter.getTotalBytes();
        throw null;
    }

    public final long getStoreValue() {
        int guard = guardIndex + 97;
        guardCounter = guard % 128;
        long value = store.getTotalSecondsA();
        guard = guardIndex + 87;
        guardCounter = guard % 128;
        return value;
    }

    protected final void recordElapsed() {
        int guard = guardIndex + 13;
        guardCounter = guard % 128;
        long elapsed = elapsedSinceLast();
        counter.recordDuration(elapsed);
        guard = guardCounter + 73;
        guardIndex = guard % 128;
    }

    /**
     * Adds the two tracker totals and divides by 60 only when the sum is positive, with integer
     * truncation: 150 gives 2, 59 gives 0. A zero or negative sum is returned unchanged.
     */
    public final long getTotalMinutes() {
        int guard = guardCounter + 113;
        guardIndex = guard % 128;
        long elapsed = store.getTotalSecondsA() + counter.getTotalBytes();
        if (elapsed > 0L) {
            guard = guardCounter + 91;
            guardIndex = guard % 128;
            elapsed /= 60L;
        }
        return elapsed;
    }

    /**
     * The interval is taken before connectivity is checked, so it is consumed even if the check
     * fails. A thrown exception counts as not connected. When offline the interval goes to
     * store.reportDuration, otherwise to counter.rollbackUsage.
     */
    protected final void recordWithFlag(boolean db) {
        int guard = guardCounter + 35;
        guardIndex = guard % 128;
        long timespan = elapsedSinceLast();
        boolean isConnected;
        try {
            isConnected = AuthTask.checkConnectivity();
        } catch (Exception e) {
            decodeString("").intern();
            decodeString("").intern();
            isConnected = false;
        }
        if (!isConnected) {
            store.reportDuration(db, timespan);
            guard = guardCounter + 89;
            guardIndex = guard % 128;
            if (guard % 2 == 0) {
                return;
            }
            throw null;
        }
        guard = guardCounter + 31;
        guardIndex = guard % 128;
        if (guard % 2 != 0) {
            counter.rollbackUsage(db, timespan);
            throw new ArithmeticException("/ by zero");
        }
        counter.rollbackUsage(db, timespan);
    }

    protected final UsageTracker2 getCounter() {
        int guardBegin = guardCounter;
        int guard = guardBegin + 101;
        guardIndex = guard % 128;
        UsageTracker2 result = counter;
        if (guard % 2 != 0) {
            throw new ArithmeticException("/ by zero");
        }
        guardBegin += 53;
        guardIndex = guardBegin % 128;
        if (guardBegin % 2 == 0) {
            return result;
        }
        throw null;
    }

    // Decodes an obfuscated string literal using the permuted buffer and the key
    private static String decodeString(String input) {
        char[] chars = null;
        if (input != null) {
            int guard = guardCounter + 61;
            guardIndex = guard % 128;
            if (guard % 2 == 0) {
                chars = input.toCharArray();
            } else {
                chars = input.toCharArray();
                throw new ArithmeticException("/ by zero");
            }
        }
        char[] buffer = CharPermuter.shuffleChars(xorKey, chars);
        int x = 4;
        while (x < buffer.length) {
            int guard = guardCounter + 89;
            guardIndex = guard % 128;
            if (guard % 2 != 0) {
                buffer[x] = (char) ((buffer[x] | buffer[x >> 2]) ^ (x * 3 ^ xorKey));
                x += 12;
                continue;
            }
            buffer[x] = (char) (buffer[x] ^ buffer[x % 4] ^ (x - 4) * xorKey);
            x++;
        }
        return new String(buffer, 4, buffer.length - 4);
    }

    /**
     * Consumes the interval and passes it with flag v to store.recordDurationAlt.
     */
    protected final void flushStore(boolean v) {
        int guard = guardCounter + 57;
        guardIndex = guard % 128;
        if (guard % 2 != 0) {
            long timespan = elapsedSinceLast();
            store.recordDurationAlt(v, timespan);
            throw new ArithmeticException("/ by zero");
        } else {
            long timespan = elapsedSinceLast();
            store.recordDurationAlt(v, timespan);
        }
    }

    /**
     * When db1 is false the interval goes to store.recordDuration with AuthTask.isReady2().
     * Otherwise it goes to counter.scheduleUpdate with db2, and the readiness value is not used.
     */
    protected final void recordWithFlags(boolean db1, boolean db2) {
        long timespan = elapsedSinceLast();
        boolean ready = AuthTask.isReady2();
        if (!db1) {
            store.recordDuration(timespan, ready);
            return;
        }
        int guard = guardCounter + 81;
        guardIndex = guard % 128;
        counter.scheduleUpdate(db2, timespan);
        guard = guardCounter + 41;
        guardIndex = guard % 128;
    }

    protected final UsageTracker getStore() {
        int guardBegin = guardIndex;
        int guard = guardBegin + 67;
        guardCounter = guard % 128;
        UsageTracker result = this.store;
        guard = guardBegin + 9;
        guardCounter = guard % 128;
        if (guard % 2 != 0) {
            return result;
        }
        throw null;
    }

    /**
     * Runs from the static initializer, so xorKey is set before any decodeString call.
     */
    static void initKey() {
        xorKey = -1749316109230664496L;
    }
}
