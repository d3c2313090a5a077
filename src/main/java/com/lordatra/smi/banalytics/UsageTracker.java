/*
 * Keeps running usage totals, two event counters and two UsageTimeLog histories, and persists
 * every change to SharedPrefsStore under keys built by decode. The constructor reloads any stored
 * values, and the three protected entry points turn a millisecond duration into whole seconds.
 * Those entry points then route the seconds to one of four private recorders or to a counter,
 * depending on the SmiManager state, AuthTask.getOffset() and ConnectionFlag. The getters expose
 * the totals, the counters and the two logs, and reset() clears the logs and counters but not the
 * totals.
 */
package com.lordatra.smi.banalytics;

import com.lordatra.dexpack.AuthTask;
import com.lordatra.dexpack.ConnectionFlag;
import com.lordatra.dexpack.SharedPrefsStore;
import com.lordatra.smi.SdState;
import com.lordatra.smi.SmiManager;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class UsageTracker {
    /**
     * Seconds added by recordPrimary and recordSecondaryDelta, and only for durations that
     * AnalyticsManager accepts through isWithinDay.
     */
    private volatile long totalSecondsA;
    /**
     * Seconds added by addPrimary and recordSecondary, with no isWithinDay check.
     */
    private volatile long totalSecondsB;
    /**
     * Counted for short durations while the SD state is SD_AVAILABLE, and persisted after each
     * increment.
     */
    private volatile int altEventCount = 0;
    private volatile int eventCount = 0;
    /**
     * Receives durations from recordPrimary and timestamps from recordSecondary.
     */
    private UsageTimeLog primaryStats;
    /**
     * Receives durations from recordSecondaryDelta and timestamps from addPrimary.
     */
    private UsageTimeLog secondaryStats;
    /**
     * Restores state from SharedPrefsStore, so a new instance continues the stored totals and
     * logs.
     */
    public UsageTracker() {

        // A key is read only if it is present, so a missing key leaves the field at zero instead
        // of relying on the getter's default.
        if (0 == totalSecondsA && SharedPrefsStore.contains(decode(0, (char)0, 32).intern())) {
            totalSecondsA = SharedPrefsStore.getLong(decode(0, (char)0, 32).intern(), 0L);
        }
        if (0 == totalSecondsB && SharedPrefsStore.contains(decode(32, (char)14891, 32).intern())) {
            totalSecondsB = SharedPrefsStore.getLong(decode(32, (char)14891, 32).intern(), 0L);
        }
        if (0 == altEventCount && SharedPrefsStore.contains(decode(64, (char)0, 42).intern())) {
            altEventCount = SharedPrefsStore.getInt(decode(64, (char)0, 42).intern(), 0);
        }
        if (0 == eventCount && SharedPrefsStore.contains(decode(106, (char)0, 43).intern())) {
            eventCount = SharedPrefsStore.getInt(decode(106, (char)0, 43).intern(), 0);
        }
        // Each of the three strings stays null when its key is absent, and the null is passed to
        // UsageTimeLog as is.
        if (null == primaryStats) {
            String durs = null;
            if (SharedPrefsStore.contains(decode(149, (char)0, 28).intern())) {
                durs = SharedPrefsStore.getString(decode(149, (char)0, 28).intern(), null);
            }
            String timestamps = null;
            if (SharedPrefsStore.contains(decode(177, (char)0, 28).intern())) {
                timestamps = SharedPrefsStore.getString(decode(177, (char)0, 28).intern(), null);
            }
            String hoursStr = null;
            if (SharedPrefsStore.contains(decode(205, (char)37773, 25).intern())) {
                hoursStr = SharedPrefsStore.getString(decode(205, (char)37773, 25).intern(), null);
            }
            primaryStats = new UsageTimeLog(durs, timestamps, hoursStr);
        }
        if (null == secondaryStats) {
            String durs = null;
            if (SharedPrefsStore.contains(decode(294, (char)0, 29).intern())) {
                durs = SharedPrefsStore.getString(decode(294, (char)0, 29).intern(), null);
            }
            String timestamps = null;
            if (SharedPrefsStore.contains(decode(323, (char)0, 29).intern())) {
                timestamps = SharedPrefsStore.getString(decode(323, (char)0, 29).intern(), null);
            }
            String hoursStr = null;
            if (SharedPrefsStore.contains(decode(352, (char)0, 26).intern())) {
                hoursStr = SharedPrefsStore.getString(decode(352, (char)0, 26).intern(), null);
            }
            secondaryStats = new UsageTimeLog(durs, timestamps, hoursStr);
        }
    }
    
    /**
     * Adds seconds to totalSecondsA and, when ConnectionFlag is enabled, to primaryStats
     * durations. Zero or negative input and durations rejected by isWithinDay change nothing.
     */
    private void recordPrimary(int totalDurationSeconds) {
        if (totalDurationSeconds > 0) {
            if (AnalyticsManager.getInstance().isWithinDay(totalDurationSeconds)) {
                totalSecondsA += totalDurationSeconds;
                SharedPrefsStore.putLong(decode(0, (char)0, 32).intern(), totalSecondsA);
                if (ConnectionFlag.getInstance().isEnabled()) {
                    primaryStats.appendDuration(totalDurationSeconds);
                    // The hours string is saved only here and in recordSecondaryDelta, after a
                    // duration is appended, so it is stored next to the durations it was updated
                    // with.
                    SharedPrefsStore.putString(decode(149, (char)0, 28).intern(), primaryStats.getDurations());
                    SharedPrefsStore.putString(decode(205, (char)37773, 25).intern(), primaryStats.getHours());
                }
            }
        }
    }
    
    /**
     * Adds seconds to totalSecondsB and, when ConnectionFlag is enabled, appends them to
     * secondaryStats timestamps. Unlike the duration recorders, it makes no isWithinDay check.
     */
    private void addPrimary(int totalDurationSeconds) {
        if (totalDurationSeconds > 0) {
            totalSecondsB += totalDurationSeconds;
            SharedPrefsStore.putLong(decode(32, (char)14891, 32).intern(), totalSecondsB);
            if (ConnectionFlag.getInstance().isEnabled()) {
                secondaryStats.appendTimestamp(totalDurationSeconds);
                SharedPrefsStore.putString(decode(323, (char)0, 29).intern(), secondaryStats.getTimestamps());
            }
        }
    }
    
    /**
     * Same as addPrimary, except that the seconds are appended to primaryStats timestamps and
     * saved under the primary timestamp key.
     */
    private void recordSecondary(int totalDurationSeconds) {
        if (totalDurationSeconds > 0) {
            totalSecondsB += totalDurationSeconds;
            SharedPrefsStore.putLong(decode(32, (char)14891, 32).intern(), totalSecondsB);
            if (ConnectionFlag.getInstance().isEnabled()) {
                primaryStats.appendTimestamp(totalDurationSeconds);
                SharedPrefsStore.putString(decode(177, (char)0, 28).intern(), primaryStats.getTimestamps());
            }
        }
    }

    /**
     * Adds seconds to totalSecondsA after the isWithinDay check and, when ConnectionFlag is
     * enabled, appends them to secondaryStats durations and saves that log's durations and hours.
     */
    private void recordSecondaryDelta(int deltaDurationSeconds) {
        if (deltaDurationSeconds > 0) {
            if (AnalyticsManager.getInstance().isWithinDay(deltaDurationSeconds)) {
                totalSecondsA += deltaDurationSeconds;
                SharedPrefsStore.putLong(decode(0, (char)0, 32).intern(), totalSecondsA);

                if (ConnectionFlag.getInstance().isEnabled()) {
                    secondaryStats.appendDuration(deltaDurationSeconds);
                    SharedPrefsStore.putString(decode(294, (char)0, 29).intern(), secondaryStats.getDurations());
                    SharedPrefsStore.putString(decode(352, (char)0, 26).intern(), secondaryStats.getHours());
                }
            }
        }
    }

    /**
     * Chooses the recorder from the SD state. For the primary case it picks recordSecondary when
     * SD_AVAILABLE and addPrimary otherwise. For the non-primary case, durations of at least
     * AuthTask.getOffset() seconds go to recordPrimary when SD_AVAILABLE and to
     * recordSecondaryDelta otherwise.
     */
    protected final void reportDuration(boolean isPrimary, long durationMillis) {
        if (durationMillis > 0) {
            // Integer division truncates, so 2500 ms becomes 2 s, and 999 ms becomes 0 s, which
            // every recorder ignores.
            long dur = durationMillis / 1000L;
            if (isPrimary) {
                if (SmiManager.getInstance().getSdState() == SdState.SD_AVAILABLE) {
                    recordSecondary((int) dur);
                } else {
                    addPrimary((int) dur);
                }
            } else {
                if (dur >= AuthTask.getOffset()) {
                    if (SmiManager.getInstance().getSdState() != SdState.SD_AVAILABLE) {
                        recordSecondaryDelta((int) dur);
                    } else {
                        recordPrimary((int) dur);
                    }
                } else if (ConnectionFlag.getInstance().isEnabled()) {
                    // Durations below the offset are not stored as time, and are counted only
                    // while ConnectionFlag is enabled. For example, with an offset of 10, a 7 s
                    // duration increments altEventCount if SD_AVAILABLE and eventCount otherwise.
                    if (SmiManager.getInstance().getSdState() == SdState.SD_AVAILABLE) {
                        incrementAltEventCount();
                    } else {
                        incrementEventCount();
                    }
                }
            }
        }
    }

    /**
     * Routes on SmiManager.isEnabled() rather than the SD state, with the arguments in the
     * opposite order to reportDuration.
     */
    protected final void recordDuration(long duration, boolean isPrimary) {
        if (duration > 0) {
            long dur = duration / 1000L;

            if (isPrimary) {
                // While SmiManager is disabled, the seconds go straight to recordSecondary with no
                // offset check.
                if (!SmiManager.getInstance().isEnabled()) {
                    recordSecondary((int) dur);
                } else {
                    // The comparison uses the int-cast seconds, so a value outside the int range
                    // wraps before it is compared with the offset.
                    if ((int) dur < AuthTask.getOffset()) {
                        if (ConnectionFlag.getInstance().isEnabled()) {
                            if (SmiManager.getInstance().getSdState() == SdState.SD_AVAILABLE) {
                                incrementAltEventCount();
                            } else {
                                incrementEventCount();
                            }
                        }
                    } else {
                        recordPrimary((int) dur);
                    }
                }
            } else {
                // In the non-primary case, an enabled SmiManager applies the offset test and sends
                // long durations to recordSecondaryDelta. A disabled one sends every duration to
                // addPrimary.
                if (SmiManager.getInstance().isEnabled()) {
                    if ((int) dur < AuthTask.getOffset()) {
                        if (ConnectionFlag.getInstance().isEnabled()) {
                            if (SmiManager.getInstance().getSdState() == SdState.SD_AVAILABLE) {
                                incrementAltEventCount();
                            } else {
                                incrementEventCount();
                            }
                        }
                    } else {
                        recordSecondaryDelta((int) dur);
                    }
                } else {
                    addPrimary((int) dur);
                }
            }
        }
    }
    
    /**
     * Another routing on SmiManager.isEnabled(). The primary case skips the offset test entirely,
     * choosing recordSecondaryDelta when enabled and addPrimary otherwise.
     */
    protected final void recordDurationAlt(boolean isPrimary, long duration) {
        if (duration > 0) {
            long dur = duration / 1000L;
            
            if (isPrimary) {
                if (SmiManager.getInstance().isEnabled()) {
                    recordSecondaryDelta((int) dur);
                } else {
                    addPrimary((int) dur);
                }
            } else {
                if (SmiManager.getInstance().isEnabled()) {
                    // A short duration here increments altEventCount without checking
                    // ConnectionFlag, unlike the short-duration branches of the other two entry
                    // points.
                    if (dur < AuthTask.getOffset()) {
                        incrementAltEventCount();
                    } else {
                        recordPrimary((int) dur);
                    }
                } else {
                    recordSecondary((int) dur);
                }
            }
        }
    }

    /**
     * Does nothing unless ConnectionFlag is enabled. It removes the six log keys and both counter
     * keys, then replaces the in-memory logs and counters to match, so that memory and storage
     * agree.
     */
    protected final void reset() {
        if (ConnectionFlag.getInstance().isEnabled()) {
            List<String> keyList = new ArrayList<>();
            keyList.add(decode(149, (char)0, 28).intern());
            keyList.add(decode(177, (char)0, 28).intern());
            keyList.add(decode(294, (char)0, 29).intern());
            keyList.add(decode(323, (char)0, 29).intern());
            keyList.add(decode(205, (char)37773, 25).intern());
            keyList.add(decode(352, (char)0, 26).intern());
            keyList.add(decode(64, (char)0, 42).intern());
            keyList.add(decode(106, (char)0, 43).intern());
            // The two total keys are not in this list, so totalSecondsA and totalSecondsB survive
            // a reset both in memory and in storage.
            SharedPrefsStore.removeKeys(keyList);
            primaryStats = new UsageTimeLog();
            secondaryStats = new UsageTimeLog();
            eventCount = 0;
            altEventCount = 0;
        }
    }
    
    /**
     * Each increment is written through immediately, so the stored count matches the field after
     * every call.
     */
    private void incrementAltEventCount() {
        altEventCount++;
        SharedPrefsStore.putInt(decode(64, (char)0, 42).intern(), altEventCount);
    }
    
    private void incrementEventCount() {
        eventCount++;
        SharedPrefsStore.putInt(decode(106, (char)0, 43).intern(), eventCount);
    }
    
    public final int getAltEventCount() {
        return altEventCount;
    }
    
    public final int getEventCount() {
        return eventCount;
    }
    
    /**
     * Only totalSecondsA has a getter, so totalSecondsB is readable only through SharedPrefsStore.
     */
    public final long getTotalSecondsA() {
        return totalSecondsA;
    }
    
    public final JSONObject getPrimaryJson() throws JSONException {
        return primaryStats.toJson();
    }
    
    /**
     * Returns the primary log's durations string, the same string recordPrimary persists.
     */
    public final String getPrimaryLabel() {
        return primaryStats.getDurations();
    }
    
    /**
     * Returns the primary log's timestamps string, as written by recordSecondary.
     */
    public final String getPrimaryString() {
        return primaryStats.getTimestamps();
    }
    
    public final JSONObject getSecondaryJson() throws JSONException {
        return secondaryStats.toJson();
    }
    
    public final String getSecondaryLabel() {
        return secondaryStats.getDurations();
    }
    
    public final String getSecondaryString() {
        return secondaryStats.getTimestamps();
    }

    // Decodes an entry of the XOR-obfuscated string table.
    private static String decode(int start, char r, int size) {
        // Builds one key of size characters from stringTable, starting at index start, so start
        // plus size must not exceed the 903 loaded characters. The same triple must be used
        // wherever one key is read, written or removed.
        char[] outText = new char[size];
        for (int i = 0; i < size; i++) {
            // Each character is the table character XOR i times decodeSeed XOR r, cast back to
            // char, which keeps only the low 16 bits.
            outText[i] = (char) (stringTable[start + i] ^ i * decodeSeed ^ r);
        }
        return new String(outText);
    }

    private static long decodeSeed = 4369175190688043277L;
    private static char[] stringTable;

    static {
        try {
            // Reads the ISO-8859-1 bytes of the literal as a big-endian CharBuffer, two bytes per
            // character, and copies 903 characters into the table.
            char[] table = new char[903];
            ByteBuffer.wrap(""
                    .getBytes("ISO-8859-1")).asCharBuffer().get(table, 0, 903);
            stringTable = table;
        } catch (Throwable t) {
            // Any failure is rethrown unchanged, so the class fails to initialise rather than
            // running with no table.
            throw sneakyThrow(t);
        }
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original throwable propagates without a
        // ClassCastException. The declared RuntimeException return type lets callers write throw
        // sneakyThrow(t), even though the method never returns.
        throw (T) thrown;
    }
}
