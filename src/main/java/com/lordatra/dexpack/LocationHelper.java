package com.lordatra.dexpack;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

public final class LocationHelper {
    private static long xorSeed;
    private static char[] cipherChars;
    private static boolean gpsEnabled = false;
    private static boolean networkEnabled = false;

    static {
        initCipher();
        // decoded value is not used
        decodeString(238, 6, '\u8209').intern();
    }

    @SuppressLint("MissingPermission")
    public static LocationInfo getLastLocation(Context context)
    {
        if (context == null) return null;

        LocationManager locationManager;
        try {
            locationManager = (LocationManager)context.getSystemService(decodeString(0, 8, '\ub346').intern());
        } catch (Exception e) {
            decodeString(8, 41, '\0').intern();
            return null;
        }
        try {
            gpsEnabled = locationManager.isProviderEnabled(decodeString(49, 3, '\u7c91').intern());
        } catch (Exception e) {
            decodeString(52, 30, '\u09c4').intern();
        }
        try {
            networkEnabled = locationManager.isProviderEnabled(decodeString(82, 7, '\0').intern());
        } catch (Exception e) {
            decodeString(89, 36, '\u8acb').intern();

            if (!gpsEnabled && !networkEnabled) {
                return null;
            }
        }
        Location gpsLoc = null;
        if (gpsEnabled) {
            try {
                gpsLoc = locationManager.getLastKnownLocation(decodeString(49, 3, '\u7c91').intern());
            } catch (Exception e) {
                decodeString(125, 29, '\ue2ed').intern();
            }
        }
        Location netLoc = null;
        if (networkEnabled) {
            try {
                netLoc = locationManager.getLastKnownLocation(decodeString(82, 7, '\0').intern());
            } catch (Exception e) {
                decodeString(154, 33, '\ua7da').intern();
            }
        }

        Location loc = null;

        if (gpsLoc != null && netLoc != null) {
            loc = (gpsLoc.getAccuracy() > netLoc.getAccuracy()) ? netLoc : gpsLoc;
        }
        else if (gpsLoc != null) {
            loc = gpsLoc;
        }
        else {
            loc = netLoc;
        }

        if (loc == null) {
            decodeString(204, 34, '\ua362').intern();
            return null;
        }

        try {
            LocationInfo locInfo = LocationInfo.create();
            locInfo.setLatitude(loc.getLatitude());
            locInfo.setLongitude(loc.getLongitude());
            return locInfo;
        } catch (Exception e) {
            decodeString(187, 17, '\udad2').intern();
            return null;
        }
    }

    // XOR-decodes a slice of the encoded character table
    private static String decodeString(int offset, int len, char key) {
        char[] chars = new char[len];
        int i = 0;
        while (i < len) {
            chars[i] = (char)(cipherChars[offset + i] ^ xorSeed * (long)i ^ key);
            i++;
        }

        return new String(chars);
    }

    // loads the key and the encoded character table
    static void initCipher() {
        xorSeed = 4719024169933129980L;
        cipherChars = new char[] {};
    }
}
