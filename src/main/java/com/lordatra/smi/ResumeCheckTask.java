/*
 * Runnable that ActivityLifecycleTracker posts on its idle handler 8000 ms after the latest
 * scheduleReport call. When it runs, it writes a low value back into the shared reportCount, so
 * re-enables that are spread further apart than the idle window never add up to the report
 * threshold. It also builds two strings through decryptString, which rekeys a copied key and salt
 * with CharMixer for each position and XORs every input char with the result and with the class's
 * key constants.
 */
package com.lordatra.smi;

import com.lordatra.dexpack.CharMixer;

/**
 * Runs once the idle delay has passed and resets the report counter.
 */
final class ResumeCheckTask implements Runnable {
    private static int stepA = 1;
    private static int stepB;
    private static long keyLong;

    @Override
    public final void run() {
        int i2 = stepB + 45;
        stepA = i2 % 128;
        int i7 = i2 % 2;
        int i3 = ActivityLifecycleTracker.sequenceB + 79;
        ActivityLifecycleTracker.sequenceA = i3 % 128;
        if ((i3 % 2 != 0 ? 69 : 18) != 69) {
            // This reset ties the report threshold to timing: reportCount can only climb while
            // scheduleReport calls keep arriving less than 8000 ms apart.
            ActivityLifecycleTracker.reportCount = 0;
        } else {
            ActivityLifecycleTracker.reportCount = 1;
        }
        int i4 = ActivityLifecycleTracker.sequenceB + 35;
        ActivityLifecycleTracker.sequenceA = i4 % 128;
        if (!(i4 % 2 == 0)) {
            throw null;
        }
        decryptString("",
                '\0', "\0\0\0\0", "", 1655916374).intern();
        decryptString("",
                '\ue930', "\0\0\0\0", "", 0).intern();
        int i5 = stepB + 13;
        stepA = i5 % 128;
        int i6 = i5 % 2;
    }

    private static int keyInt;
    private static char keyChar = '\ueb7a';

    /**
     * Works on clones of the key and salt chars, so each call starts from the same keyText and
     * saltText whatever earlier calls did.
     */
    private static String decryptString(String ciphertext, char mask, String saltText, String keyText, int seed) {
        int i = stepA + 113;
        stepB = i % 128;
        if ((i % 2 != 0 ? 9 : 74) == 9) {
            throw null;
        }
        char[] keyChars = keyText == null ? null : keyText.toCharArray();
        char[] saltChars = saltText == null ? null : saltText.toCharArray();
        char[] cipherChars = null;
        if (ciphertext != null) {
            int i2 = stepB + 19;
            stepA = i2 % 128;
            int i3 = i2 % 2;
            cipherChars = ciphertext.toCharArray();
        }
        char[] seededKey = keyChars.clone();
        char[] seededSalt = saltChars.clone();

        // The mask is XORed into the first key char and the low 16 bits of the seed are added to
        // the third salt char, so the same texts give different streams for different mask and
        // seed values.
        seededKey[0] = (char) (mask ^ seededKey[0]);
        seededSalt[2] = (char) (((char) seed) + seededSalt[2]);

        char[] buffer = new char[cipherChars.length];
        for (int i4 = 0; i4 < cipherChars.length; i4++) {
            // CharMixer updates both arrays on every step, so each output char depends on its
            // position as well as on the key.
            CharMixer.mixPair(seededKey, seededSalt, i4);

            // The key char is picked with (i4 + 3) % 4: position 0 uses seededKey[3], position 1
            // uses seededKey[0], and the cycle repeats every four chars.
            buffer[i4] = (char) (cipherChars[i4]
                                ^ seededKey[(i4 + 3) % 4]
                                ^ keyLong
                                ^ keyInt
                                ^ keyChar);
        }
        return new String(buffer);
    }
}
