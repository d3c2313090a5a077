package com.lordatra.dexpack;

import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;

/**
 * A channel of the local proxy served by SelectorThread.
 */
interface ProxyTask {
    void register(Selector selector);

    void handleKey(SelectionKey key);
}
