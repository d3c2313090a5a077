/*
 * Wraps one lazily opened, private SharedPreferences file behind static store, lookup, contains
 * and remove helpers. Each store and lookup method goes through getPreferences, which takes the
 * Context from the SmiManager singleton and caches the preferences in a static field on first
 * success, so nothing is read or written until that context exists. Writes go through an Editor
 * and are flushed with commit, and the map-based variants put every entry under a single commit.
 * When preferences are unavailable, writes return without storing anything and reads hand back the
 * caller's default, or null for string sets. decodeString turns encoded literals into text using
 * decodeKey, which the static initializer sets before anything else runs.
 */
package com.lordatra.dexpack;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Has no instance state, so all shared state lives in the static fields below, and the
 * synchronized methods all lock on the class object.
 */
public final class SharedPrefsStore
{
    /**
     * Mask used by decodeString, both in the shuffle and as the per-position multiplier; it must
     * be set before the first decode.
     */
    private static long decodeKey;
    // Counters advanced throughout the class; branches on their parity only obscure the control flow.
    private static int flowState;
    private static int flowStep;
    /**
     * Cached handle filled by getPreferences; it stays null until a context is available and
     * getSharedPreferences succeeds, so a failed open is retried on the next call.
     */
    private static SharedPreferences preferences;
    
    static {
        SharedPrefsStore.flowStep = 1;
        // Runs before any method can call decodeString, so the key is in place for the first
        // decode.
        initDecodeKey();
        SharedPrefsStore.preferences = null;
        SharedPrefsStore.flowStep = (SharedPrefsStore.flowState + 59) % 128;
    }
    
    public static synchronized void putLongs(final Map<String, Long> map) {
        // An empty map returns at once without opening preferences or creating an editor.
        if (!map.isEmpty()) {
            final SharedPreferences preferences = getPreferences();
            // Without preferences the whole batch is dropped; the decoded strings are built and
            // interned but neither used nor returned.
            if (preferences == null) {
                SharedPrefsStore.flowStep = (SharedPrefsStore.flowState + 103) % 128;
                decodeString("").intern();
                decodeString("").intern();
                return;
            }
            // One editor collects every entry so the batch lands together in the single commit
            // below.
            final SharedPreferences.Editor edit = preferences.edit();
            final Iterator<String> iterator = map.keySet().iterator();
            while (iterator.hasNext()) {
                SharedPrefsStore.flowState = (SharedPrefsStore.flowStep + 25) % 128;
                if (SharedPrefsStore.flowState % 2 != 0) {
                    final String s = iterator.next();
                    edit.putLong(s, map.get(s).longValue());
                    final int trap = 40 / 0;
                    continue;
                }
                final String s = iterator.next();
                // Unboxing the looked-up value throws NullPointerException if the map holds null
                // for this key, which ends the call before commit, so no entry of the batch is
                // saved.
                edit.putLong(s, map.get(s).longValue());
            }
            // commit writes synchronously, and its boolean result is ignored, so a failed write is
            // not reported to the caller.
            edit.commit();
        }
    }
    
    /**
     * Single-key write that returns without storing anything when getPreferences returns null.
     */
    public static synchronized void putLong(final String s, final long n) {
        final SharedPreferences preferences = getPreferences();
        if (preferences == null) {
            SharedPrefsStore.flowStep = (SharedPrefsStore.flowState + 81) % 128;
            decodeString("").intern();
            decodeString("").intern();
            SharedPrefsStore.flowStep = (SharedPrefsStore.flowState + 23) % 128;
            if (SharedPrefsStore.flowStep % 2 != 0) {
                return;
            }
            final int trap = 45 / 0;
            return;
        }
        // A fresh editor per call, committed immediately, so each single write is its own disk
        // write.
        final SharedPreferences.Editor edit = preferences.edit();
        edit.putLong(s, n);
        edit.commit();
    }
    
    /**
     * Same pattern as putLong for int values: edit, put, commit, or drop the value when
     * preferences are unavailable.
     */
    public static synchronized void putInt(final String s, final int n) {
        SharedPrefsStore.flowStep = (SharedPrefsStore.flowState + 53) % 128;
        final SharedPreferences preferences = getPreferences();
        if (preferences != null) {
            final SharedPreferences.Editor edit = preferences.edit();
            edit.putInt(s, n);
            edit.commit();
            SharedPrefsStore.flowStep = (SharedPrefsStore.flowState + 29) % 128;
            return;
        }
        decodeString("").intern();
        decodeString("").intern();
    }
    
