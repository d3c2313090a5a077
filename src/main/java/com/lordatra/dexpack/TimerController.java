package com.lordatra.dexpack;

import android.content.Context;

import java.util.TimerTask;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public final class TimerController {
    static String token;

    private TimerTask pollTask;

    private ScheduledFuture scheduledTask = null;

    static int sequenceCounter;

    static int guardIndex = 1;

    Context context = null;

    private static char charKeyA;

    private static char charKeyB;

    private static char charKeyC;

    private static char charKeyD;

    static void initCharKeys(){
        charKeyA = 36444;
        charKeyD = 19859;
        charKeyC = 20099;
        charKeyB = 34129;
    }

    private static String decodeString(String str) {
        int next = sequenceCounter + 81;
        guardIndex = next % 128;
        // Guard: an even counter aborts with an ArithmeticException
        if (next % 2 == 0) {
            int trap = 53 / 0;
        }
        char[] in = str != null ? str.toCharArray() : null;
        char[] out = new char[in.length];
        char[] ar = new char[2];
        int i = 0;
        while (i < in.length) {
            next = sequenceCounter + 3;
            guardIndex = next % 128;
            ar[0] = in[i];
            ar[1] = in[i + 1];
            TeaDecipher.decipherBlock(ar, charKeyB, charKeyA, charKeyD, charKeyC);
            out[i] = ar[0];
            out[i + 1] = ar[1];
            i += 2;
            next = sequenceCounter + 107;
            guardIndex = next % 128;
        }
        // The first decoded char holds the length of the text that follows it
        return new String(out, 1, out[0]);
    }


    static {
        initCharKeys();
        token = decodeString("").intern();
        int next = guardIndex + 87;
        sequenceCounter = next % 128;
        if (next % 2 != 0) {
            int trap = 29 / 0;
        }
    }


    public TimerController(Context context){
        this.context = context;
    }

    static boolean compareRoaming(boolean isRoaming, boolean isRn) {
        int next = guardIndex + 29;
        sequenceCounter = next % 128;
        boolean result = isMismatch(isRoaming, isRn);
        next = sequenceCounter + 99;
        guardIndex = next % 128;
        return result;
    }

    static Context getContext(TimerController controller) {
        int next = guardIndex + 99;
        sequenceCounter = next % 128;
        Context result = controller.context;
        if (next % 2 != 0) {
            int trap = 10 / 0;
        }
        return result;
    }

    static String getToken() {
        int next = guardIndex + 67;
        sequenceCounter = next % 128;
        if (next % 2 != 0) {
            throw null;
        }
        return token;
    }

    static boolean isMismatch(boolean isRoaming, boolean isRn) {
        int next = guardIndex + 7;
        sequenceCounter = next % 128;
        decodeString("").intern();

        decodeString("").intern();

        if (next % 2 != 0) {
            throw null;
        }
        if (isRoaming == isRn) {
            next = guardIndex + 71;
            sequenceCounter = next % 128;
            if (next % 2 != 0) {
                throw null;
            }
            return false;
        }
        return true;
    }

    public final void stop(){
        int next = guardIndex + 45;
        sequenceCounter = next % 128;
        decodeString("").intern();

        if (next % 2 != 0) {
            throw null;
        }
        if (scheduledTask != null) {
            scheduledTask.cancel(false);
            next = guardIndex + 5;
            sequenceCounter = next % 128;
        }
        scheduledTask = null;
        pollTask = null;
    }

    public final void startPolling(int pollFrequency){
        RoamingCheckTask task = new RoamingCheckTask(this);
        pollTask = task;
        scheduledTask = AuthTask.scheduler.scheduleWithFixedDelay(task, pollFrequency, pollFrequency, TimeUnit.MINUTES);
        int next = sequenceCounter + 33;
        guardIndex = next % 128;
        if (next % 2 == 0) {
            int trap = 52 / 0;
        }
    }
}
