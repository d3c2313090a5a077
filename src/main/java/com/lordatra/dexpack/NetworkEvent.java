package com.lordatra.dexpack;

import android.net.ConnectivityManager;

/**
 * A change of the device's network, as ConnectivityReceiver reports it.
 */
public enum NetworkEvent {
    MOBILE(ConnectivityManager.TYPE_MOBILE),
    WIFI(ConnectivityManager.TYPE_WIFI);

    // the last network the device changed to
    public static volatile NetworkEvent current = null;

    private final int kind;

    NetworkEvent(int kind) {
        this.kind = kind;
    }

    public final int getKind() {
        return kind;
    }

    public static void record(int kind) {
        for (NetworkEvent event : values()) {
            if (event.kind == kind) {
                current = event;
            }
        }
    }
}
