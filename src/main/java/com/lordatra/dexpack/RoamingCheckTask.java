package com.lordatra.dexpack;

import android.telephony.TelephonyManager;

import java.nio.charset.StandardCharsets;
import java.util.TimerTask;

final class RoamingCheckTask extends TimerTask {
    private TimerController owner;

    private static boolean flagA;

    private static int guardIndex;

    private static char[] charTable;

    private static int offsetKey;

    private static boolean flagB;

    RoamingCheckTask(TimerController timerController) {
        owner = timerController;
    }

    private static int sequenceCounter;
    static {
        guardIndex = 1;
        charTable = new char[] {};
        flagB = true;
        offsetKey = 262;
        flagA = true;
    }

    private static String decode(int[] arr, String str, int mask, String keyStr){
        byte[] keyBytes = null;
        if (keyStr != null) {
            int next = sequenceCounter + 91;
            guardIndex = next % 128;
            keyBytes = keyStr.getBytes(StandardCharsets.ISO_8859_1);
            if (next % 2 == 0) {
                throw null;
            }
        }

        char[] dataChars = str != null ? str.toCharArray() : null;

        char[] table = charTable;
        int offset = offsetKey;

        if (flagA) {
            byte[] keybytes = keyBytes;
            char[] charArray = new char[keybytes.length];
            for (int i = 0; i < charArray.length; i += 1) {
                charArray[i] = (char) (table[keybytes[charArray.length - 1 - i] + mask] - offset);
            }
            return new String(charArray);
        } else if (flagB) {
            char[] data = dataChars;
            char[] res = new char[data.length];
            int idx = 0;
            while (idx < res.length) {
                res[idx] = (char) (table[data[data.length - 1 - idx] - mask] - offset);
                idx += 1;
                int next = sequenceCounter + 63;
                guardIndex = next % 128;
            }
            return new String(res);
        } else {
            char[] result = new char[arr.length];
            for (int i = 0; i < result.length; i += 1) {
                result[i] = (char) (table[arr[result.length - i - 1] - mask] - offset);
            }
            return new String(result);
        }
    }

    @Override public final void run(){
        TimerController.getToken();
        decode(null, null, 127, "").intern();

        TelephonyManager tm =
                (TelephonyManager) TimerController.getContext(owner).getSystemService(decode(null, null, 127, "").intern());
        boolean isRoaming = tm.isNetworkRoaming();
        boolean isRoamingNow = TimerController.compareRoaming(isRoaming, BootstrapThread.isRunning());

        if (isRoamingNow) {
            BootstrapThread.setRunning(isRoaming);
            if (!BootstrapThread.isEnabled()) {
                int next = guardIndex + 57;
                sequenceCounter = next % 128;
                try{
                    // Guard: an odd counter skips the session update
                    if (next % 2 != 0) {
                        throw null;
                    }
                    if (isRoaming) {
                        AuthTask.resetSession();
                        return;
                    }
                    AuthTask.refreshSession();
                } catch (Exception e) {
                    TimerController.getToken();
                    decode(null, null, 127, "").intern();
                    return;
                }
                next = guardIndex + 53;
                sequenceCounter = next % 128;
                if (next % 2 != 0) {
                    throw null;
                }
            }
        }
    }
}
