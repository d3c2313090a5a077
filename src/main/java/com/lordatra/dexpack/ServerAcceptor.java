package com.lordatra.dexpack;

import java.io.IOException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.util.Queue;

final class ServerAcceptor implements ProxyTask {

    private static long xorSeed;
    private static char[] cipherChars;

    private final ServerSocketChannel serverChannel;
    private final Queue<ProxyTask> pending;
    private AuthTask handler;

    static {
        initCipher();
        // decoded value is not used
        decodeString(79, 5, '\0').intern();
    }

    public ServerAcceptor(final Queue<ProxyTask> pending, final AuthTask handler, final ServerSocketChannel s) {
        this.handler = handler;
        this.pending = pending;
        this.serverChannel = s;
    }

    // XOR-decodes a slice of the encoded character table
    private static String decodeString(int offset, int len, char key) {
        char[] chars = new char[len];
        int i = 0;
        while (i < len) {
            chars[i] = (char)(cipherChars[offset + i] ^ i * xorSeed ^ key);
            i++;
        }
        return new String(chars);
    }

    public final void setHandler(AuthTask task) {
        this.handler = task;
    }

    @Override
    public final void handleKey(SelectionKey key) {
        if (key.isValid() && key.isAcceptable()) {
            SocketChannel s;
            try {
                s = ((ServerSocketChannel) key.channel()).accept();
                pending.add(new AcceptedSocket(s, handler));
            } catch (Exception e) {
                decodeString(48, 31, '\0').intern();
            }
        }
    }


    @Override
    public final void register(Selector selector) {
        try {
            serverChannel.configureBlocking(false);
            serverChannel.register(selector, SelectionKey.OP_ACCEPT, this);
        } catch (IOException e) {
            decodeString(0, 48, '\ue931').intern();
        }
    }

    // loads the key and the encoded character table
    static void initCipher() {
        xorSeed = 1277888202779536425L;
        cipherChars = new char[] {};
    }
}
