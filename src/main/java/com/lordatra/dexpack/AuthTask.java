package com.lordatra.dexpack;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.lordatra.smi.SdReason;
import com.lordatra.smi.SdState;
import com.lordatra.smi.SdStateChangeListener;
import com.lordatra.smi.SmiController;
import com.lordatra.smi.SmiManager;
import com.lordatra.smi.SmiResult;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Scanner;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;

/**
 * A sponsored-data session opened with the gateway (its result code and state), and the SDK's shared
 * state: the settings it was started with, the session times, the work queues and the scheduler.
 */
public final class AuthTask {
    public static final String logTag = "SmiSdk";

    // the app's traffic goes through an open sponsored-data session
    public static volatile boolean connected2 = false;
    // the usage upload may run
    public static volatile boolean enabled = false;
    public static volatile Environment environment = Environment.PRIMARY;
    // the type of the current mobile network
    public static volatile String appName4 = "";

    public static final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor(
            new ThreadFactory() {
                @Override
                public Thread newThread(Runnable task) {
                    Thread thread = new Thread(task, logTag);
                    thread.setDaemon(true);
                    return thread;
                }
            });
    public static final Queue<ErrorReporter> eventQueue = new LinkedList<>();
    public static final Queue<ErrorReporter> eventQueue2 = new LinkedList<>();

    // connection error codes, as HttpClientHelper sets them
    private static final int ERROR_UNKNOWN_HOST = 100011;
    private static final int ERROR_TIMEOUT = 100012;
    private static final int ERROR_SOCKET = 100020;

    private static final List<String> hosts = new ArrayList<>();
    private static final List<String> secondaryHosts = new ArrayList<>();
    private static boolean initializing = false;
    private static volatile boolean running = false;
    private static String host = "";
    private static int sdMode = -1;
    private static boolean secure = false;
    private static volatile String userId = "";
    private static volatile String sessionId = "";
    private static volatile long startedAt = 0L;
    private static volatile long serverTimeAtStart = 0L;
    private static volatile AuthTask session = new AuthTask(SdState.SD_NOT_AVAILABLE.getStatusCode(),
            SdReason.SD_NOT_AVAILABLE_REASON_UNKNOWN.getStatusCode());

    private final int resultCode;
    private final int state;

    private AuthTask(int resultCode, int state) {
        this.resultCode = resultCode;
        this.state = state;
    }

    /** The session's status code (see SdState). */
    public final int getResultCode() {
        return resultCode;
    }

    /** The session's reason code (see SdReason). */
    public final int getState() {
        return state;
    }

    public static AuthTask getSession() {
        return session;
    }

    /** Returns false while an earlier start is still running. */
    public static synchronized boolean startInit() {
        if (initializing) {
            return false;
        }
        initializing = true;
        return true;
    }

    /** Lets the SDK be started again after a failed start. */
    public static synchronized void clearStopFlag() {
        initializing = false;
    }

    public static synchronized void setHosts(String host, int sdMode, boolean secure,
                                             List<String> hosts, List<String> secondaryHosts) {
        AuthTask.host = host;
        AuthTask.sdMode = sdMode;
        AuthTask.secure = secure;
        AuthTask.hosts.clear();
        if (hosts != null) {
            AuthTask.hosts.addAll(hosts);
        }
        AuthTask.secondaryHosts.clear();
        if (secondaryHosts != null) {
            AuthTask.secondaryHosts.addAll(secondaryHosts);
        }
    }

    public static void setUserId(String userId) {
        AuthTask.userId = userId != null ? userId : "";
    }

    /** The gateway hosts (the config's first list). */
    public static List<String> access$2200() {
        return hosts;
    }

    /** The secondary hosts (the config's second list). */
    public static List<String> access$2600() {
        return secondaryHosts;
    }

    /** Starts the SDK's work in the background once the service is up. */
    public static void initialize(Context context) {
        running = true;
        initialize2(context);
        new BootstrapThread(context).start();
    }

    /** Marks the start of a new session. */
    public static void initialize2(Context context) {
        startedAt = System.currentTimeMillis();
        serverTimeAtStart = startedAt;
        connected2 = false;
    }

    public static boolean isRunning() {
        return running;
    }

    public static boolean isEnabled2() {
        return enabled;
    }

    /** Whether the config turned the event upload on. */
    public static boolean isActive2() {
        return ConfigSyncThread.isFeatureEnabled();
    }

    /** Whether sponsored data is available now. */
    public static boolean isReady2() {
        return SmiManager.getInstance().getSdState() == SdState.SD_AVAILABLE;
    }

