package com.lordatra.dexpack;

/**
 * The connectivity events an EventCallback receives.
 */
public final class ConnectivityMonitor {

    public enum EventType {
        PRIMARY,
        SECONDARY
    }
}
