package com.lordatra.dexpack;

import com.lordatra.smi.SmiController;
import com.lordatra.smi.SmiManager;

public final class SessionKeyHolder implements ProbeListener {
    // Key table used to decode the class's strings
    private static int[] DECRYPTION_KEYS;
    
    // Counters driving the branch selection
    private static int decryptionStep_0 = 1;
    private static int decryptionStep_1 = 0;

    /**
     * Decodes an obfuscated string stored as pairs of ints
     * @param encryptedData Encoded data, two ints per block
     * @param length Length of the resulting string
     * @return Decoded string
     */
    private static String decryptSessionKey(int[] encryptedData, int length) {
        int step = decryptionStep_0 + 57;
        decryptionStep_1 = step % 128;
        char[] buffer;
        char[] result;
        int[] keys;
        if (step % 2 == 0) {
            buffer = new char[4];
            result = new char[encryptedData.length << 1];
            keys = DECRYPTION_KEYS.clone();
        } else {
            buffer = new char[5];
            result = new char[encryptedData.length >> 1];
            keys = DECRYPTION_KEYS.clone();
        }
        int nextStep = decryptionStep_1 + 61;
        decryptionStep_0 = nextStep % 128;
        int parity = nextStep % 2;
        for (int position = 0; position < encryptedData.length; position += 2) {
            buffer[0] = (char) (encryptedData[position] >> 16);
            buffer[1] = (char) encryptedData[position];
            buffer[2] = (char) (encryptedData[position + 1] >> 16);
            buffer[3] = (char) encryptedData[position + 1];
            XteaCipher.processBlock(buffer, keys, false);
            result[position << 1] = buffer[0];
            result[(position << 1) + 1] = buffer[1];
            result[(position << 1) + 2] = buffer[2];
            result[(position << 1) + 3] = buffer[3];
        }
        return new String(result, 0, length);
    }
    
    static void initializeDecryptionKeys() {
        int[] encryptedKey = new int[] {};
        DECRYPTION_KEYS = encryptedKey;
    }

    /**
     * Processes network events and resets the SMI controller when necessary
     */
    @Override
    public final void onResult(NetworkEvent networkEvent) {
        decryptSessionKey(new int[] {}, 8).intern();
        NetworkEvent.record(networkEvent.getKind());
        
        if (AuthTask.connected2) {
            if (NetworkEvent.current == networkEvent) {
                int step = decryptionStep_1 + 1;
                decryptionStep_0 = step % 128;
                if (step % 2 == 0) {
                    Logger2.log(SmiManager.getInstance().getContext());
                    throw null;
                }
                Logger2.log(SmiManager.getInstance().getContext());
            }
            SmiController.getInstance().requestReset();
        }
        int step = decryptionStep_0 + 119;
        decryptionStep_1 = step % 128;
        if (step % 2 == 0) {
            return;
        }
        throw null;
    }

    // Static initializer block
    static {
        initializeDecryptionKeys();
        int[] encodedData = new int[] {};
        decryptSessionKey(encodedData, 5).intern();
        decryptionStep_1 = (decryptionStep_0 + 35) % 128;
        int isEven = decryptionStep_1 % 2;
    }
}
