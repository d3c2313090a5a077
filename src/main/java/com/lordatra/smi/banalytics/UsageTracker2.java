package com.lordatra.smi.banalytics;

import com.lordatra.dexpack.AuthTask;
import com.lordatra.dexpack.ConnectionFlag;
import com.lordatra.dexpack.SharedPrefsStore;
import com.lordatra.smi.SmiManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tracks and persists network usage statistics including bytes and duration.
 */
public final class UsageTracker2 {
    private static long decodeKey = 7318834108967590395L;
    private static char[] encodedChars = {};

    /**
     * Creates a new UsageTracker2 instance.
     * Attempts to restore persisted values.
     */
    public UsageTracker2() {
        if (0 == totalBytes) {
            if (SharedPrefsStore.contains(decode(0, '\uf298', 30).intern())) {
                totalBytes = SharedPrefsStore.getLong(decode(0, '\uf298', 30).intern(), 0);
            }
        }
        if (0 == sessionBytes) {
            if (SharedPrefsStore.contains(decode(30, '\0', 30).intern())) {
                sessionBytes = SharedPrefsStore.getLong(decode(30, '\0', 30).intern(), 0);
            }
        }
        if (count == 0) {
            if (SharedPrefsStore.contains(decode(60, '\u7423', 28).intern())) {
                count = SharedPrefsStore.getInt(decode(60, '\u7423', 28).intern(), 0);
            }
        }
        if (null == store) {
            String str0 = null;
            String str1 = null;
            String str3 = null;

            if (SharedPrefsStore.contains(decode(88, '\u0f9a', 26).intern())) {
                str0 = SharedPrefsStore.getString(decode(88, '\u0f9a', 26).intern(), null);
            }
            if (SharedPrefsStore.contains(decode(114, '\u2e66', 26).intern())) {
                str1 = SharedPrefsStore.getString(decode(114, '\u2e66', 26).intern(), null);
            }
            if (SharedPrefsStore.contains(decode(140, '\u104c', 27).intern())) {
                str3 = SharedPrefsStore.getString(decode(140, '\u104c', 27).intern(), null);
            }

            store = new UsageTimeLog(str0, str1, str3);
        } else {
            String str0 = decode(167, '\u396d', 20).intern();
            String str1 = decode(187, '\u5310', 37).intern();
        }
    }

    private volatile long totalBytes;
    private volatile long sessionBytes;
    private volatile int count = 0;
    private UsageTimeLog store;

    private void recordBytes(int byteCount) {
        if (byteCount > 0) {
            sessionBytes += byteCount;
            //store the latest trackingdata
            SharedPrefsStore.putLong(decode(30, '\0', 30).intern(), sessionBytes);

            String str0 = decode(167, '\u396d', 20).intern();
            String str1 = decode(287, '\u434e', 22).intern();
            if (!ConnectionFlag.getInstance().isEnabled()) {
                return;
            }
            store.appendTimestamp(byteCount);
            SharedPrefsStore.putString(decode(114, '\u2e66', 26).intern(), store.getTimestamps());

            String str2 = decode(167, '\u396d', 20).intern();
            String str3 = decode(309, '\u809c', 22).intern();
            String str4 = store.getTimestamps();
        }
    }

    private void incrementCount() {
        count++;
        SharedPrefsStore.putInt(decode(60, '\u7423', 28).intern(), count);

        String str0 = decode(167, '\u396d', 20).intern();
        String str1 = decode(370, '\u777c', 29).intern();
    }

    protected final void scheduleUpdate(boolean useMb, long consumedBytes) {
        if (consumedBytes > 0) {
            long bytesToCount = consumedBytes / 1000;
            if (!useMb) {
                recordBytes((int) bytesToCount);
                return;
            }
            if (bytesToCount >= AuthTask.getOffset()) {
                addBytes((int) bytesToCount);
            } else {
                incrementCount();
            }
        } else {
            String str0 = decode(167, '\u396d', 20).intern();
            String str1 = decode(331, '\0', 39).intern();
        }
    }

    protected final void rollbackUsage(boolean dividend, long denominator) {
        String str0 = decode(167, '\u396d', 20).intern();
        String str1 = decode(448, '\0', 21).intern();
        if (denominator > 0) {
            long l = denominator / 1000;
            if (dividend) {
                recordBytes((int) l);
                return;
            }
            if (l >= AuthTask.getOffset()) {
                addBytes((int) l);
            } else {
                incrementCount();
            }
        } else {
            String str2 = decode(167, '\u396d', 20).intern();
            String str3 = decode(418, '\0', 30).intern();
        }
    }

    private void addBytes(int byteCount) {
        if (byteCount > 0 && AnalyticsManager.getInstance().isWithinDay(byteCount)) {
            totalBytes += byteCount;
            SharedPrefsStore.putLong(decode(0, '\uf298', 30).intern(), totalBytes);

            String str0 = decode(167, '\u396d', 20).intern();
            String str1 = decode(224, '\0', 22).intern();

            if (!ConnectionFlag.getInstance().isEnabled()) {
                return;
            }
            store.appendDuration(byteCount);
            SharedPrefsStore.putString(decode(88, '\u0f9a', 26).intern(), store.getDurations());
            SharedPrefsStore.putString(decode(140, '\u104c', 27).intern(), store.getHours());

            String str2 = decode(167, '\u396d', 20).intern();
            String str3 = decode(246, '\0', 22).intern();
            String str4 = store.getDurations();

            String str5 = decode(167, '\u396d', 20).intern();
            String str6 = decode(268, '\u9ec8', 19).intern();
            String str7 = store.getHours();
        }
    }

    public final String getStoredValue() {
        return store.getTimestamps();
    }

    protected final void reset() {
        if (ConnectionFlag.getInstance().isEnabled()) {
            List<String> keys = new ArrayList<>();
            keys.add(decode(88, '\u0f9a', 26).intern());
            keys.add(decode(114, '\u2e66', 26).intern());
            keys.add(decode(140, '\u104c', 27).intern());
            keys.add(decode(0, '\uf298', 30).intern());
            keys.add(decode(30, '\0', 30).intern());
            keys.add(decode(60, '\u7423', 28).intern());
            SharedPrefsStore.removeKeys(keys);
            store = new UsageTimeLog();
            count = 0;
        }
    }

    public final JSONObject getReport() throws JSONException {
        return store.toJson();
    }

    protected final void recordDuration(long consumedBytes) {
        String str0 = decode(167, '\u396d', 20).intern();
        String str1 = decode(399, '\u3b26', 19).intern();
        if (consumedBytes > 0) {
            long l1 = consumedBytes / 1000;
            if (!SmiManager.getInstance().isActive()) {
                recordBytes((int) l1);
                return;
            }
            if (l1 < AuthTask.getOffset()) {
                incrementCount();
            } else {
                addBytes((int) l1);
            }
        } else {
            String str2 = decode(167, '\u396d', 20).intern();
            String str3 = decode(418, '\0', 30).intern();
        }
    }

    public final int getCount() {
        return count;
    }

    public final long getTotalBytes() {
        return totalBytes;
    }

    public final String getDurations() {
        return store.getDurations();
    }

    private static String decode(int start, char key, int len) {
        char[] chars = new char[len];
        for (int i = 0; i < len; i++) {
            chars[i] = (char) (encodedChars[start + i] ^ i * decodeKey ^ key);
        }
        return new String(chars);
    }
}
