package com.lordatra.dexpack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * An event of the SDK's own log (its time, kind, values and message), and the static calls that queue
 * one for upload.
 */
public final class ErrorReporter {

    public enum EventKind {
        ANALYTICS, CONFIG, CONNECTIVITY, DEFAULT, ERROR, EVENT_NAME, INIT_FAILURE, LIFECYCLE_ERROR, PRIMARY,
        STATUS_REPORT, STORAGE, UPLOAD
    }

    public enum LogCategory {
        CATEGORY, ERROR, EXCEPTION, FAILURE, INFO, MAIN, MESSAGE_CATEGORY, RESPONSE, SUCCESS
    }

    private static final int MAX_EVENT_COUNT = 1000;

    private final String timestamp;
    private final String event;
    private final HashMap<String, String> extras;
    private final String payload;
    private final boolean forcePending;

    public ErrorReporter(String timestamp, String event, HashMap<String, String> extras, String payload,
                         boolean forcePending) {
        this.timestamp = timestamp;
        this.event = event;
        this.extras = extras;
        this.payload = payload;
        this.forcePending = forcePending;
    }

    /** The name an event kind or a category has in the log. */
    public static String resolve(Enum<?> value) {
        return value.name().toLowerCase(Locale.ROOT);
    }

    /**
     * Queues an event for the next upload; the oldest one goes when the queue is full.
     */
    public static void report(String kind, String category, String message, int statusCode) {
        HashMap<String, String> extras = new HashMap<>();
        extras.put("category", category);
        extras.put("status", String.valueOf(statusCode));
        queue(new ErrorReporter(String.valueOf(System.currentTimeMillis()), kind, extras, message, false));
    }

    /** Queues a report whose values are a JSON object. */
    public static void sendReport(String kind, JSONObject report) {
        queue(new ErrorReporter(String.valueOf(System.currentTimeMillis()), kind, null, report.toString(), true));
    }

    private static void queue(ErrorReporter event) {
        synchronized (AuthTask.eventQueue) {
            if (AuthTask.eventQueue.size() == MAX_EVENT_COUNT) {
                AuthTask.eventQueue.poll();
            }
            AuthTask.eventQueue.offer(event);
        }
    }

    public static JSONObject toJson(ErrorReporter event) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("time", event.timestamp);
        json.put("event", event.event);
        json.put("message", event.payload);
        json.put("pending", event.forcePending);
        if (event.extras != null) {
            JSONObject values = new JSONObject();
            for (Map.Entry<String, String> entry : event.extras.entrySet()) {
                values.put(entry.getKey(), entry.getValue());
            }
            json.put("values", values);
        }
        return json;
    }

    /** The queued analytics events, for one upload. */
    public static JSONObject buildPayload() throws JSONException {
        JSONArray events = new JSONArray();
        synchronized (AuthTask.eventQueue2) {
            for (ErrorReporter event : AuthTask.eventQueue2) {
                events.put(toJson(event));
            }
        }
        return new JSONObject().put("events", events);
    }
}
