package com.lordatra.dexpack;

public final class CharMixer {
    public static void mixPair(char[] first, char[] second, int offset) {
        int fa = offset % 4;
        int fb = (offset + 2) % 4;
        int sa = (offset + 3) % 4;
        char mixed = (char) ((first[fa] * 32718 + second[fb]) % 65535);
        second[sa] = (char) ((first[sa] * 32718 + second[fb]) / 65535);
        first[sa] = mixed;
    }
}