    /**
     * Not synchronized like the other writers, though the getPreferences call it makes still is;
     * the raw Set is handed to Editor.putStringSet as given.
     */
    public static void putStringSet(final String s, final Set set) {
        final SharedPreferences preferences = getPreferences();
        if (preferences != null) {
            final SharedPreferences.Editor edit = preferences.edit();
            edit.putStringSet(s, set);
            edit.commit();
            return;
        }
        SharedPrefsStore.flowStep = (SharedPrefsStore.flowState + 51) % 128;
        if (SharedPrefsStore.flowStep % 2 == 0) {
            decodeString("").intern();
            decodeString("").intern();
            final int trap = 71 / 0;
        }
        else {
            decodeString("").intern();
            decodeString("").intern();
        }
        SharedPrefsStore.flowStep = (SharedPrefsStore.flowState + 63) % 128;
        if (SharedPrefsStore.flowStep % 2 != 0) {
            return;
        }
        throw null;
    }
    
    /**
     * Boolean counterpart of putInt, with the same drop-on-unavailable behaviour.
     */
    public static synchronized void putBoolean(final String s, final boolean b) {
        SharedPrefsStore.flowStep = (SharedPrefsStore.flowState + 39) % 128;
        final SharedPreferences preferences = getPreferences();
        if (preferences != null) {
            final SharedPreferences.Editor edit = preferences.edit();
            edit.putBoolean(s, b);
            edit.commit();
            return;
        }
        decodeString("").intern();
        decodeString("").intern();
        SharedPrefsStore.flowStep = (SharedPrefsStore.flowState + 59) % 128;
        if (SharedPrefsStore.flowStep % 2 == 0) {
            final int trap = 34 / 0;
        }
    }
    
    /**
     * The Context is fetched from the SmiManager singleton on every call, so preferences cannot
     * open until that manager holds a context.
     */
    public static synchronized SharedPreferences getPreferences() {
        final Context context = com.lordatra.smi.SmiManager.getInstance().getContext();
        if (context == null) {
            SharedPrefsStore.flowState = (SharedPrefsStore.flowStep + 123) % 128;
            if (SharedPrefsStore.flowState % 2 == 0) {
                return null;
            }
            throw null;
        }
        // The file is opened only once; later calls return the cached instance even if the
        // manager's context changes afterwards.
        if (SharedPrefsStore.preferences == null) {
            SharedPrefsStore.flowStep = (SharedPrefsStore.flowState + 87) % 128;
            int n;
            if (SharedPrefsStore.flowStep % 2 == 0) {
                n = 88;
            }
            else {
                n = 92;
            }
            // Both branches open the same decoded file name with mode 0, which is
            // Context.MODE_PRIVATE.
            try {
                if (n != 88) {
                    SharedPrefsStore.preferences = context.getSharedPreferences(decodeString("").intern(), 0);
                }
                else {
                    SharedPrefsStore.preferences = context.getSharedPreferences(decodeString("").intern(), 0);
                }
            }
            catch (Exception ex) {
                // If opening throws, the field stays null, this call returns null, and callers
                // fall through to their no-op or default paths.
                decodeString("").intern();
                decodeString("").intern();
            }
        }
        return SharedPrefsStore.preferences;
    }
    
    public static synchronized void putInts(final Map<String, Integer> map) {
        // An empty map skips opening preferences and writing.
        if (!map.isEmpty()) {
            SharedPrefsStore.flowStep = (SharedPrefsStore.flowState + 63) % 128;
            final SharedPreferences preferences = getPreferences();
            if (preferences == null) {
                SharedPrefsStore.flowStep = (SharedPrefsStore.flowState + 77) % 128;
                decodeString("").intern();
                decodeString("").intern();
                return;
            }
            final SharedPreferences.Editor edit = preferences.edit();
            final Iterator<String> iterator = map.keySet().iterator();
            while (iterator.hasNext()) {
                final String s = iterator.next();
                // The cast unboxes the value, so a null in the map throws before commit and
                // nothing in the batch is stored.
                edit.putInt(s, (int)map.get(s));
            }
            edit.commit();
        }
        SharedPrefsStore.flowStep = (SharedPrefsStore.flowState + 45) % 128;
        if (SharedPrefsStore.flowStep % 2 != 0) {
            return;
        }
        throw null;
    }
    
