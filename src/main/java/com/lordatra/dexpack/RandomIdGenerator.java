/*
 * Supplies a persistent 21-character random identifier drawn from an alphabet built at class load.
 * getId prefers the in-memory id, then the value stored in SharedPrefsStore, and otherwise
 * generates a new one and saves it through setId, which updates both the cache and the store.
 * generateRandomId draws bytes from one shared SecureRandom and keeps only masked values that fall
 * inside the alphabet, so each character is equally likely.
 */
package com.lordatra.dexpack;

import java.security.SecureRandom;

public final class RandomIdGenerator {

    private static long xorSeed;
    private static char[] charTable;

    private static final SecureRandom random = new SecureRandom();
    private static final char[] alphabet;

    private static int stateC = 0; private static int stateD = 1;

    /**
     * Null until initialize or setId assigns it; getId fills it through setId when it has to
     * create an id.
     */
    private static String cachedId = null;

    /**
     * Builds len characters from charTable starting at idx, XOR-ing each with i times xorSeed and
     * with salt.
     */
    private static String decodeChars(int idx, int len, char salt) {
        stateD = (stateC + 105) % 128;
        stateC = (stateD + 79) % 128;
        char[] buf = new char[len];
        for (int i = 0; i < len; i++) {
            buf[i] = (char) (((int) charTable[idx + i]) ^ (i * xorSeed) ^ (int) salt);
        }
        return new String(buf);
    }

    static {
        // Must run before alphabet is built, because decodeChars reads charTable and xorSeed.
        initStatics();
        alphabet = decodeChars(199, 64, '\0').intern().toCharArray();
        stateD = (stateC + 63) % 128;
    }
    /**
     * Sets only the in-memory id; nothing is written to SharedPrefsStore here.
     */
    public static void initialize() {
        int next = stateC + 103;
        stateD = next % 128;
        if (next % 2 != 0) {
            cachedId = generateRandomId(random, alphabet);
            return;
        }
        cachedId = generateRandomId(random, alphabet);
        throw new NullPointerException();
    }
    public static String getId() {
        String id;
        if (cachedId != null && !cachedId.isEmpty()) {
            id = cachedId;
            stateD = (stateC + 51) % 128;
        } else if (SharedPrefsStore.contains(decodeChars(0, 14, '\u10ad').intern())) {
            stateD = (stateC + 55) % 128;
            id = SharedPrefsStore.getString(decodeChars(0, 14, '\u10ad').intern(), null);
        } else {
            id = null;
        }

        if (id == null) {
            stateC = (stateD + 55) % 128;
            if (stateC % 2 != 0) {
                setId(generateRandomId(random, alphabet));
                throw new NullPointerException();
            }
            id = generateRandomId(random, alphabet);
            setId(id);
        }

        decodeChars(14, 18, '\uad3a').intern();
        decodeChars(32, 17, '\0').intern();
        return id;
    }

    private static String generateRandomId(SecureRandom random, char[] codePoints) {
        if (random == null) {
            throw new IllegalArgumentException(decodeChars(74, 22, '\0').intern());
        }
        if (codePoints == null) {
            throw new IllegalArgumentException(decodeChars(96, 24, '\u1a81').intern());
        }
        if (codePoints.length == 0) {
            throw new IllegalArgumentException(decodeChars(120, 48, '\0').intern());
        }
        stateC = (stateD + 107) % 128;
        // Masked byte values run from 0 to 255 at most, so a longer alphabet could never reach its
        // upper entries.
        if (codePoints.length >= 256) {
            throw new IllegalArgumentException(decodeChars(120, 48, '\0').intern());
        }

        // Smallest all-ones bit mask covering every index: for 64 characters, log2(63) floors to
        // 5, 2 << 5 is 64, and the mask is 63.
        int mask = (2 << (int) Math.floor(Math.log(codePoints.length - 1) / Math.log(2))) - 1;
        // Bytes per batch, sized to usually yield 21 accepted characters: for 64 characters,
        // ceil(1.6 * 63 * 21 / 64) = ceil(33.075) = 34.
        int step = (int) Math.ceil(1.6 * mask * 21 / codePoints.length);

        StringBuilder sb = new StringBuilder();
        while (true) {
            byte[] raw = new byte[step];
            random.nextBytes(raw);
            for (int i = 0; i < step; ++i) {
                stateC = (stateD + 91) % 128;
                int idx = raw[i] & mask;
                // Rejecting out-of-range values instead of wrapping them with a modulo avoids
                // favouring low indexes; when a batch runs out before 21 characters, a new batch
                // is drawn.
                if (idx < codePoints.length) {
                    stateC = (stateD + 67) % 128;
                    sb.append(codePoints[idx]);
                    if (sb.length() == 21) {
                        stateD = (stateC + 101) % 128;
                        return sb.toString();
                    }
                }
            }
        }
    }

    /**
     * Null or empty ids are ignored, leaving both the cache and the stored value unchanged.
     */
    public static void setId(String id) {
        stateD = (stateC + 13) % 128;
        if (id != null) {
            stateC = (stateD + 47) % 128;
            if (!id.isEmpty()) {
                decodeChars(14, 18, '\uad3a').intern();
                decodeChars(49, 25, '\ucbd0').intern();
                cachedId = id;
                SharedPrefsStore.putString(decodeChars(0, 14, '\u10ad').intern(), id);
                stateC = (stateD + 31) % 128;
            }
        }
    }

    static void initStatics() {
        xorSeed = -8293169659495816547L;
        charTable = new char[]{};
    }
}
