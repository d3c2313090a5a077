/*
 * Callback that receives a ConnectivityMonitor event type, elapsed milliseconds and a bandwidth
 * value.
 */
package com.lordatra.dexpack;

public interface EventCallback {
    void onEvent(ConnectivityMonitor.EventType eventType, long elapsedMillis,
                 int ratBandwidth);
}