    public static synchronized void putStrings(final Map<String, String> map) {
        SharedPrefsStore.flowStep = (SharedPrefsStore.flowState + 11) % 128;
        // An empty map returns without touching preferences.
        if (!map.isEmpty()) {
            SharedPrefsStore.flowState = (SharedPrefsStore.flowStep + 79) % 128;
            if (SharedPrefsStore.flowState % 2 == 0) {
                final SharedPreferences preferences = getPreferences();
                if (preferences != null) {
                    final SharedPreferences.Editor edit = preferences.edit();
                    final Iterator<String> iterator = map.keySet().iterator();
                    while (iterator.hasNext()) {
                        SharedPrefsStore.flowState = (SharedPrefsStore.flowStep + 49) % 128;
                        final String s = iterator.next();
                        // Every pair goes into the same editor, and the one commit after the loop
                        // stores them together.
                        edit.putString(s, (String)map.get(s));
                    }
                    edit.commit();
                    return;
                }
                decodeString("").intern();
                decodeString("").intern();
            }
            else {
                getPreferences();
                throw null;
            }
        }
    }
    
    public static synchronized void putBooleans(final Map<String, Boolean> map) {
        SharedPrefsStore.flowState = (SharedPrefsStore.flowStep + 57) % 128;
        // An empty map returns without touching preferences.
        if (!map.isEmpty()) {
            SharedPrefsStore.flowState = (SharedPrefsStore.flowStep + 39) % 128;
            final SharedPreferences preferences;
            if (SharedPrefsStore.flowState % 2 != 0) {
                preferences = getPreferences();
                final int trap = 63 / 0;
            }
            else {
                preferences = getPreferences();
            }
            if (preferences != null) {
                final SharedPreferences.Editor edit = preferences.edit();
                final Iterator<String> iterator = map.keySet().iterator();
                while (iterator.hasNext()) {
                    final String s = iterator.next();
                    // Unboxing a null Boolean throws here, before commit, leaving the whole batch
                    // unsaved.
                    edit.putBoolean(s, (boolean)map.get(s));
                    SharedPrefsStore.flowState = (SharedPrefsStore.flowStep + 73) % 128;
                }
                edit.commit();
                return;
            }
            SharedPrefsStore.flowStep = (SharedPrefsStore.flowState + 111) % 128;
            if (SharedPrefsStore.flowStep % 2 != 0) {
                decodeString("").intern();
                decodeString("").intern();
                return;
            }
            decodeString("").intern();
            decodeString("").intern();
            throw null;
        }
    }
    
    /**
     * Returns s2 when preferences are unavailable, when the key is absent, or when the lookup
     * throws, for example a ClassCastException when the stored value is not a String.
     */
    public static String getString(final String s, final String s2) {
        String value = s2;
        SharedPrefsStore.flowState = (SharedPrefsStore.flowStep + 49) % 128;
        final boolean oddStep = SharedPrefsStore.flowState % 2 != 0;
        final SharedPreferences preferences = getPreferences();
        try {
            if (oddStep) {
                final int trap = 87 / 0;
            }
            if (preferences != null) {
                SharedPrefsStore.flowState = (SharedPrefsStore.flowStep + 11) % 128;
                if (SharedPrefsStore.flowState % 2 == 0) {
                    value = preferences.getString(s, value);
                }
                else {
                    value = preferences.getString(s, value);
                    final int trap = 51 / 0;
                }
            }
        }
        catch (Exception ex) {
            // When the read itself threw, value still holds the caller's default, so that default
            // is returned.
            decodeString("").intern();
            decodeString("").intern();
            decodeString("").intern();
            return value;
        }
        SharedPrefsStore.flowStep = (SharedPrefsStore.flowState + 117) % 128;
        return value;
    }
    
