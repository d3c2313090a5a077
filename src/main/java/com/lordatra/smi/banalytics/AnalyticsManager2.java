package com.lordatra.smi.banalytics;

import java.util.HashMap;

/**
 * Collects the response times of the SDK's own requests until they are uploaded as an analytics event.
 */
public final class AnalyticsManager2 {
    private static AnalyticsManager2 instance;

    private int count = 0;
    private long totalMillis = 0L;
    private long maxMillis = 0L;

    private AnalyticsManager2() {
    }

    public static synchronized AnalyticsManager2 getInstance() {
        if (instance == null) {
            instance = new AnalyticsManager2();
        }
        return instance;
    }

    public final synchronized void recordDuration(long millis) {
        count++;
        totalMillis += millis;
        maxMillis = Math.max(maxMillis, millis);
    }

    /**
     * Returns the times collected since the last call, and starts again; empty when none was recorded.
     */
    public final synchronized HashMap<String, String> getEvents() {
        HashMap<String, String> events = new HashMap<>();
        if (count > 0) {
            events.put("requests", String.valueOf(count));
            events.put("average_ms", String.valueOf(totalMillis / count));
            events.put("max_ms", String.valueOf(maxMillis));
        }
        count = 0;
        totalMillis = 0L;
        maxMillis = 0L;
        return events;
    }
}
