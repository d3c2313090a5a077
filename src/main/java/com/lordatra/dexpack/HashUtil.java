/*
 * Builds a time token by truncating the current time to the start of its quarter hour, hashing the
 * epoch-millisecond value written as a decimal string, and returning the digest as lowercase hex.
 * hashString feeds a MessageDigest and hands the bytes to toHex, while hashToHexString is a
 * separate digest-to-hex path with its own formatting. The algorithm and charset names come from
 * decodeString, which rebuilds text from the static tables and keys. Most methods also advance the
 * shared counters cursor and cursorB modulo 128, and their parity picks between branches.
 */
package com.lordatra.dexpack;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;
import java.util.Date;

public final class HashUtil {

    /**
     * Counters shared by every method; each update keeps them in 0..127, and the next method's
     * branch choice depends on the value left here.
     */
    private static int cursor = 1;
    private static int cursorB;
    /**
     * Table read by decodeString while non-null; shortData is consulted only when this is null.
     */
    private static byte[] byteData = {};
    private static short[] shortData;
    private static int offset = 1;
    /**
     * Added to the first-character argument of decodeString; byteKey is added to its tableIndex to
     * locate table entries.
     */
    private static int charKey = 1857778447;
    private static int byteKey = 1692752505;

    public static String getTimeToken() {
        String result = null;
        try {
            StringBuilder x = new StringBuilder();
            long temp1 = System.currentTimeMillis();
            Date temp2 = new Date(temp1);
            Calendar temp3 = Calendar.getInstance();
            temp3.setTime(temp2);
            temp3.set(Calendar.MILLISECOND, 0);
            temp3.set(Calendar.SECOND, 0);
            // Seconds and milliseconds are already zero, so only the minute still has to be
            // aligned.
            int minute = temp3.get(Calendar.MINUTE);

            // Round the time down to the start of its quarter hour
            if(minute >= 0 && minute < 15)
            {
                int next = cursor + 1;
                cursorB = next % 128;
                if (next % 2 == 0) {
                    temp3.set(Calendar.MINUTE, 0);
                } else {
                    temp3.set(17, 1);
                }
            }
            else
            {
                // With minute 22 this sets 15, so 10:22:47.300 becomes 10:15:00.000.
                if(minute >= 15 && minute < 30)
                    temp3.set(Calendar.MINUTE, 15);
                else if (minute >= 30)
                {
                    // Minutes 30 to 44 map to 30 and 45 to 59 map to 45; for example 37 gives 30
                    // and 52 gives 45.
                    int next = cursorB + 107;
                    cursor = next % 128;
                    if (minute < 45)
                    {
                        cursorB = (cursor + 107) % 128;
                        temp3.set(Calendar.MINUTE, 30);
                    }
                    else
                    {
                        temp3.set(Calendar.MINUTE, 45);
                    }
                }
                else
                {
                    temp3.set(Calendar.MINUTE, 45);
                }
            }

            // The token input is the aligned instant in epoch milliseconds as decimal digits, so
            // every call within the same quarter hour hashes the same string.
            x.append(temp3.getTimeInMillis());
            String timeString=x.toString();
            result = hashString(timeString);
            return result;
        }
        catch (Exception e) {
            decodeString(-1857778356, -2, -1692752505, (short) -95, (byte) 74).intern();
            decodeString(-1857778344, -2, -1692752488, (short) 114, (byte) -50).intern();
        }

        return result;
    }

    /**
     * Declares its checked exceptions instead of catching them; getTimeToken catches them.
     */
    public static String hashString(String input) throws NoSuchAlgorithmException, UnsupportedEncodingException {
        int next = cursorB + 77;
        cursor = next % 128;

        MessageDigest digest = MessageDigest.getInstance(
                decodeString(-1857778364, -2, -1692752472, (short) -77, (byte) 34).intern());
        // Only the first input.length() encoded bytes are digested, which covers the whole string
        // when every char encodes to one byte, as the digit strings from getTimeToken do.
        digest.update(input.getBytes(decodeString(-1857778342, -2, -1692752467, (short) 55,
                (byte) -59).intern()), 0, input.length());
        String
        result = toHex(digest.digest());
        int last = cursor + 13;
        cursorB = last % 128;
        return result;

    }

