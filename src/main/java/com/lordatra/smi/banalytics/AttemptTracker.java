/*
 * Keeps persisted counts of connectivity checks that succeed and that fail. The constructor loads
 * both counts from SharedPrefsStore under two keys, and it does so only while both fields are
 * still zero and the SmiManager context exists. recordAttempt calls AuthTask.checkConnectivity,
 * increments one count and writes that count back. reset removes both keys and zeroes the fields.
 * Key strings come from decode, which decrypts int arrays with XteaCipher. The static flowState
 * and flowCounter are shared by every method and advance modulo 128.
 */
package com.lordatra.smi.banalytics;

import com.lordatra.dexpack.AuthTask;
import com.lordatra.dexpack.SharedPrefsStore;
import com.lordatra.dexpack.XteaCipher;
import com.lordatra.smi.SmiManager;

import java.util.ArrayList;
import java.util.List;

public final class AttemptTracker {

    /**
     * Checks that returned true, persisted under the key decoded with length 17.
     */
    private volatile int successCount = 0;
    /**
     * Checks that returned false or threw, persisted under the key decoded with length 19.
     */
    private volatile int failureCount = 0;
    // control-flow counters of the string obfuscation
    private static int flowState = 1;

    private static int flowCounter = 0;

    /**
     * decode clones this array before each use, so the static array itself is only read.
     */
    private static int[] cipherKey =
            new int[] {};

    // decodes an obfuscated string
    private static String decode(int[] encoded, int length)
    {
        // The parity of this sum picks the block size and the start offset, for example
        // flowCounter 0 gives 49, which is odd, so a four-char block and offset 0.
        int step = flowCounter + 49;
        flowState = step % 128;
        char[] block;
        char[] decoded;
        int[] key;
        int offset;
        if (step % 2 != 0)
        {
            block = new char[4];
            decoded = new char[encoded.length << 1];
            key = cipherKey.clone();
            offset = 0;
        }
        else
        {
            block = new char[2];
            decoded = new char[encoded.length << 1];
            key = cipherKey.clone();
            offset = 1;
        }

        boolean hasMore = offset < encoded.length;
        // Each pass takes two ints, splits each into its high and low 16-bit halves, decrypts
        // those four chars in place and stores them at twice the offset, so offset 2 fills chars 4
        // to 7.
        for (; hasMore; hasMore = offset < encoded.length)
        {
            int loopStep = flowCounter + 35;
            flowState = loopStep % 128;
            block[0] = (char) (encoded[offset] >> 16);
            block[1] = (char) encoded[offset];
            block[2] = (char) (encoded[offset + 1] >> 16);
            block[3] = (char) encoded[offset + 1];
            XteaCipher.processBlock(block, key, false);
            int resultOffset = offset << 1;
            decoded[resultOffset] = block[0];
            decoded[resultOffset + 1] = block[1];
            resultOffset += 2;
            decoded[resultOffset] = block[2];
            decoded[resultOffset + 1] = block[3];
            offset += 2;
        }
        // The output holds two chars per input int, and only the first length chars are kept, for
        // example 10 ints give 20 chars and length 17 keeps 17.
        return new String(decoded, 0, length);
    }

    public AttemptTracker() {

        if (0 == successCount && 0 == failureCount
                && null != SmiManager.getInstance().getContext())
        {
            if (SharedPrefsStore.contains(decode(new int[]{}, 17).intern())) {
                successCount = SharedPrefsStore.getInt(decode(new int[]{}, 17).intern(), 0);
            }
            if (SharedPrefsStore.contains(decode(new int[]{}, 19).intern())) {
                failureCount = SharedPrefsStore.getInt(decode(new int[]{}, 19).intern(), 0);
            }
        }
        else
        {
            // These decoded strings are interned and then discarded.
            decode(new int[]{}, 16).intern();
            decode(new int[]{}, 52).intern();
            decode(new int[]{}, 22).intern();
        }
    }

    public final int getSuccessCount() {
        int step = flowCounter + 31;
        flowState = step % 128;
        // flowCounter starts at 0, which gives 31 (odd), so the count is returned.
        if (step % 2 == 0) {
            // obfuscator branch
            throw new NullPointerException();
        }
        int count = successCount;
        int next = flowCounter + 117;
        flowState = next % 128;
        return count;
    }

    protected final void reset() {
        List<String> keys = new ArrayList<String>();
        keys.add(decode(new int[]{}, 17).intern());
        keys.add(decode(new int[]{}, 19).intern());
        // Both keys are removed in one call before the fields are zeroed.
        SharedPrefsStore.removeKeys(keys);

        successCount = 0;
        failureCount = 0;
        int step = flowState + 15;
        flowCounter = step % 128;
        // This test runs after the reset is already done, so a throw here leaves the counts
        // cleared.
        if (step % 2 != 0) {
            // obfuscator branch
            throw new NullPointerException();
        }
    }


    public final int getFailureCount() {
        int step = flowState + 117;
        flowCounter = step % 128;
        // flowState starts at 1, which gives 118 (even), so the count is returned.
        if (step % 2 != 0) {
            // obfuscator branch
            throw new NullPointerException();
        }
        int count = failureCount;
        int next = flowCounter + 1;
        flowState = next % 128;
        return count;
    }

    public final void recordAttempt() {
        int step = flowState + 51;
        flowCounter = step % 128;

        boolean attempt = false;
        try {
            attempt = AuthTask.checkConnectivity();
        } catch (Exception ex) {
            decode(new int[]{}, 16).intern();
            decode(new int[]{}, 12).intern();
        }

        if (attempt) {

            successCount++;
            SharedPrefsStore.putInt(decode(new int[]{}, 17).intern(), successCount);
            decode(new int[]{}, 16).intern();
            decode(new int[]{}, 19).intern();
        } else {
            failureCount++;
            SharedPrefsStore.putInt(decode(new int[]{}, 19).intern(), failureCount);
            decode(new int[]{}, 16).intern();
            decode(new int[]{}, 21).intern();
            // The early return skips the final flowCounter update, which only the success path
            // reaches.
            return;
        }

        int endStep = flowState + 31;
        flowCounter = endStep % 128;
    }
}