    /**
     * Removes each listed key that exists, all under one commit; an empty list returns without
     * opening preferences.
     */
    public static synchronized void removeKeys(final List<String> list) {
        if (!list.isEmpty()) {
            SharedPrefsStore.flowStep = (SharedPrefsStore.flowState + 51) % 128;
            if (SharedPrefsStore.flowStep % 2 == 0) {
                getPreferences();
                throw null;
            }
            final SharedPreferences preferences = getPreferences();
            if (preferences != null) {
                final SharedPreferences.Editor edit = preferences.edit();
                final Iterator<String> iterator = list.iterator();
                while (iterator.hasNext()) {
                    final String s = iterator.next();
                    // Only keys already present are queued for removal, and absent ones are
                    // skipped; commit still runs once after the loop even if nothing was queued.
                    if (preferences.contains(s)) {
                        edit.remove(s);
                        decodeString("").intern();
                        decodeString("").intern();
                        decodeString("").intern();
                    }
                    SharedPrefsStore.flowStep = (SharedPrefsStore.flowState + 117) % 128;
                }
                edit.commit();
            }
        }
    }
    
    // Drops the 4-char header and unmasks the rest with it and the key.
    private static String decodeString(final String s) {
        Object source = s;
        // A null input is not converted, so source stays null and reaches shuffleChars as a null
        // array.
        if (s != null) {
            SharedPrefsStore.flowStep = (SharedPrefsStore.flowState + 75) % 128;
            if (SharedPrefsStore.flowStep % 2 != 0) {
                source = s.toCharArray();
            }
            else {
                source = s.toCharArray();
                final int trap = 68 / 0;
            }
        }
        final char[] chars = (char[]) source;
        // The characters are first reordered under the same key; if fewer than four come back, the
        // length given to new String below is negative and that constructor throws
        // StringIndexOutOfBoundsException.
        final char[] shuffleChars = CharPermuter.shuffleChars(SharedPrefsStore.decodeKey, chars);
        // Positions 0 to 3 are the header and are never rewritten, so each later character depends
        // only on its own value, one header character and its offset, never on earlier decoded
        // ones. For i = 6 it is XORed with shuffleChars[2] and with 2 * decodeKey; for i = 4 the
        // offset term is zero, so only shuffleChars[0] applies.
        for (int i = 4; i < shuffleChars.length; ++i) {
            // The XOR is carried out in long arithmetic, and the char cast keeps only the low 16
            // bits of the result.
            shuffleChars[i] = (char) (shuffleChars[i] ^ shuffleChars[i % 4] ^ (i - 4) * SharedPrefsStore.decodeKey);
            SharedPrefsStore.flowStep = (SharedPrefsStore.flowState + 29) % 128;
        }
        // A four-character array gives an empty string, since only the part after the header is
        // returned.
        return new String(shuffleChars, 4, shuffleChars.length - 4);
    }
    
    /**
     * Plain string write with the same commit-or-drop behaviour as the other single-key writers.
     */
    public static synchronized void putString(final String s, final String s2) {
        final SharedPreferences preferences = getPreferences();
        if (preferences != null) {
            final SharedPreferences.Editor edit = preferences.edit();
            edit.putString(s, s2);
            edit.commit();
            return;
        }
        SharedPrefsStore.flowStep = (SharedPrefsStore.flowState + 95) % 128;
        decodeString("").intern();
        decodeString("").intern();
        SharedPrefsStore.flowState = (SharedPrefsStore.flowStep + 55) % 128;
    }
    
    /**
     * Returns null when the key is absent, when preferences are unavailable, or when the lookup
     * throws, so callers must handle null rather than expect an empty set.
     */
    public static Set<String> getStringSet(final String s) {
        Set<String> set = null;
        SharedPrefsStore.flowState = (SharedPrefsStore.flowStep + 15) % 128;
        final boolean evenStep = SharedPrefsStore.flowState % 2 == 0;
        final SharedPreferences preferences = getPreferences();
        if (!evenStep || preferences != null) {
            try {
                if (!evenStep) {
                    throw null;
                }
                SharedPrefsStore.flowStep = (SharedPrefsStore.flowState + 125) % 128;
                if (SharedPrefsStore.flowStep % 2 != 0) {
                    // The null default passed here is what makes a missing key come back as null.
                    set = preferences.getStringSet(s, null);
                }
                else {
                    set = preferences.getStringSet(s, null);
                    throw null;
                }
            }
            catch (Exception ex) {
                decodeString("").intern();
                decodeString("").intern();
                decodeString("").intern();
            }
        }
        SharedPrefsStore.flowState = (SharedPrefsStore.flowStep + 21) % 128;
        if (SharedPrefsStore.flowState % 2 != 0) {
            final int trap = 34 / 0;
        }
        return set;
    }
    
