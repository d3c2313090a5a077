package com.lordatra.dexpack;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import com.lordatra.smi.SmiManager;

public final class NetworkStateReceiver implements IntentHandler {

    private String currentNetworkName = null;

    // Decoding state variables for string deobfuscation
    private static int decodingCounter_1 = 1;
    private static int decodingStep_1;
    private static char[] encodedStrings_1 = {};
    private static long currentDecodingIndex_1 = -4119069700028326075L;

    public NetworkStateReceiver() {
        // Constructor performs network state initialization
        decryptBytes(0, 0xb, '\0').intern();
        decryptBytes(11, 0xb, '\0').intern();
        decryptBytes(22, 9, '\u82f2').intern();

        try {
            if (AuthTask.checkConnectivity()) {
                this.currentNetworkName = SharedPrefsStore.getString(
                    decryptBytes(0, 0xb, '\0').intern(), 
                    (String) null
                );
                return;
            }

            ConnectivityManager connectivityManager = (ConnectivityManager) SmiManager.getInstance()
                .getContext()
                .getSystemService(
                    decryptBytes(115, 0xc, '\ub8f1').intern()
                );

            if (connectivityManager == null) {
                decryptBytes(31, 23, '\uf51f').intern();
                decryptBytes(127, 28, '\0').intern();
                return;
            }

            NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
            String networkName = null;

            if (activeNetwork != null && activeNetwork.isConnected() && 
                activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
                networkName = activeNetwork.getExtraInfo();
            }

            this.currentNetworkName = networkName;

        } catch (Exception e) {
            decryptBytes(31, 23, '\uf51f').intern();
            e.getMessage();
        }
    }

    private static String decryptBytes(int startOffset, int length, char key) {
        char[] result = new char[length];
        
        decodingCounter_1 = (decodingStep_1 + 65) % 128;
        int isEvenCounter = decodingCounter_1 % 2;
        
        int index = 0;
        while ((index < length ? 1 : 0) != 0) {
            // Complex decryption algorithm using XOR operations
            decodingStep_1 = (decodingCounter_1 + 61) % 128;
            int currentStep = decodingStep_1 % 2;
            
            char encodedChar = encodedStrings_1[startOffset + index];
            long offsetMultiplier = currentDecodingIndex_1 * index;
            
            result[index] = (char) (encodedChar ^ offsetMultiplier ^ key);
            index++;
        }

        String decodedString = new String(result);
        decodingCounter_1 = (decodingStep_1 + 85) % 128;
        int finalCheck = decodingCounter_1 % 2;
        
        if (finalCheck == 0) {
            throw null; // Intentional exception
        }
        
        return decodedString;
    }

    @Override
    public final boolean handleNetworkIntent(Intent networkIntent) {
        Bundle intentExtras = networkIntent.getExtras();
        String networkExtraInfo = null;

        if (intentExtras != null && intentExtras.containsKey(
            decryptBytes(0xb, 0xb, '\0').intern()
        )) {
            decodingCounter_1 = (decodingStep_1 + 13) % 128;
            int verificationStep = decodingCounter_1 % 2;
            
            NetworkInfo networkInfo = (NetworkInfo) intentExtras.getParcelable(
                decryptBytes(0xb, 0xb, '\0').intern()
            );
            
            decryptBytes(31, 23, '\uf51f').intern();
            decryptBytes(97, 8, '\ue41f').intern();

            if (networkInfo.getState() == NetworkInfo.State.CONNECTED) {
                decodingStep_1 = (decodingCounter_1 + 81) % 128;
                int finalStep = decodingStep_1 % 2;
                
                networkExtraInfo = networkInfo.getExtraInfo();
            }
        } else if (intentExtras != null && intentExtras.containsKey(
            decryptBytes(0x16, 0x9, '\u82f2').intern()
        )) {
            networkExtraInfo = intentExtras.getString(
                decryptBytes(0x16, 0x9, '\u82f2').intern(), 
                null
            );
        }

        boolean networkChanged = false;

        decryptBytes(31, 23, '\uf51f').intern();
        decryptBytes(105, 10, '\0').intern();

        if (networkExtraInfo != null && !networkExtraInfo.isEmpty()) {
            decodingStep_1 = (decodingCounter_1 + 63) % 128;
            int networkCheckStep = decodingStep_1 % 2;
            
            if (networkCheckStep != 0) {
                throw null;
            }

            if (this.currentNetworkName == null || 
                !this.currentNetworkName.equalsIgnoreCase(networkExtraInfo)) {
                networkChanged = true;
                this.currentNetworkName = networkExtraInfo;
                SharedPrefsStore.putString(
                    decryptBytes(0, 0xb, '\0').intern(), 
                    networkExtraInfo
                );
            }
        }

        decryptBytes(31, 23, '\uf51f').intern();
        decryptBytes(54, 0x1f, '\0').intern();
        decryptBytes(85, 0xc, '\uf24d').intern();

        decodingCounter_1 = (decodingStep_1 + 97) % 128;
        int returnValidation = decodingCounter_1 % 2;
        
        if (returnValidation == 0) {
            int divideByZero = 55 / 0;
        }
        
        return networkChanged;
    }
}
