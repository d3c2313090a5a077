package com.lordatra.dexpack;

public final class BlockCipher {

    private static void reverseArray(int[] arr) {
        for (int i = 0; i < arr.length / 2; i += 1) {
            int temp = arr[i];
            arr[i] = arr[arr.length - i - 1];
            arr[arr.length - i - 1] = temp;
        }
    }

    public static void decipherBlock(
            int v0, int v1, boolean ip, int numRounds, int[] dk, int[][] skb, int[] iv) {
        if (!ip) {
            reverseArray(dk);
        }
        for (int j = 0; j < numRounds; j += 1) {
            v0 ^= dk[j];
            int val = (skb[0][v0 >>> 24] + skb[1][v0 >>> 16 & 0xff]
                    ^ skb[2][v0 >>> 8 & 0xff])
                    + skb[3][v0 & 0xff];
            v1 ^= val;
            int tmp = v0;
            v0 = v1;
            v1 = tmp;
        }
        v0 ^= dk[dk.length - 2];
        v1 ^= dk[dk.length - 1];
        if (!ip) {
            reverseArray(dk);
        }
        iv[0] = v1;
        iv[1] = v0;
    }
}
