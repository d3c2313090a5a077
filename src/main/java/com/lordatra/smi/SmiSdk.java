package com.lordatra.smi;

/** TEMPORARY (knot only): replaced by issue 7's class. */
public class SmiSdk {
    public static void initSponsoredData(String key, android.content.Context context, String a, int b, boolean c) { }
    public static void updateUserId(String id) { }
}