    /** Whether the device is on Wi-Fi. */
    public static boolean checkConnectivity() {
        NetworkInfo info = activeNetwork(SmiManager.getInstance().getContext());
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /** Whether the device has a connected network. */
    public static boolean checkConnectivity(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager != null ? manager.getActiveNetworkInfo() : null;
    }

    public static String describeCode(int networkType) {
        return String.valueOf(networkType);
    }

    /** The key that signs the SDK's requests. */
    public static String getLogPrefix() {
        return SmiManager.getStoredSecret();
    }

    public static String getExtraHeaderValue() {
        return userId;
    }

    public static String getCachedValue() {
        return sessionId;
    }

    /** Request timeout in seconds. */
    public static int getSequence() {
        return 10;
    }

    /** How often a failed request is repeated. */
    public static int getErrorCode() {
        return 2;
    }

    /** Shorter sessions, in seconds, are only counted. */
    public static int getOffset() {
        return 10;
    }

    /** Minutes between two usage uploads. */
    public static long getRetryCount() {
        return 60;
    }

    /** Minutes between two analytics uploads. */
    public static long getSendIntervalMinutes() {
        return 60;
    }

    /** Minutes before the queued events are uploaded. */
    public static long getDefaultInterval() {
        return 5;
    }

    /** The difference between the server's clock and the device's, in milliseconds. */
    public static long getStartTime() {
        return startedAt - serverTimeAtStart;
    }

    /** The server's time when the session started. */
    public static long getStartTime2() {
        return serverTimeAtStart;
    }

    /** The device's time when the session started. */
    public static long getStartedAt() {
        return startedAt;
    }

    /** The address the uploads go to: the config's, or else the SDK's endpoint. */
    public static String getAccountId() {
        ConnectionInfo info = BootstrapThread.deviceInfo;
        if (info != null && info.region != null && !info.region.isEmpty()) {
            return info.region;
        }
        return Endpoints.DEFAULT.getUrl();
    }

    public static void enqueueEvent(String kind, HashMap<String, String> extras) {
        synchronized (eventQueue2) {
            eventQueue2.offer(new ErrorReporter(String.valueOf(System.currentTimeMillis()), kind, extras, "", false));
        }
    }

    /**
     * Asks the gateway (Endpoints.FIRST) whether it answers, trying getErrorCode() times more after a failure.
     */
    public static ConnectionProbe connectWithRetry() {
        ConnectionProbe probe = null;
        for (int attempt = 0; attempt <= getErrorCode(); attempt++) {
            probe = probe(UrlResolver.resolveUrl(Endpoints.FIRST.getUrl(), Endpoints.FIRST, attempt));
            if (probe.config != ConnectionProbe.SdConfig.unreachable) {
                break;
            }
        }
        return probe;
    }

    private static ConnectionProbe probe(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(getSequence() * 1000);
            connection.setReadTimeout(getSequence() * 1000);
            int status = connection.getResponseCode();
            return new ConnectionProbe(status == HttpURLConnection.HTTP_OK
                    ? ConnectionProbe.SdConfig.expected : ConnectionProbe.SdConfig.unavailable, status);
        } catch (SocketTimeoutException e) {
            return new ConnectionProbe(ConnectionProbe.SdConfig.unreachable, ERROR_TIMEOUT);
        } catch (UnknownHostException e) {
            return new ConnectionProbe(ConnectionProbe.SdConfig.unreachable, ERROR_UNKNOWN_HOST);
        } catch (IOException e) {
            return new ConnectionProbe(ConnectionProbe.SdConfig.unreachable, ERROR_SOCKET);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    public static SdReason mapLimitToReason(int limit) {
        return limit == ERROR_TIMEOUT
                ? SdReason.SD_NOT_AVAILABLE_CONNECTION_TIMEOUT : SdReason.SD_NOT_AVAILABLE_REASON_UNKNOWN;
    }

    /**
     * Opens a sponsored-data session with the gateway for the app's key and user.
     */
    public static AuthTask createSession(Context context, String host, String user, String token, boolean secure)
            throws IOException {
        JSONObject request = new JSONObject();
        try {
            request.put("token", token);
            request.put("user", user != null ? user : userId);
            request.put("package", context.getPackageName());
            request.put("secure", secure || AuthTask.secure);
        } catch (JSONException e) {
            throw new IOException(e);
        }
        String base = host != null && !host.isEmpty() ? host : AuthTask.host;
        String url = UrlResolver.resolveUrl(base.isEmpty() ? Endpoints.FIRST.getUrl() : base, Endpoints.FIRST, 0);
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(getSequence() * 1000);
            connection.setReadTimeout(getSequence() * 1000);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(request.toString().getBytes(StandardCharsets.UTF_8));
            }
            JSONObject response;
            try (InputStream in = connection.getInputStream(); Scanner body = new Scanner(in, "UTF-8")) {
                response = new JSONObject(body.useDelimiter("\\A").hasNext() ? body.next() : "{}");
            }
            AuthTask opened = new AuthTask(response.optInt("result", SdState.SD_NOT_AVAILABLE.getStatusCode()),
                    response.optInt("state", SdReason.SD_NOT_AVAILABLE_REASON_UNKNOWN.getStatusCode()));
            sessionId = response.optString("session", "");
            if (response.has("time")) {
                serverTimeAtStart = response.getLong("time");
            }
            connected2 = opened.resultCode == SdState.SD_AVAILABLE.getStatusCode();
            session = opened;
            return opened;
        } catch (JSONException e) {
            throw new IOException(e);
        } finally {
            connection.disconnect();
        }
    }

    /** Roaming started: the session stops. */
    public static void resetSession() {
        connected2 = false;
        postResult(new SmiResult());
    }

    /** Roaming ended: the state is checked again. */
    public static void refreshSession() {
        SmiController.getInstance().requestReset();
    }

    /** Delivers a state to the app on the main thread. */
    public static void postResult(SmiResult result) {
        new Handler(Looper.getMainLooper()).post(new SmiResultSender(result));
    }

    /** Keeps the state and hands it to the app's listener. */
    public static void reportResult(Context context, SmiResult result, Exception error) {
        if (error != null) {
            Log.i(logTag, error.toString());
        }
        SmiManager.getInstance().setSdState(result.getSdState());
        if (context instanceof SdStateChangeListener) {
            ((SdStateChangeListener) context).onChange(result);
        }
    }
}
