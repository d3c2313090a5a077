package com.lordatra.dexpack;

import android.content.Context;

import com.lordatra.smi.SmiController;

/**
 * Brings the SDK up in the background: syncs the config when it is due, registers the device with the
 * event service, then checks the sponsored-data state. Holds what the config sync set.
 */
public final class BootstrapThread extends Thread {
    public static volatile ConfigHolder settings = null;
    public static volatile ConfigParser identity = null;
    public static volatile ConnectionInfo deviceInfo = null;
    public static volatile String deviceId = "";
    // 1 once the config sync or the device registration succeeded, 0 after a failure
    public static volatile int state = 0;

    private static volatile String logText = "";
    private static volatile boolean roaming = false;
    private static volatile boolean enabled = false;

    private final Context context;

    BootstrapThread(Context context) {
        this.context = context;
    }

    @Override
    public final void run() {
        if (ConfigSyncThread.isActive() && System.currentTimeMillis() >= ConfigSyncThread.getNextSyncTime()) {
            new ConfigSyncThread(context).run();
        }
        new EventUploader(Endpoints.SECOND.getUrl(), context).run();
        AuthTask.enabled = state == 1;
        SmiController.getInstance().requestReset();
    }

    /** Forgets the config the last sync stored. */
    public static void clearCachedData() {
        settings = null;
        identity = null;
        deviceInfo = null;
    }

    /** Starts the next sync from scratch. */
    public static void resetState() {
        state = 0;
        ConfigSyncThread.resetSyncState();
    }

    /** The network's country code from the config. */
    public static String getIdentityId() {
        return identity != null ? identity.getFieldOne() : null;
    }

    /** The network's code from the config. */
    public static String getIdentityName() {
        return identity != null ? identity.getFieldTwo() : null;
    }

    /** The client id from the config. */
    public static String getIdentityToken() {
        return identity != null ? identity.getFieldThree() : null;
    }

    public static String getLogText() {
        return logText;
    }

    public static void setLogText(String text) {
        logText = text;
    }

    /** Whether the device is roaming. */
    public static boolean isRunning() {
        return roaming;
    }

    public static void setRunning(boolean roaming) {
        BootstrapThread.roaming = roaming;
    }

    /** Whether sponsored data may stay on while roaming. */
    public static boolean isEnabled() {
        return enabled;
    }
}
