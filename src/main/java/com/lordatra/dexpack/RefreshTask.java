package com.lordatra.dexpack;

import android.content.Context;

import com.lordatra.smi.SmiController;

import java.util.TimerTask;

public final class RefreshTask extends TimerTask {
    private Context applicationContext;
    private static int[] decodeBuffer = {};
    private static int decodeStep_0;
    private static int lastDecodeStep = 1;

    public RefreshTask(Context context) {
        this.applicationContext = context;
    }

    private static String decodeHex(int[] input, int length) {
        lastDecodeStep = (decodeStep_0 + 1) % 128;
        int parity = lastDecodeStep % 2;
        
        char[] output;
        char[] result;
        int[] keys = decodeBuffer;
        int index;
        if (parity != 0) {
            output = new char[4];
            result = new char[input.length << 1];
            keys = keys.clone();
            index = 0;
        } else {
            output = new char[4];
            result = new char[input.length + 1];
            keys = keys.clone();
            index = 1;
        }

        for (; index < input.length; index += 2) {
            lastDecodeStep = (decodeStep_0 + 3) % 128;
            int nextStep = lastDecodeStep % 2;
            
            output[0] = (char) (input[index] >> 16);
            output[1] = (char) input[index];
            output[2] = (char) (input[index + 1] >> 16);
            output[3] = (char) input[index + 1];
            
            XteaCipher.processBlock(output, keys, false);
            
            result[index << 1] = output[0];
            result[(index << 1) + 1] = output[1];
            result[(index << 1) + 2] = output[2];
            result[(index << 1) + 3] = output[3];
        }
        
        return new String(result, 0, length);
    }

    @Override
    public final void run() {
        decodeStep_0 = (lastDecodeStep + 47) % 128;
        int verification = decodeStep_0 % 2;
        
        try {
            if (verification != 0) {
                decodeHex(new int[] {}, 117).intern();
                decodeHex(new int[] {}, 33).intern();
                
                if (applicationContext == null) {
                    return;
                }
            } else {
                decodeHex(new int[] {}, 17).intern();
                decodeHex(new int[] {}, 35).intern();
                
                if (applicationContext == null) {
                    return;
                }
            }
            
            SmiController.getInstance().requestReset();
            
        } catch (Exception ignored) {
            decodeHex(new int[] {}, 36).intern();
            return;
        }
        
        lastDecodeStep = (decodeStep_0 + 85) % 128;
        int finalCheck = lastDecodeStep % 2;
    }
}
