package com.lordatra.smi.banalytics;

import com.lordatra.dexpack.AuthTask;
import com.lordatra.dexpack.LocalProxyServer;
import com.lordatra.dexpack.SharedPrefsStore;
import com.lordatra.smi.SmiManager;

public final class TrafficMeter {

    private volatile static long bPrepaid = 0L;
    private volatile static long bPostpaid = 0L;
    private volatile static long lastSampleTime = 0L;

    // control-flow counters of the string obfuscation
    private static int flowState = 1;
    private static int flowCounter = 0;

    private static long xorKey;

    private static char[] table;

    static {
        initTables();
        int step = flowState + 19;
        flowCounter = step % 128;
        if (step % 2 != 0) {
            // obfuscator branch
            throw new NullPointerException();
        }
    }

    public TrafficMeter() {
        if (0L == bPostpaid && 0L == bPrepaid
                && SmiManager.getInstance().getContext() != null)
        {
            if (SharedPrefsStore.contains(decode(0, '\u0000', 13).intern())) {
                bPrepaid = SharedPrefsStore.getLong(decode(0, '\u0000', 13).intern(), 0L);
            }
            if (SharedPrefsStore.contains(decode(13, '\u0000', 13).intern())) {
                bPostpaid = SharedPrefsStore.getLong(decode(13, '\u0000', 13).intern(), 0L);
            }
        }
        else
        {
            decode(26, '\uf5b9', 14).intern();
            decode(40, '\u0000', 54).intern();
            decode(94, '\u0000', 21).intern();
        }
    }

    public static void reportStart() {
        int step = flowState + 79;
        flowCounter = step % 128;
        decode(26, '\uf5b9', 14).intern();
        decode(253, '\u3f59', 24).intern();
        int endStep = flowState + 9;
        flowCounter = endStep % 128;
        if (endStep % 2 != 0) {
            // obfuscator branch
            throw new NullPointerException();
        }
    }

    static void initTables()
    {
        xorKey = -6670743533314373723L;
        table = new char[]{};
    }

    // decodes an obfuscated string from the character table
    private static String decode(int offset, char mask,
            int length)
    {
        int step = flowState + 85;
        flowCounter = step % 128;
        char[] decoded = new char[length];
        for (int index = 0; index < length; index++)
        {
            decoded[index] = (char) (int) ((table[offset
                    + index] ^ (index * xorKey)) ^ mask);
        }
        String result = new String(decoded);
        int endStep = flowState + 3;
        flowCounter = endStep % 128;
        if (endStep % 2 != 0) {
            // obfuscator branch
            throw new NullPointerException();
        }
        return result;
    }

    public static void recordUsage(boolean startEvent) {

        try {
            if (AuthTask.checkConnectivity())
            {
                decode(26, '\uf5b9', 14).intern();
                decode(198, '\u0000', 17).intern();
                return;
            }
        } catch (Exception e) {
            decode(26, '\uf5b9', 14).intern();
            decode(215, '\u3d9a', 38).intern();
            return;
        }

        int step = flowState + 103;
        flowCounter = step % 128;
        if (step % 2 == 0)
        {
            boolean prepaid = false;
            if (!startEvent)
            {
                int next = flowCounter + 65;
                flowState = next % 128;
                if (next % 2 != 0)
                {
                    prepaid = true;
                }
            }
            try {
                accumulateDelta(prepaid);
                return;
            } catch (Exception e) {
                // reported below
            }
        }
        decode(26, '\uf5b9', 14).intern();
        decode(215, '\u3d9a', 38).intern();
    }

    public static long getNextSampleTime () {
        int step = flowState + 19;
        flowCounter = step % 128;
        long nextTime;
        long currentTime;
        if (step % 2 != 0)
        {
            nextTime = bPrepaid % bPostpaid;
            currentTime = LocalProxyServer.getElapsed();
            if (currentTime >= nextTime)
            {
                return currentTime;
            }
        }
        else
        {
            nextTime = (bPrepaid + bPostpaid);
            currentTime = LocalProxyServer.getElapsed();
            if (currentTime >= nextTime)
            {
                return currentTime;
            }
        }
        int endStep = flowCounter + 7;
        flowState = endStep % 128;
        return nextTime;
    }

    public static void updateTraffic(boolean connected, boolean prepaid) {
        if (!connected) {
            int step = flowState + 7;
            flowCounter = step % 128;
            accumulateDelta(prepaid);
            return;
        }
        decode(26, '\uf5b9', 14).intern();
        decode(198, '\u0000', 17).intern();
        int endStep = flowCounter + 15;
        flowState = endStep % 128;
        if (endStep % 2 == 0) {
            // obfuscator branch
            throw new ArithmeticException("/ by zero");
        }
    }

    private static void accumulateDelta(boolean prepaid) {
        int step = flowState + 33;
        flowCounter = step % 128;

        long currentTime = LocalProxyServer.getElapsed();
        long sample = (currentTime - lastSampleTime);
        if ((sample > 0))
        {
            int next = flowState + 75;
            flowCounter = next % 128;
            if ((prepaid))
            {
                bPrepaid += sample;
                saveTraffic(decode(0, '\u0000', 13).intern()
                        ,bPrepaid);
            }
            else
            {
                bPostpaid += sample;
                saveTraffic(decode(13, '\u0000', 13).intern(),
                        bPostpaid);
            }
        }
        lastSampleTime = currentTime;

    }

    private static void saveTraffic(String name , long bytes) {
        int step = flowCounter + 91;
        flowState = step % 128;
        boolean tooSmall = step % 2 != 0 ? bytes <= 0L : bytes <= 1L;
        if (tooSmall)
        {
            flowCounter = (flowState + 99) % 128;
            decode(26, '\uf5b9', 14).intern();
            decode(115, '\u0000', 23).intern();
            return;
        }
        if (SmiManager.getInstance().getContext() != null)
        {
            SharedPrefsStore.putLong(name, bytes);
            decode(26, '\uf5b9', 14).intern();
            decode(189, '\u5e49', 2).intern();
            decode(191, '\udcd1', 7).intern();
            return;
        }
        decode(26, '\uf5b9', 14).intern();
        decode(138, '\ue727', 51).intern();
        int endStep = flowState + 29;
        flowCounter = endStep % 128;
    }

    public static long getTotalMegabytes() {
        int step = flowState + 31;
        flowCounter = step % 128;
        long totalBytes = (bPrepaid + bPostpaid);
        long latestSampleTime = LocalProxyServer.getElapsed();

        if (latestSampleTime < totalBytes) {
            int next = flowCounter + 87;
            flowState = next % 128;
            if (next % 2 == 0) {
                // obfuscator branch
                throw new ArithmeticException("/ by zero");
            }
        } else {
            totalBytes = latestSampleTime;
        }

        if (totalBytes > 0) {
            int next = flowState + 41;
            flowCounter = next % 128;
            totalBytes = totalBytes / (1024 * 1024);
        }
        int endStep = flowState + 59;
        flowCounter = endStep % 128;

        return totalBytes;
    }

}
