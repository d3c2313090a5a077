/*
 * Keeps three growing text logs in memory (event timestamps, durations, and the hour of day logged
 * with each duration), each entry followed by a separator from decodeString. The two append
 * methods are synchronized and write the logs; the getters hand them back as plain strings; the
 * second constructor rebuilds the logs from such strings. toJson parses the hour and duration logs
 * back into integer arrays through splitValues. guardIndex and guardCounter are static, shared by
 * every instance, and are stepped modulo 128 by most methods.
 */
package com.lordatra.smi.banalytics;

import android.text.TextUtils;

import com.lordatra.dexpack.AuthTask;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class UsageTimeLog {

    // Character offset used when decoding string literals
    private static int offsetHashXor = 60;
    // State updated by the obfuscated control flow
    private static int guardIndex;
    private static int guardCounter = 1;

    // Storage for timestamp, duration and hour data
    private volatile StringBuilder timestamps;
    private volatile StringBuilder durations;
    private volatile StringBuilder hours;

    public UsageTimeLog() {
        timestamps = new StringBuilder();
        durations = new StringBuilder();
        hours = new StringBuilder();
    }

    protected final String getTimestamps() {
        int guard = guardCounter + 71;
        guardIndex = guard % 128;
        String result = timestamps.toString();
        guard = guardIndex + 37;
        guardCounter = guard % 128;
        return result;
    }

    /**
     * Each call adds one entry, the value followed by the separator, so the log ends with a
     * separator whenever it is non-empty.
     */
    protected final synchronized void appendTimestamp(long l) {
        timestamps.append(l + decodeString("", 104, 1, 1, true).intern());
        int guard = guardIndex + 5;
        guardCounter = guard % 128;
    }

    /**
     * Returns null unless both the duration and hour logs are non-empty. Otherwise each log is
     * split and every token parsed with Integer.valueOf, so a non-numeric token throws
     * NumberFormatException. For example, hours 9<sep>14<sep> and durations 30<sep>45<sep> become
     * the arrays [9,14] and [30,45] under two decoded keys.
     */
    protected final JSONObject toJson() throws JSONException {
        String durations_ = durations.toString();
        String hours_ = hours.toString();
        if (durations_ != null && durations_.length() > 0 && hours_ != null) {
            int guard = guardIndex + 103;
            guardCounter = guard % 128;
            if (hours_.length() > 0) {
                JSONObject obj = new JSONObject();
                JSONArray hrs = new JSONArray();
                JSONArray durations = new JSONArray();
                String[] strings = splitValues(hours_);
                int stringsLen = strings.length;
                for (int i = 0; i < stringsLen; i++) {
                    hrs.put(Integer.valueOf(strings[i]));
                }
                strings = splitValues(durations_);
                int length = strings.length;
                for (int i = 0; i < length; i++) {
                    guard = guardIndex + 83;
                    guardCounter = guard % 128;
                    durations.put(Integer.valueOf(strings[i]));
                }
                obj.put(decodeString("", 169, 1, 2, false).intern(), hrs);
                obj.put(decodeString("", 167, 4, 6, true).intern(), durations);
                // These decoded strings are interned but not used.
                decodeString("", 165, 2, 7, false).intern();
                decodeString("", 140, 3, 15, false).intern();
                return obj;
            }
        }
        decodeString("", 165, 2, 7, false).intern();
        decodeString("", 138, 5, 25, true).intern();
        return null;
    }

    protected final String getDurations() {
        int guard = guardIndex + 81;
        guardCounter = guard % 128;
        String result = durations.toString();
        guard = guardIndex + 51;
        guardCounter = guard % 128;
        if (guard % 2 != 0) {
            return result;
        }
        throw null;
    }

    /**
     * Writes one duration entry and one hour entry together, so the two logs keep the same count
     * for calls made through this method.
     */
    protected final synchronized void appendDuration(long l) {
        durations.append(l + decodeString("", 104, 1, 1, true).intern());
        StringBuilder sb = hours;
        StringBuilder sb2 = new StringBuilder();
        // The calendar holds the current time minus AuthTask.getStartTime(), read as epoch
        // milliseconds in the default time zone. Its HOUR_OF_DAY (0 to 23) becomes the hour entry.
        Calendar now = new GregorianCalendar();
        now.setTimeInMillis(System.currentTimeMillis() - AuthTask.getStartTime());
        int hour_ = now.get(Calendar.HOUR_OF_DAY);
        decodeString("", 165, 2, 7, false).intern();
        decodeString("", 147, 1, 15, true).intern();
        sb.append(sb2.append(hour_).append(decodeString("", 104, 1, 1, true).intern()).toString());
        int guard = guardCounter + 61;
        guardIndex = guard % 128;
        if (guard % 2 == 0) {
            return;
        }
        throw null;
    }

    // Drops the trailing separator and splits the rest
    private static String[] splitValues(String fromList) {
        StringBuilder sb = new StringBuilder(fromList);
        sb.deleteCharAt(sb.lastIndexOf(decodeString("", 104, 1, 1, true).intern()));
        String[] result = TextUtils.split(sb.toString(), decodeString("", 104, 1, 1, true).intern());
        int guard = guardIndex + 57;
        guardCounter = guard % 128;
        return result;
    }

    protected final String getHours() {
        int guard = guardCounter + 13;
        guardIndex = guard % 128;
        String hourC = this.hours.toString();
        guard = guardIndex + 23;
        guardCounter = guard % 128;
        if (guard % 2 != 0) {
            return hourC;
        }
        throw null;
    }

    /**
     * Restores a log from strings in the format the append methods write. A null or empty argument
     * gives an empty log, so callers may pass missing values directly.
     */
    public UsageTimeLog(String durationList, String timestampList,
                        String hourList) {
        if (durationList != null && !durationList.isEmpty()) {
            durations = new StringBuilder(durationList);
        } else {
            durations = new StringBuilder();
        }

        if (timestampList != null && !timestampList.isEmpty()) {
            timestamps = new StringBuilder(timestampList);
        } else {
            timestamps = new StringBuilder();
        }

        if (hourList != null && !hourList.isEmpty()) {
            hours = new StringBuilder(hourList);
            return;
        }
        hours = new StringBuilder();
    }

    // Decodes an obfuscated string literal: shifts, rotates and optionally reverses its characters
    private static String decodeString(String message, int shift, int rotation, int length,
                                       boolean reverse) {
        char[] chars = message != null ? message.toCharArray() : null;
        char[] result = new char[length];
        int start = 0;
        for (int counter = 0; counter < length; counter++) {
            result[counter] = (char) (chars[counter] + shift);
            result[counter] -= offsetHashXor;
        }

        if (rotation > 0) {
            int guard = guardIndex + 27;
            guardCounter = guard % 128;
            char[] copy = new char[length];
            System.arraycopy(result, 0, copy, 0, length);
            // copy[0..rotation) moves to the end and copy[rotation..length) moves to the front.
            int tail = length - rotation;
            System.arraycopy(copy, 0, result, tail, rotation);
            System.arraycopy(copy, rotation, result, 0, tail);
        }

        if (reverse) {
            int guard = guardCounter + 107;
            guardIndex = guard % 128;
            char[] swapped;
            if (guard % 2 != 0) {
                swapped = new char[length];
                start = 1;
            } else {
                swapped = new char[length];
            }
            for (; start < length; start++) {
                guard = guardCounter + 75;
                guardIndex = guard % 128;
                swapped[start] = result[length - start - 1];
            }
            guard = guardCounter + 75;
            guardIndex = guard % 128;
            result = swapped;
        }
        return new String(result);
    }
}
