package com.lordatra.dexpack;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.lordatra.smi.SmiManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Builds a URL-encoded application information string.
 */
public final class AppInfoEncoder {

    private boolean trackingEnabled;
    private ConfigHolder.ConnectionType connectionType;
    private String info;
    private static long decodeKey = 6359360392054571769L;
    private static int decodeIndex = 0;
    private static char[] decodeChars = new char[]{};
    private static int lastDecodeIndex = 1;

    /**
     * Creates an App Info Encoder.
     *
     * @param trackingEnabled flag returned by {@link #isEnabled()}
     * @param baseInfo base string the encoded information is appended to
     * @param connectionType type selecting the device id section of the information
     */
    public AppInfoEncoder(boolean trackingEnabled, String baseInfo,
                          ConfigHolder.ConnectionType connectionType) {
        super();
        this.trackingEnabled = trackingEnabled;
        this.connectionType = connectionType;
        this.info = buildInfo(baseInfo);
    }

    /**
     * Builds the application information string.
     *
     * @param baseInfo base string the encoded information is appended to
     * @return the base string followed by the encoded information, or an empty string for an empty base
     */
    private String buildInfo(String baseInfo) {
        String separator = decodeStringStatic(34, 1, '\u3283').intern();
        String encoded = "";
        if ((baseInfo != null ? 0 : 1) != 0 || baseInfo.isEmpty()) {
            return "";
        }
        try {

            Context context = SmiManager.getInstance().getContext();
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            String version;
            if (pi != null) {
                lastDecodeIndex = (decodeIndex + 87) % 128;
                version = pi.versionName;
            } else {
                version = "";
            }
            StringBuilder sb = new StringBuilder()
                    .append(decodeStringStatic(21, 13, '\u0000').intern())
                    .append(separator);
            SmiManager.getInstance();
            sb
                    .append(SmiManager.getStoredSecret())
                    .append(decodeStringStatic(11, 1, '\ud96c').intern())
                    .append(decodeStringStatic(35, 9, '\u0000').intern())
                    .append(separator)
                    .append(ConfigStrings.Tokens.combined).append(Build.VERSION.RELEASE)
                    .append(decodeStringStatic(11, 1, '\ud96c').intern())
                    .append(decodeStringStatic(44, 9, '\u0000').intern())
                    .append(separator)
                    .append(version)
                    .append(decodeStringStatic(11, 1, '\ud96c').intern());
            String connectionTypeStr;
            if (connectionType == ConfigHolder.ConnectionType.SINGLE) {
                connectionTypeStr = decodeStringStatic(0, 11, '\udedf').intern()
                        + BootstrapThread.deviceId
                        + decodeStringStatic(11, 1, '\ud96c').intern();
                lastDecodeIndex = (decodeIndex + 53) % 128;
            } else if (connectionType == ConfigHolder.ConnectionType.DUAL) {
                connectionTypeStr = decodeStringStatic(0, 11, '\udedf').intern()
                        + BootstrapThread.deviceId
                        + decodeStringStatic(12, 5, '\u73dd').intern()
                        + BootstrapThread.deviceId
                        + decodeStringStatic(11, 1, '\ud96c').intern();
            } else {
                connectionTypeStr = decodeStringStatic(17, 4, '\u0000').intern()
                        + BootstrapThread.deviceId
                        + decodeStringStatic(11, 1, '\ud96c').intern();
            }
            sb.append(connectionTypeStr)
                    .append(decodeStringStatic(53, 6, '\u2d40').intern())
                    .append(separator)
                    .append(SmiManager.getInstance().getContext().getPackageName())
                    .append(decodeStringStatic(11, 1, '\ud96c').intern())
                    .append(decodeStringStatic(59, 15, '\u628a').intern())
                    .append(separator)
                    .append(decodeStringStatic(74, 17, '\u0000').intern());
            encoded = URLEncoder.encode(sb.toString(), decodeStringStatic(91, 5, '\u94f9').intern());
            decodeIndex = (lastDecodeIndex + 33) % 128;

        } catch (PackageManager.NameNotFoundException e) {
            Log.i(decodeStringStatic(96, 20, '\u0000').intern(),
            decodeStringStatic(116, 52, '\ua052').intern() + e);
        } catch (UnsupportedEncodingException e) {
            Log.i(decodeStringStatic(96, 20, '\u0000').intern(),
            decodeStringStatic(116, 52, '\ua052').intern() + e);
        }
        return baseInfo + encoded;
    }

    /**
     * Returns application information string.
     *
     * @return string containing application information
     */
    public final String getInfo() {
        lastDecodeIndex = (decodeIndex + 117) % 128;
        String str = info;
        decodeIndex = (lastDecodeIndex + 47) % 128;
        return str;
    }

    /**
     * Returns the flag passed to the constructor.
     *
     * @return the enabled flag
     */
    public final boolean isEnabled() {
        lastDecodeIndex = (decodeIndex + 119) % 128;
        boolean enabled = trackingEnabled;
        decodeIndex = (lastDecodeIndex + 105) % 128;
        return enabled;
    }

    /**
     * Decodes a string from the character table.
     *
     * @param offset index of the first character in the table
     * @param length length of the resulting string
     * @param mask character mixed into every decoded character
     * @return decoded string
     */
    private static String decodeStringStatic(int offset, int length, char mask) {
        int i = decodeIndex;
        lastDecodeIndex = (i + 117) % 128;
        char[] result = new char[length];
        int j = 0;
        while (j < length) {
            int i2 = lastDecodeIndex + 81;
            decodeIndex = i2 % 128;
            if (i2 % 2 != 0) {
                result[j] = (char) ((decodeChars[offset >> j] | j % decodeKey) * mask);
                j += 49;
            } else {
                result[j] = (char) (decodeChars[offset + j] ^ (j * decodeKey) ^ mask);
                j++;
            }
        }
        String r = new String(result);
        decodeIndex = (lastDecodeIndex + 45) % 128;
        return r;
    }
}
