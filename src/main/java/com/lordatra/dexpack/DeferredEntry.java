package com.lordatra.dexpack;

/**
 * A message PendingQueue keeps until it is sent.
 */
final class DeferredEntry {
    final byte kind;
    final long queuedAt = System.currentTimeMillis();

    DeferredEntry(byte kind) {
        this.kind = kind;
    }
}
