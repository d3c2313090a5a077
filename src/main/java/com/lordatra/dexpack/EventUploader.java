package com.lordatra.dexpack;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import com.lordatra.smi.banalytics.AnalyticsManager2;

public final class EventUploader extends Thread {
    private static int counter = 1;
    private static String sessionToken;
    private static int stateCounter;
    private static char[] keyChars;
    private static long seedKey;

    private final Context context;
    private String endpointUrl;
    private int statusCode = -2;

    static {
        initConstants();
        sessionToken = "";
        int counter2 = 45 + counter;
        stateCounter = counter2 % 128;
        if (counter2 % 2 != 0) {
            throw null;
        }
    }

    public EventUploader(String str, Context context2) {
        this.endpointUrl = new String(str);
        if (BootstrapThread.settings != null) {
            if (BootstrapThread.settings.getEndpointConfig().isEnabled()) {
                this.endpointUrl = BootstrapThread.settings.getEndpointConfig().getUrl();
            } else {
                this.endpointUrl = ConfigHolder.resolveUrl(str);
            }
        }
        this.context = context2;
    }

    protected synchronized static void setSessionToken(String sessionToken) {
        int counter2 = stateCounter + 29;
        counter = counter2 % 128;
        int i = counter2 % 2;
        EventUploader.sessionToken = sessionToken;
        int counter3 = counter + 119;
        stateCounter = counter3 % 128;
        if (!(counter3 % 2 != 0)) {
            return;
        }
        throw null;
    }

    public synchronized static String getSessionToken() {
        int counter2 = counter + 21;
        stateCounter = counter2 % 128;
        int i = counter2 % 2;
        String str = EventUploader.sessionToken;
        int counter3 = stateCounter + 117;
        counter = counter3 % 128;
        if (counter3 % 2 != 0) {
            return str;
        }
        int i2 = 55 / 0;
        return str;
    }

