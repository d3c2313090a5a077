package com.lordatra.dexpack;

import java.nio.channels.SocketChannel;

public final class ChannelHolder {
    public SocketChannel channel;
    public boolean connected = false;
}
