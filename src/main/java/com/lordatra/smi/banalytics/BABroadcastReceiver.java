/*
 * Logs the action of each received intent and calls SmiController.sendFlag(false) when that action
 * equals, ignoring case, one of two decoded strings. The string used is chosen by the parity of
 * flowState plus 89. decode always uses a four-char block from offset 0. It sets flowState from
 * flowCounter and advances flowCounter on each pass, so the logging calls shift the state that
 * picks the comparison.
 */
package com.lordatra.smi.banalytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.lordatra.dexpack.XteaCipher;
import com.lordatra.smi.SmiController;

public class BABroadcastReceiver extends BroadcastReceiver {

    private static final String TAG = "";

    @Override
    public void onReceive(Context context, Intent intent) {
        SmiController smiController = SmiController.getInstance();
        String action = intent.getAction();
        // Java string concatenation turns a null action into the text "null", so the log still
        // gets written before the null check.
        Log.i(decode(new int[]{}, 17).intern(), decode(new int[]{}, 9).intern() + action);
        if (action != null) {
            int step = flowState + 89;
            flowCounter = step % 128;
            // the compared action depends on the control-flow counter
            boolean matches = step % 2 != 0
                    ? action.equalsIgnoreCase(decode(new int[]{}, 120).intern())
                    : action.equalsIgnoreCase(decode(new int[]{}, 16).intern());
            if (matches) {
                smiController.sendFlag(false);
            }
        }
        int endStep = flowState + 55;
        flowCounter = endStep % 128;
    }

    // control-flow counters of the string obfuscation
    private static int flowState = 1;

    private static int flowCounter = 0;

    private static int[] cipherKey =
        new int[] {};

    // decodes an obfuscated string
    private static String decode(int[] encoded, int length)
    {
        int step = flowCounter + 123;
        flowState = step % 128;
        // Each pass decrypts two ints as four 16-bit chars and writes them at twice the offset.
        char[] block = new char[4];
        char[] decoded = new char[encoded.length << 1];
        int[] key = cipherKey.clone();

        int offset = 0;
        boolean hasMore = offset < encoded.length;
        while (hasMore)
        {
            block[0] = (char) (encoded[offset] >> 16);
            block[1] = (char) encoded[offset];
            block[2] = (char) (encoded[offset + 1] >> 16);
            block[3] = (char) encoded[offset + 1];
            XteaCipher.processBlock(block, key, false);
            int pos = offset << 1;
            decoded[pos] = block[0];
            decoded[pos + 1] = block[1];
            pos += 2;
            decoded[pos] = block[2];
            decoded[pos + 1] = block[3];
            offset += 2;
            int loopStep = flowState + 81;
            flowCounter = loopStep % 128;
            hasMore = offset < encoded.length;
        }
        // Only the first length chars of the twice-as-long buffer are returned.
        return new String(decoded, 0, length);
    }
}
