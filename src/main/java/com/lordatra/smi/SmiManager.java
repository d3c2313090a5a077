package com.lordatra.smi;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.lordatra.dexpack.AuthTask;
import com.lordatra.dexpack.ConnectivityReceiver;
import com.lordatra.dexpack.SessionKeyHolder;
import com.lordatra.smi.banalytics.AnalyticsManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * Holds the SDK's context and state: whether the app is in the foreground (enabled, active),
 * the last sponsored-data state, and the key the service was started with.
 */
public final class SmiManager {
    private static SmiManager instance;
    private static String storedSecret = "";

    private Context context;
    private volatile boolean enabled = false;
    private volatile SdState sdState = SdState.SD_NOT_AVAILABLE;
    public volatile boolean active = false;
    public boolean debugEnabled = false;

    private SmiManager() {
    }

    public static synchronized SmiManager getInstance() {
        if (instance == null) {
            instance = new SmiManager();
        }
        return instance;
    }

    public final Context getContext() {
        return context;
    }

    final void setContext(Context context) {
        this.context = context;
    }

    public final boolean isEnabled() {
        return enabled;
    }

    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public final boolean isActive() {
        return active;
    }

    public final SdState getSdState() {
        return sdState;
    }

    public final void setSdState(SdState state) {
        this.sdState = state;
    }

    /**
     * Hands the foreground state of the app (set in {@link #active}) on to the usage analytics.
     */
    public final void handleStartup(Activity activity) {
        AnalyticsManager.getInstance().setActive(active);
    }

    /**
     * The SDK key the service was started with; it signs the SDK's requests.
     */
    public static String getStoredSecret() {
        return storedSecret;
    }

    public static void logWarning(String message) {
        Log.w(AuthTask.logTag, message);
    }

    /**
     * Logs the host app's package and version.
     */
    public static void showVersion() {
        Context context = getInstance().context;
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            Log.i(AuthTask.logTag, context.getPackageName() + " " + info.versionName);
        } catch (Exception e) {
            Log.i(AuthTask.logTag, context.getPackageName());
        }
    }

    /**
     * The SDK's state for a status report.
     */
    public static JSONObject buildReportJson() {
        SmiManager manager = getInstance();
        JSONObject report = new JSONObject();
        try {
            report.put("state", manager.sdState.name());
            report.put("enabled", manager.enabled);
            report.put("active", manager.active);
            report.put("connected", AuthTask.connected2);
        } catch (JSONException e) {
            // the values above are never invalid
        }
        return report;
    }

    /**
     * Starts the service once the SDK's cipher is ready: keeps the key and the hosts, and registers the
     * lifecycle tracker and the connectivity receiver.
     */
    public static void startService(String token, String host, int sdMode, boolean secure,
                                    List<String> hosts, List<String> secondaryHosts) {
        storedSecret = token;
        AuthTask.setHosts(host, sdMode, secure, hosts, secondaryHosts);
        final Context context = getInstance().context;
        // the tracker's handlers belong to the main thread
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ((Application) context.getApplicationContext())
                        .registerActivityLifecycleCallbacks(new ActivityLifecycleTracker());
                ConnectivityReceiver.setListener(new SessionKeyHolder());
                context.getApplicationContext().registerReceiver(new ConnectivityReceiver(),
                        new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            }
        });
    }
}
