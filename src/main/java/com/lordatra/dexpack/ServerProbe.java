package com.lordatra.dexpack;

import android.content.Context;
import android.os.Build;

import com.lordatra.smi.SmiManager;

import java.io.BufferedWriter;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;

import org.json.JSONObject;

public class ServerProbe {

    private static char[] encodedChars;
    private static long decodeKey;

    private int intervalMinutes = 60;
    private long nextCheckTime = 0;
    private boolean online = false;
    private boolean enabled = false;
    private boolean paused = false;
    private boolean refreshPending = false;

    private static ServerProbe instance = null;

    static {
        initDecoder();
    }

    private ServerProbe() {
    }

    public static synchronized ServerProbe getInstance() {
        if (instance == null) {
            synchronized (ServerProbe.class) {
                if (instance == null) {
                    instance = new ServerProbe();
                }
            }
        }
        return instance;
    }

    private boolean updateOnlineState() {
        if (SmiManager.getInstance().isEnabled() && isWithinInterval()) {
            this.online = !probeServer();
            this.nextCheckTime = System.currentTimeMillis() + this.intervalMinutes * 60000;
        }
        return this.online;
    }

    private boolean isWithinInterval() {
        if (this.refreshPending) {
            this.refreshPending = false;
            return true;
        }
        if (System.currentTimeMillis() > this.nextCheckTime) {
            return true;
        }
        return false;
    }

    protected final void setEnabled(final boolean enable) {
        this.enabled = enable;
    }

    public final boolean isEnabled() {
        return this.enabled;
    }

    public final void requestRefresh() {
        this.refreshPending = true;
    }

    protected final void setPaused(boolean paused) {
        this.paused = paused;
    }

    protected final void setIntervalMinutes(final int intervalMinutes) {
        this.intervalMinutes = intervalMinutes;
    }

    protected final boolean shouldProbe() {
        if (this.paused) {
            return false;
        }
        if (!this.enabled || this.updateOnlineState()) {
            return false;
        }
        return true;
    }

    private static boolean probeServer() {
        HttpURLConnection conn = null;
        OutputStreamWriter insRp = null;
        BufferedWriter obsRp = null;
        int respCode;

        try {
            final URL url = new URL(decode(52, 180, '\0').intern());
            conn = (HttpURLConnection) url.openConnection(Proxy.NO_PROXY);
            conn.setReadTimeout(3000);
            conn.setConnectTimeout(3000);
            conn.setInstanceFollowRedirects(false);
            conn.setRequestMethod(decode(4, 232, '\0').intern());
            conn.setRequestProperty(decode(13, 236, '\ua534').intern(), SmiManager.getInstance().getStoredSecret());
            conn.setRequestProperty(decode(19, 249, '\0').intern(), HashUtil.getTimeToken());
            conn.setRequestProperty(decode(9, 268, '\0').intern(), ConfigStrings.Tokens.combined + Build.VERSION.RELEASE);
            conn.setRequestProperty(decode(12, 277, '\0').intern(), decode(16, 289, '\ued8e').intern());

            final Context context = SmiManager.getInstance().getContext();
            ConfigSyncThread syncThread = new ConfigSyncThread(context);
            JSONObject obj = syncThread.buildDeviceInfo();
            OutputStream out = conn.getOutputStream();
            insRp = new OutputStreamWriter(out);
            obsRp = new BufferedWriter(insRp);
            obsRp.write(obj.toString());
            obsRp.flush();
            respCode = conn.getResponseCode();

        } catch (Exception e) {
            return false;
        } finally {
            try {
                if (obsRp != null)
                    obsRp.close();
                if (insRp != null)
                    insRp.close();
                if (conn != null)
                    conn.disconnect();
            } catch (Exception ex) {
                // closing failures do not change the probe result
            }
        }

        // a redirect answer counts as a failed probe
        return respCode != 301 && respCode != 302;
    }

    // Decodes an entry of the obfuscated string table.
    private static String decode(int length, int offset, char mask) {
        char[] chars = new char[length];
        for (int i = 0; i < length; i++) {
            chars[i] = (char) (int) (encodedChars[offset + i] ^ i * decodeKey ^ mask);
        }
        return new String(chars);
    }

    static void initDecoder() {
        decodeKey = 7397909648007433838L;
        encodedChars = new char[]{};
    }

}