    /**
     * Reports false when preferences cannot be opened, so a missing key and unavailable storage
     * look the same to the caller.
     */
    public static boolean contains(final String s) {
        final SharedPreferences preferences = getPreferences();
        boolean contains;
        if (preferences != null) {
            SharedPrefsStore.flowStep = (SharedPrefsStore.flowState + 37) % 128;
            contains = preferences.contains(s);
        }
        else {
            contains = false;
        }
        SharedPrefsStore.flowState = (SharedPrefsStore.flowStep + 105) % 128;
        if (SharedPrefsStore.flowState % 2 == 0) {
            return contains;
        }
        throw null;
    }
    
    /**
     * Commits only when the key exists, so removing a missing key writes nothing to disk.
     */
    public static synchronized void remove(final String s) {
        final SharedPreferences preferences = getPreferences();
        if (preferences != null) {
            SharedPrefsStore.flowStep = (SharedPrefsStore.flowState + 111) % 128;
            final SharedPreferences.Editor edit = preferences.edit();
            if (preferences.contains(s)) {
                edit.remove(s);
                edit.commit();
            }
        }
        SharedPrefsStore.flowStep = (SharedPrefsStore.flowState + 59) % 128;
        if (SharedPrefsStore.flowStep % 2 != 0) {
            return;
        }
        throw null;
    }
    
    /**
     * Returns n when preferences are unavailable, when the key is absent, or when the stored value
     * is not a long and getLong throws ClassCastException.
     */
    public static long getLong(final String s, final long n) {
        final SharedPreferences preferences = getPreferences();
        long long1 = n;
        if (preferences != null) {
            try {
                long1 = preferences.getLong(s, long1);
            }
            catch (Exception ex) {
                decodeString("").intern();
                decodeString("").intern();
                decodeString("").intern();
                SharedPrefsStore.flowState = (SharedPrefsStore.flowStep + 27) % 128;
                return long1;
            }
            SharedPrefsStore.flowState = (SharedPrefsStore.flowStep + 39) % 128;
        }
        SharedPrefsStore.flowStep = (SharedPrefsStore.flowState + 125) % 128;
        SharedPrefsStore.flowState = (SharedPrefsStore.flowStep + 27) % 128;
        return long1;
    }
    
    /**
     * Returns b when preferences are unavailable, the key is absent, or the stored value has
     * another type and the lookup throws.
     */
    public static boolean getBoolean(final String s, final boolean b) {
        final SharedPreferences preferences = getPreferences();
        boolean boolean1 = b;
        if (preferences != null) {
            SharedPrefsStore.flowStep = (SharedPrefsStore.flowState + 77) % 128;
            try {
                boolean1 = preferences.getBoolean(s, boolean1);
            }
            catch (Exception ex) {
                decodeString("").intern();
                decodeString("").intern();
                decodeString("").intern();
            }
        }
        SharedPrefsStore.flowState = (SharedPrefsStore.flowStep + 71) % 128;
        return boolean1;
    }
    
    /**
     * Returns n under the same conditions as getLong, including a ClassCastException when a
     * different type is stored under the key.
     */
    public static int getInt(final String s, final int n) {
        final SharedPreferences preferences = getPreferences();
        int int1 = n;
        if (preferences != null) {
            SharedPrefsStore.flowState = (SharedPrefsStore.flowStep + 97) % 128;
            try {
                int1 = preferences.getInt(s, int1);
            }
            catch (Exception ex) {
                decodeString("").intern();
                decodeString("").intern();
                decodeString("").intern();
                SharedPrefsStore.flowStep = (SharedPrefsStore.flowState + 57) % 128;
                return int1;
            }
        }
        SharedPrefsStore.flowStep = (SharedPrefsStore.flowState + 87) % 128;
        SharedPrefsStore.flowStep = (SharedPrefsStore.flowState + 57) % 128;
        return int1;
    }
    
    /**
     * Package-visible and called from the static initializer; calling it again only writes the
     * same constant.
     */
    static void initDecodeKey() {
        SharedPrefsStore.decodeKey = -3578563643739661407L;
    }
}
