package com.lordatra.dexpack;

public final class CharPermuter {
    // Chars whose seed bit is set fill the first four slots; the others fill the slots from 4 on.
    public static char[] shuffleChars(long seed, char[] input) {
        int length = input.length;
        char[] buffer = new char[length];
        int oddIndex = 4;
        int evenIndex = 0;
        for (int i = 0; i < input.length; i++) {
            if (((seed >>> i) & 1L) == 1L && evenIndex < 4 || oddIndex >= length) {
                buffer[evenIndex] = input[i];
                evenIndex++;
            } else {
                buffer[oddIndex] = input[i];
                oddIndex++;
            }
        }
        return buffer;
    }
}
