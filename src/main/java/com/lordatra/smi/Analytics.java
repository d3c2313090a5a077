package com.lordatra.smi;

/**
 * A snapshot of the usage analytics: sponsored data used and the time spent on cellular and Wi-Fi.
 */
public final class Analytics {
    private long sdDataUsage;
    private long cellularSessionTime;
    private long wifiSessionTime;

    public final void setSdDataUsage(long bytes) {
        this.sdDataUsage = bytes;
    }

    public final void setCellularSessionTime(long seconds) {
        this.cellularSessionTime = seconds;
    }

    public final void setWifiSessionTime(long seconds) {
        this.wifiSessionTime = seconds;
    }
}
