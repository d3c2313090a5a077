package com.lordatra.dexpack;

import java.io.IOException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.util.Queue;
import java.util.Set;

final class SelectorThread extends Thread {
    private final Queue<ProxyTask> pending;

    private static char tableKey;

    private static char[] tableChars;

    private static int sequenceCounter;

    private static int guardIndex = 1;

    static void initTables(){
        tableChars = new char[] {};
        tableKey = 6;
    }

    static {
        initTables();
        decodeString("", (byte) 59, 5).intern();
        int next = sequenceCounter + 121;
        guardIndex = next % 128;
        if (next % 2 == 0) {
            throw null;
        }
    }

    private static String decodeString(String str, byte shift, int keyLen){
        char[] chars = str != null ? str.toCharArray() : null;
        char[] lookup = tableChars;
        char key = tableKey;
        char[] res = new char[keyLen];
        if (keyLen % 2 != 0) {
            int next = guardIndex + 13;
            sequenceCounter = next % 128;
            keyLen--;
            res[keyLen] = (char) ((chars[keyLen]) - shift);
        }
        if (keyLen > 1) {
            int next = guardIndex + 43;
            sequenceCounter = next % 128;
            int i = 0;
            while (i < keyLen) {
                char c1 = chars[i];
                char c2 = chars[i + 1];
                if (!(c1 == c2)) {
                    // Pairs are substituted through a grid lookup of width "key"
                    int q1 = ArithmeticUtil.quotient(c1, key);
                    int r1 = ArithmeticUtil.remainder(c1, key);
                    int q2 = ArithmeticUtil.quotient(c2, key);
                    int r2 = ArithmeticUtil.remainder(c2, key);
                    if (r1 == r2) {
                        int w1 = ArithmeticUtil.wrapIndex(q1, key);
                        int w2 = ArithmeticUtil.wrapIndex(q2, key);
                        int cc1 = ArithmeticUtil.multiplyAdd(w1, r1, key);
                        int cc2 = ArithmeticUtil.multiplyAdd(w2, r2, key);
                        res[i] = lookup[cc1];
                        res[i + 1] = lookup[cc2];
                    } else if (q1 == q2) {
                        r1 = ArithmeticUtil.wrapIndex(r1, key);
                        r2 = ArithmeticUtil.wrapIndex(r2, key);
                        int cc1 = ArithmeticUtil.multiplyAdd(q1, r1, key);
                        int cc2 = ArithmeticUtil.multiplyAdd(q2, r2, key);
                        res[i] = lookup[cc1];
                        res[i + 1] = lookup[cc2];
                    } else {
                        int cc2 = ArithmeticUtil.multiplyAdd(q1, r2, key);
                        int cc1 = ArithmeticUtil.multiplyAdd(q2, r1, key);
                        res[i] = lookup[cc2];
                        res[i + 1] = lookup[cc1];
                    }
                } else {
                    res[i] = (char) ((c1) - shift);
                    res[i + 1] = (char) ((c2) - shift);
                }
                i += 2;
                next = sequenceCounter + 51;
                guardIndex = next % 128;
            }
        }
        return new String(res);
    }


    public SelectorThread(Queue<ProxyTask> tasks) {
        super(decodeString("", (byte) 84, 9).intern());
        pending = tasks;
    }

    @Override public final void run() {
        int next = guardIndex + 11;
        sequenceCounter = next % 128;
        boolean interrupted = false;
        Selector selector = null;
        try {
            selector = Selector.open();
            while (!Thread.interrupted()) {
                next = sequenceCounter + 91;
                guardIndex = next % 128;
                ProxyTask task = pending.poll();
                if (next % 2 == 0) {
                    throw null;
                }
                if (task != null) {
                    task.register(selector);
                }
                selector.select(100L);
                Set<SelectionKey> keys = selector.selectedKeys();
                for (SelectionKey key : keys) {
                    ProxyTask attached = (ProxyTask) key.attachment();
                    attached.handleKey(key);
                }
                keys.clear();
            }
            interrupted = true;
        } catch (IOException ignored) {
            decodeString("", (byte) 70, 48).intern();
        } finally {
            if (selector != null) {
                try {
                    selector.close();
                    if (interrupted) {
                        next = guardIndex + 61;
                        sequenceCounter = next % 128;
                        if (next % 2 != 0) {
                            int trap = 29 / 0;
                        }
                    }
                } catch (IOException e) {
                    decodeString("", (byte) 77, 34).intern();
                }
            }
        }
    }
}