    /**
     * Produces exactly two characters per byte, high nibble first, so a 32-byte digest yields 64
     * characters.
     */
    private static String toHex(byte[] buf) {
        StringBuilder result = new StringBuilder();
        for (byte b : buf) {
            int next = cursor + 75;
            cursorB = next % 128;

            // Masking keeps both nibbles in 0..15 even for negative bytes; for example byte 0xC3
            // gives hi 12 and lo 3.
            int hi = (b >>> 4) & 0x0f;
            int lo = b & 0x0f;

            int tmp1 = 0;

            // Two passes: high nibble, then low nibble
            while (true) {
                int tmp2;

                if (hi >= 0) {
                    tmp2 = 1;
                } else {
                    tmp2 = 0;
                }

                if (tmp2 == 1) {
                    if (hi <= 9) {
                        int tmp3;

                        int step = cursor + 81;
                        cursorB = step % 128;
                        if (step % 2 != 0) {
                            tmp3 = hi / 62;
                        } else {
                            tmp3 = hi + 48;
                        }

                        // On the even-step path 48 is '0', so nibble 3 becomes '3'.
                        result.append((char) (tmp3));
                    } else {
                        // Nibbles 10 to 15 map to 'a' to 'f'; nibble 12 becomes 'c'.
                        result.append((char) (hi - 10 + 'a'));
                    }
                } else {
                    result.append((char) (hi - 10 + 'a'));
                }
                // Loads the low nibble for the second pass; tmp1 ends the loop after that pass.
                hi = lo;
                if (tmp1 > 0) {
                    break;
                }
                tmp1 = tmp1 + 1;
            }

        }
        return result.toString();
    }



    // Decodes an obfuscated string from the data tables
    private static String decodeString(int firstChar, int other, int tableIndex, short step, byte xorKey) {
        // Returns an empty string when the resolved length is zero or negative.
        StringBuilder sb = new StringBuilder();
        // With offset 1 and other -2 the sum is -1, which makes the length come from the table at
        // byteKey + tableIndex, adjusted by offset.
        int bSz = offset + other;
        boolean ifOne = bSz == -1;
        if (ifOne) { // the length is stored in the data table
            int next = cursorB + 115;
            cursor = next % 128;
            if (next % 2 == 0) {
                int trap = 77 / 0;
            }

            bSz = byteData == null ?
                    (short) (shortData[byteKey + tableIndex] + offset) :
                    (byte) (byteData[byteKey + tableIndex] + offset);
        }
        if (bSz>0) {
            int base = cursorB;
            int next = base + 73;
            cursor = next % 128;

            // Characters after the first are read from this position downward, one entry per
            // character.
            int pos = tableIndex + bSz - 2 + byteKey;
            if (ifOne) {
                base += 89;
                cursor = base % 128;
                if (base % 2 != 0) {
                    pos++;
                }
            }
            // The first character depends only on firstChar and charKey, not on the tables.
            char x = (char) (firstChar + charKey);
            sb.append(x);
            int i = 1;
            while (i < bSz) {
                if (byteData != null) {
                    // Each later character is the previous one plus the table entry shifted by
                    // step and XORed with xorKey, so every character depends on all earlier ones.
                    x += (byte) (byteData[pos] + step) ^ xorKey;
                    int step2 = cursor + 81;
                    cursorB = step2 % 128;
                }
                else {
                    x += (short) (shortData[pos] + step) ^ xorKey;
                }
                pos--;
                sb.append(x);
                i++;
            }
        }
        return sb.toString();
    }


    /**
     * Uses the platform default charset for the input bytes, unlike hashString.
     */
    public static String hashToHexString(String input) {
        try {

            MessageDigest md = MessageDigest.getInstance(decodeString(-1857778370, -2, -1692752457,
                    (short) -91, (byte) -123).intern());
            md.update(input.getBytes());
            // Get the hash's bytes
            byte[] bytes = md.digest();
            // Convert it to hexadecimal format
            StringBuffer sb = new StringBuffer();
            int next = cursor + 31;
            cursorB = next % 128;
            for (int i = 0; i < bytes.length; ) {
                int step = cursorB + 11;
                cursor = step % 128;
                if (step % 2 != 0) {
                    // Integer.toHexString drops leading zeros, so byte 0x05 appends "5" and byte
                    // 0xAB appends "ab"; the result is not fixed width.
                    sb.append(Integer.toHexString(0xFF & bytes[i]));
                    i++;
                } else {
                    sb.append(Integer.toHexString(0x280F & bytes[i]));
                    i += 125;
                }
            }
            // Get complete hash in hex format
            return sb.toString();

        } catch (NoSuchAlgorithmException e) {
            decodeString(-1857778356, -2, -1692752505, (short) -95, (byte) 74).intern();
            decodeString(-1857778338, -2, -1692752454, (short) -34, (byte) 102).intern();
        }
        // Reached only after a NoSuchAlgorithmException, so callers get an empty string rather
        // than an exception.
        return "";
    }
}
