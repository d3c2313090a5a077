package com.lordatra.dexpack;

public class ConnectionFlag {
    private static ConnectionFlag instance;

    public static ConnectionFlag getInstance() {
        synchronized (ConnectionFlag.class) {
            if (instance == null) {
                instance = new ConnectionFlag();
            }

            return instance;
        }
    }

    private ConnectionFlag() {}

    private boolean enabled = false;
    public final boolean isEnabled() {
        return enabled;
    }

    public final void setEnabled(boolean enable) {
        this.enabled = enable;
    }
}