    @Override
    public final void run() {
        JSONObject jSONObject;
        int counter2 = stateCounter + 27;
        counter = counter2 % 128;
        int i = counter2 % 2;
        String intern = decodeString(0, 17, '\0').intern();
        long currentTimeMillis = System.currentTimeMillis();
        Log.i(intern, decodeString(17, 12, '\0').intern());
        try {
            ConfigHolder.ConnectionType connectionType = ConfigHolder.ConnectionType.DEFAULT;
            boolean z = false;
            int i4 = 0;
            ConfigHolder settings = BootstrapThread.settings;
            if (settings != null) {
                z = settings.isEnabled();
                BootstrapThread.settings.refresh();
                String url = BootstrapThread.settings.getEndpointConfig().getUrl();
                if (BootstrapThread.settings.getEndpointConfig().isEnabled() && url != null) {
                    int counter3 = counter + 33;
                    stateCounter = counter3 % 128;
                    int i7 = counter3 % 2;
                    if (!url.isEmpty()) {
                        int counter4 = counter + 13;
                        stateCounter = counter4 % 128;
                        if (counter4 % 2 == 0) {
                            i4 = 1;
                        }
                    }
                }
            }
            JSONObject jSONObject2 = new JSONObject();
            jSONObject2.put(decodeString(29, 4, '\u73b0').intern(), Build.MANUFACTURER);
            jSONObject2.put(decodeString(33, 5, '\0').intern(), Build.MODEL);
            jSONObject2.put(decodeString(38, 2, '\0').intern(), System.currentTimeMillis());
            jSONObject2.put(decodeString(40, 6, '\0').intern(), BootstrapThread.getLogText());
            jSONObject2.put(decodeString(46, 3, '\uc8f8').intern(), BootstrapThread.deviceId);
            jSONObject2.put(decodeString(49, 5, '\u2583').intern(), this.context.getPackageName());
            decodeString(54, 9, '\udf4a').intern();
            decodeString(63, 14, '\uc9b3').intern();

            if ((i4 != 0)) {
                jSONObject = HttpClientHelper.getJson(this.context, endpointUrl, z);
            } else {
                jSONObject = HttpClientHelper.postJson(context, endpointUrl, jSONObject2.toString(), z, Endpoints.DEFAULT);
                int counter5 = counter + 99;
                stateCounter = counter5 % 128;
                int i9 = counter5 % 2;
            }
        } catch (Exception e8) {
            ErrorReporter.report(ErrorReporter.resolve(ErrorReporter.EventKind.UPLOAD), ErrorReporter.resolve(ErrorReporter.LogCategory.ERROR), e8.getMessage() != null ? e8.getMessage() : e8.getClass().getSimpleName(), -1);
            decodeString(138, 18, '\u6dce').intern();
            // the request never completed, so no response time is recorded
            return;
        }

        long j = System.currentTimeMillis();
        try {
            decodeString(77, 14, '\u83ba').intern();

            if (HttpClientHelper.getLastStatusCode() == 200) {
                Log.i(intern, decodeString(91, 14, '\0').intern());
                BootstrapThread.state = 1;
                try {
                    if (jSONObject.has(decodeString(156, 4, '\0').intern())) {
                        sessionToken = jSONObject.getString(decodeString(156, 4, '\0').intern());
                        decodeString(0, 17, '\0').intern();
                        decodeString(160, 20, '\uf472').intern();
                    }
                } catch (Exception e2) {
                    if (!(e2.getMessage() == null)) {
                        decodeString(0, 17, '\0').intern();
                    }
                    ErrorReporter.report(ErrorReporter.resolve(ErrorReporter.EventKind.UPLOAD), ErrorReporter.resolve(ErrorReporter.LogCategory.ERROR), !(e2.getMessage() != null) ? e2.getClass().getSimpleName() : e2.getMessage(), -1);
                }
                try {
                    Cipher2 instance = Cipher2.getInstance();
                    String token = sessionToken;
                    boolean store = token != null;
                    if (!store) {
                        int counter6 = stateCounter + 79;
                        counter = counter6 % 128;
                        int i9 = counter6 % 2;
                        store = !token.isEmpty();
                    }
                    if (store) {
                        SharedPrefsStore.putString(decodeString(156, 4, '\0').intern(), instance.encrypt(sessionToken));
                    }
                } catch (Exception e3) {
                    decodeString(0, 17, '\0').intern();
                    e3.getMessage();
                }

                if (SharedPrefsStore.contains(decodeString(180, 9, '\0').intern())) {
                    SharedPrefsStore.remove(decodeString(180, 9, '\0').intern());
                }
                if (SharedPrefsStore.contains(decodeString(189, 15, '\u2a34').intern())) {
                    SharedPrefsStore.remove(decodeString(189, 15, '\u2a34').intern());
                }
                Log.i(decodeString(0, 17, '\0').intern(), decodeString(204, 12, '\u4db9').intern());
                ErrorReporter.report(ErrorReporter.resolve(ErrorReporter.EventKind.UPLOAD), ErrorReporter.resolve(ErrorReporter.LogCategory.INFO), decodeString(105, 7, '\ud6f7').intern(), -1);

                Log.i(intern, decodeString(112, 15, '\u6dba').intern());

            } else {
                Log.i(intern, decodeString(127, 11, '\0').intern());
                String str3 = null;
                BootstrapThread.state = 0;
                try {
                    if (jSONObject.has(decodeString(216, 4, '\0').intern())) {
                        this.statusCode = jSONObject.getInt(decodeString(216, 4, '\0').intern());
                        String str4 = decodeString(0, 17, '\0').intern();
                        StringBuilder sb = new StringBuilder();
                        sb.append(decodeString(220, 12, '\u582e').intern());
                        sb.append(this.statusCode);
                        Log.i(str4, sb.toString());
                    } else if (200 != HttpClientHelper.getLastStatusCode()) {
                        this.statusCode = HttpClientHelper.getLastStatusCode();
                    }
                    if (jSONObject.has(decodeString(232, 13, '\0').intern())) {
                        int counter7 = stateCounter + 63;
                        counter = counter7 % 128;
                        str3 = jSONObject.getString(counter7 % 2 == 0
                                ? decodeString(10393, 69, '\0').intern()
                                : decodeString(232, 13, '\0').intern());
                    }
                } catch (JSONException e6) {
                    JSONException jSONException = e6;
                    if (jSONException.getMessage() != null) {
                        decodeString(0, 17, '\0').intern();
                    }
                }
                int lastStatusCode = HttpClientHelper.getLastStatusCode();
                if (lastStatusCode != 200) {
                    Map hashMap = new HashMap();
                    hashMap.put(decodeString(180, 9, '\0').intern(), Integer.valueOf(lastStatusCode));
                    if (-2 != this.statusCode) {
                        hashMap.put(decodeString(189, 15, '\u2a34').intern(), Integer.valueOf(this.statusCode));
                    }
                    if (str3 != null) {
                        hashMap.put(decodeString(232, 13, '\0').intern(), str3);
                    }
                    SharedPrefsStore.putInts(hashMap);
                    SharedPrefsStore.remove(decodeString(156, 4, '\0').intern());
                }
                ErrorReporter.report(ErrorReporter.resolve(ErrorReporter.EventKind.UPLOAD), ErrorReporter.resolve(ErrorReporter.LogCategory.SUCCESS), jSONObject.toString(), HttpClientHelper.getLastStatusCode());
            }
        } catch (Exception e7) {
            Exception exc2 = e7;
            ErrorReporter.report(ErrorReporter.resolve(ErrorReporter.EventKind.UPLOAD), ErrorReporter.resolve(ErrorReporter.LogCategory.ERROR), exc2.getMessage() != null ? exc2.getMessage() : exc2.getClass().getSimpleName(), -1);
            decodeString(138, 18, '\u6dce').intern();
        }
        long j2 = j - currentTimeMillis;
        if (j2 > 0) {
            AnalyticsManager2.getInstance().recordDuration(j2);
        }
    }

    private static String decodeString(int offset, int length, char key) {
        char[] cArr = new char[length];
        int i = 0;
        int i2 = stateCounter + 11;
        counter = i2 % 128;
        int i3 = i2 % 2;
        while (i < length) {
            int i4 = stateCounter + 13;
            counter = i4 % 128;
            if (i4 % 2 != 0) {
                cArr[i] = (char) (int) (keyChars[offset + i] ^ i * seedKey ^ key);
                i++;
                continue;
            }
            cArr[i] = (char) (int) ((keyChars[offset << i] & i + seedKey) + key);
            i += 25;
        }
        return new String(cArr);
    }

    static void initConstants() {
        seedKey = 4163092275846732060L;
        keyChars = new char[]{};
    }
}
