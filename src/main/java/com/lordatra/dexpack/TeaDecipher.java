package com.lordatra.dexpack;

public final class TeaDecipher {
    
    /**
     * Decrypts a block of data using the TEA (Tiny Encryption Algorithm)
     * @param data The data block to decrypt
     * @param key1 First key component
     * @param key2 Second key component
     * @param key3 Third key component
     * @param key4 Fourth key component
     */
    public static void decipherBlock(char[] data, char key1, char key2, char key3, char key4) {
        char delta = 0xe370;
        int iterations = 16;
        
        for (int i = 0; i < iterations; i++) {
            char tempValue = delta;
            
            data[1] = (char) (data[1] - ((delta + data[0]) ^ ((data[0] << 4) + key3) ^ ((data[0] >>> 5) + key4)));
            
            data[0] = (char) (data[0] - ((tempValue + data[1]) ^ ((data[1] << 4) + key1) ^ ((data[1] >>> 5) + key2)));
            
            delta -= 40503;
        }
    }
}
