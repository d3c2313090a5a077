package com.lordatra.dexpack;

public final class XteaCipher {
    
    /**
     * Round function of the Feistel network
     * @param input The input to transform
     * @return The transformed output
     */
    public static int feistelRound(int input) {
        int result = 0;
        int[][] sboxes = CipherTables.tables.sboxes;
        result = (sboxes[0][input >>> 24] + sboxes[1][((input >>> 16) & 255)]);
        result = (sboxes[2][((input >>> 8) & 255)] ^ result) + sboxes[3][(input & 255)];
        return result;
    }
    
    /**
     * Processes a block of data using the cipher keys
     * @param block 64-bit data block to process, overwritten with the result
     * @param keys Array of cipher keys
     * @param isDecryption When false, the key order is reversed for the duration of the call
     * @return Processed 64-bit block
     */
    public static int[] processBlock(char[] block, int[] keys, boolean isDecryption) {
        int leftHalf = (block[0] << 16) + block[1];
        int rightHalf = (block[2] << 16) + block[3];
        
        if (!isDecryption) {
            reverseKeyOrder(keys);
        }
        
        // 16 rounds of Feistel network
        for (int i = 0; i < 16; i++) {
            int temp = leftHalf ^ keys[i];
            leftHalf = rightHalf ^ feistelRound(temp);
            rightHalf = temp;
        }
        
        leftHalf ^= keys[16];
        rightHalf ^= keys[17];
        
        int[] result = new int[]{rightHalf, leftHalf};
        block[0] = (char) (rightHalf >>> 16);
        block[1] = (char) rightHalf;
        block[2] = (char) (leftHalf >>> 16);
        block[3] = (char) leftHalf;
        
        if (!isDecryption) {
            reverseKeyOrder(keys);
        }
        
        return result;
    }
    
    /**
     * Reverses the order of the given keys in place
     */
    public static void reverseKeyOrder(int[] keys) {
        for (int i = 0; i < (keys.length / 2); i++) {
            int temp = keys[i];
            keys[i] = keys[(keys.length - i) - 1];
            keys[(keys.length - i) - 1] = temp;
        }
    }
}
