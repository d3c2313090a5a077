package com.lordatra.dexpack;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;

import com.lordatra.smi.SdState;

/**
 * A connection the local proxy accepted: it relays the app's bytes to the gateway of the session and
 * back, and counts them.
 */
final class AcceptedSocket implements ProxyTask {
    // identifies the last accepted connection in the request tokens
    private static volatile String identifier = "";

    private final SocketChannel client;
    private final ChannelHolder upstream = new ChannelHolder();
    private final AuthTask handler;
    private final ByteBuffer buffer = ByteBuffer.allocate(16384);

    AcceptedSocket(SocketChannel client, AuthTask handler) {
        this.client = client;
        this.handler = handler;
        identifier = String.valueOf(client.socket().getPort());
    }

    static String getIdentifier() {
        return identifier;
    }

    @Override
    public final void register(Selector selector) {
        if (handler.getResultCode() != SdState.SD_AVAILABLE.getStatusCode()) {
            // no sponsored session to relay to
            close();
            return;
        }
        try {
            URI gateway = new URI(Endpoints.FIRST.getUrl());
            upstream.channel = SocketChannel.open();
            upstream.channel.configureBlocking(false);
            upstream.channel.connect(new InetSocketAddress(gateway.getHost(), gateway.getPort()));
            upstream.channel.register(selector, SelectionKey.OP_CONNECT, this);
            client.configureBlocking(false);
            client.register(selector, SelectionKey.OP_READ, this);
        } catch (Exception e) {
            close();
        }
    }

    @Override
    public final void handleKey(SelectionKey key) {
        try {
            if (!key.isValid()) {
                close();
            } else if (key.isConnectable()) {
                upstream.channel.finishConnect();
                upstream.connected = true;
                key.interestOps(SelectionKey.OP_READ);
            } else if (key.isReadable()) {
                SocketChannel from = (SocketChannel) key.channel();
                SocketChannel to = from == client ? upstream.channel : client;
                buffer.clear();
                int read = from.read(buffer);
                if (read < 0 || (to == upstream.channel && !upstream.connected)) {
                    close();
                    return;
                }
                LocalProxyServer.addBytes(read);
                buffer.flip();
                while (buffer.hasRemaining()) {
                    to.write(buffer);
                }
            }
        } catch (IOException e) {
            close();
        }
    }

    private void close() {
        try {
            client.close();
            if (upstream.channel != null) {
                upstream.channel.close();
            }
        } catch (IOException e) {
            // both channels are done with
        }
    }
}
