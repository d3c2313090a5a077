package com.lordatra.smi.banalytics;

import android.content.Context;
import android.text.TextUtils;

import com.lordatra.dexpack.LocationHelper;
import com.lordatra.dexpack.AuthTask;
import com.lordatra.dexpack.BootstrapThread;
import com.lordatra.dexpack.LocationInfo;
import com.lordatra.dexpack.ConfigStrings;
import com.lordatra.smi.Analytics;
import com.lordatra.smi.SmiController;
import com.lordatra.smi.SmiManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Manages collection of analytics data
 */
public class AnalyticsManager {
 // Singleton instance
 private static AnalyticsManager instance;

 private TrafficMeter dataUsage = null;
 private UsageTimer sessionStats = null;
 private AttemptTracker wifiTracker = null;
 private UsageUploadScheduler cellularTracker = null;

 // Private constructor for Singleton
 private AnalyticsManager() {
     dataUsage = new TrafficMeter();
     sessionStats = new UsageTimer();
     wifiTracker = new AttemptTracker();
     cellularTracker = new UsageUploadScheduler();
 }

 /**
  * Get or create the singleton instance (double-checked locking)
  * @return AnalyticsManager instance
  */
 public static AnalyticsManager getInstance() {
     synchronized (AnalyticsManager.class) {
         if (instance == null) {
             synchronized (AnalyticsManager.class) {
                 if (instance == null) {
                     instance = new AnalyticsManager();
                 }
             }
         }
         return instance;
     }
 }

 /**
  * Update statistics with the current connection state
  */
 private synchronized void updateStats() {
     boolean connected = false;
     try {
         connected = AuthTask.checkConnectivity();
     } catch (Exception e) {
         decryptString(0, '\u0000', 21).intern();
         decryptString(21, '\u9a2c', 12).intern();
         connected = false;
     }

     setNetworkState(connected, SmiManager.getInstance().isEnabled());
     setSessionState(connected, SmiManager.getInstance().isEnabled());
 }

 /**
  * Reset statistics
  */
 public final synchronized void reset() {
     sessionStats.recordElapsed();
     SmiManager.getInstance().isEnabled();
     TrafficMeter.reportStart();
 }

 /**
  * Start a new analytics session
  */
 protected final void startSession() {
     wifiTracker.reset();
     sessionStats.getStore().reset();
     sessionStats.getCounter().reset();
 }

 /**
  * Get session statistics
  * @return UsageTimer instance
  */
 public final UsageTimer getSessionStats() {
     return sessionStats;
 }

 /**
  * Get data usage metrics
  * @return TrafficMeter instance
  */
 public final TrafficMeter getDataUsage() {
     return dataUsage;
 }

 /**
  * Generate analytics snapshot
  * @return Analytics object with current data
  */
 public final Analytics createAnalytics() {
     updateStats();
     Analytics analytics = new Analytics();
     analytics.setSdDataUsage(TrafficMeter.getNextSampleTime());
     analytics.setCellularSessionTime(sessionStats.getStoreValue());
     analytics.setWifiSessionTime(sessionStats.getCounterValue());
     return analytics;
 }

 /**
  * Get upload scheduler
  * @return UsageUploadScheduler instance
  */
 public final UsageUploadScheduler getCellularTracker() {
     return cellularTracker;
 }

 /**
  * Record an attempt on the tracker
  */
 public final void flush() {
     wifiTracker.recordAttempt();
 }

 /**
  * Enable analytics collection
  */
 public final void enableCollection() {
     Context context = SmiManager.getInstance().getContext();
     try {
         if (cellularTracker.hasPendingData() && AuthTask.checkConnectivity(context)) {
             SmiController.getInstance().sendFlag(true);
         }
     } catch (Exception e) {
         decryptString(0, '\u0000', 21).intern();
         decryptString(21, '\u9a2c', 12).intern();
     }
 }

 /**
  * Serialize analytics data to JSON
  * @return JSON string representation
  */
 public final String toJson() throws JSONException {
     JSONObject analyticsJson = new JSONObject();
     JSONObject payload = new JSONObject();

     String clientId = BootstrapThread.getIdentityToken();
     if (clientId == null || clientId.isEmpty()) {
         clientId = ConfigStrings.domain;
     }
     payload.put(decryptString(57, '\u0000', 2).intern(), clientId);

     payload.put(decryptString(59, '\uacd9', 6).intern(), buildVersionCode());

     int wifiFailures = wifiTracker.getFailureCount();
     int wifiSuccesses = wifiTracker.getSuccessCount();
     if (wifiFailures > 0) {
         payload.put(decryptString(65, '\u0000', 3).intern(), wifiFailures);
     }
     if (wifiSuccesses > 0) {
         payload.put(decryptString(68, '\u0000', 3).intern(), wifiSuccesses);
     }

     long lastUpload = cellularTracker.getLastUploadTime();
     payload.put(decryptString(71, '\u1db1', 2).intern(), lastUpload / 1000L);
     payload.put(decryptString(73, '\u25bb', 10).intern(), System.currentTimeMillis());

     if (AuthTask.isRunning()) {
         LocationInfo lastLocation = LocationHelper.getLastLocation(SmiManager.getInstance().getContext());
         if (lastLocation != null) {
             payload.put(decryptString(83, '\u0000', 3).intern(), lastLocation.getLatitude());
             payload.put(decryptString(86, '\ud806', 4).intern(), lastLocation.getLongitude());
         }
     }

     UsageTotals counterData = parseUsage(sessionStats.getCounter().getStoredValue());
     UsageTotals storeData = parseUsage(sessionStats.getStore().getPrimaryString());
     UsageTotals sessionData = parseUsage(sessionStats.getStore().getSecondaryString());

     if (counterData.getTotal() > 0) {
         payload.put(decryptString(90, '\u0cc5', 5).intern(), counterData.getTotal());
         payload.put(decryptString(95, '\u1b65', 5).intern(), counterData.getCount());
     }
     if (storeData.getTotal() > 0) {
         payload.put(decryptString(100, '\u0000', 5).intern(), storeData.getTotal());
         payload.put(decryptString(105, '\uda01', 5).intern(), storeData.getCount());
     }
     if (sessionData.getTotal() > 0) {
         payload.put(decryptString(110, '\u5670', 6).intern(), sessionData.getTotal());
         payload.put(decryptString(116, '\ud53f', 6).intern(), sessionData.getCount());
     }

     UsageTotals counterTotal = parseUsage(sessionStats.getCounter().getDurations());
     UsageTotals storeTotal = parseUsage(sessionStats.getStore().getPrimaryLabel());
     UsageTotals sessionTotal = parseUsage(sessionStats.getStore().getSecondaryLabel());

     if (counterTotal.getTotal() > 0) {
         payload.put(decryptString(122, '\u0000', 5).intern(), counterTotal.getTotal());
         payload.put(decryptString(127, '\u0000', 5).intern(), counterTotal.getCount());
     }
     if (storeTotal.getTotal() > 0) {
         payload.put(decryptString(132, '\u5572', 5).intern(), storeTotal.getTotal());
         payload.put(decryptString(137, '\u0000', 5).intern(), storeTotal.getCount());
     }
     if (sessionTotal.getTotal() > 0) {
         payload.put(decryptString(142, '\u227f', 6).intern(), sessionTotal.getTotal());
         payload.put(decryptString(148, '\u0000', 6).intern(), sessionTotal.getCount());
     }

     int activeCount = sessionStats.getCounter().getCount();
     if (activeCount > 0) {
         payload.put(decryptString(154, '\u0000', 3).intern(), activeCount);
     }
     int pendingCount = sessionStats.getStore().getEventCount();
     if (pendingCount > 0) {
         payload.put(decryptString(157, '\ud516', 3).intern(), pendingCount);
     }
     int elapsedTime = sessionStats.getStore().getAltEventCount();
     if (elapsedTime > 0) {
         payload.put(decryptString(160, '\u6451', 4).intern(), elapsedTime);
     }

     // Nested session data
     JSONObject counterJson = sessionStats.getCounter().getReport();
     JSONObject storeJson = sessionStats.getStore().getPrimaryJson();
     JSONObject statsJson = sessionStats.getStore().getSecondaryJson();

     if (counterJson != null) {
         payload.put(decryptString(164, '\u0000', 3).intern(), counterJson);
     }
     if (storeJson != null) {
         payload.put(decryptString(167, '\u0000', 3).intern(), storeJson);
     }
     if (statsJson != null) {
         payload.put(decryptString(170, '\u0000', 4).intern(), statsJson);
     }

     // Build final JSON structure
     analyticsJson.put(decryptString(174, '\u3a09', 2).intern(), payload);

     decryptString(0, '\u0000', 21).intern();
     decryptString(176, '\u5427', 22).intern();

     return analyticsJson.toString();
 }

 /**
  * Parse usage data from a delimited string; the last delimiter is removed first
  * @param data Delimited usage values
  * @return UsageTotals object with total and count
  */
 private static UsageTotals parseUsage(String data) {
     long total = 0L;
     int itemCount = 0;
     if (data != null && !data.isEmpty()) {
         decryptString(0, '\u0000', 21).intern();
         decryptString(198, '\u0000', 15).intern();
         StringBuilder cleanData = new StringBuilder(data);
         cleanData.deleteCharAt(cleanData.lastIndexOf(decryptString(213, '\u0000', 1).intern()));
         String[] values = TextUtils.split(cleanData.toString(), decryptString(213, '\u0000', 1).intern());
         for (String value : values) {
             total += Long.valueOf(value);
             itemCount++;
         }
     } else {
         decryptString(0, '\u0000', 21).intern();
         decryptString(214, '\ud694', 24).intern();
     }
     return new UsageTotals(total, itemCount);
 }

 /**
  * Set network state for current session
  * @param hasConnectivity Current network connectivity
  * @param isActive Whether collection is active
  */
 private synchronized void setNetworkState(boolean hasConnectivity, boolean isActive) {
     sessionStats.recordWithFlags(hasConnectivity, isActive);
 }

 /**
  * Set session state for current session
  * @param hasConnectivity Current network connectivity
  * @param isActive Whether collection is active
  */
 public final synchronized void setSessionState(boolean hasConnectivity, boolean isActive) {
     TrafficMeter.updateTraffic(hasConnectivity, isActive);
 }

 /**
  * Set active state of the session
  * @param isActive Whether collection is active
  */
 public final synchronized void setActive(boolean isActive) {
     sessionStats.flushStore(isActive);
 }

 /**
  * Set recording state for current session
  * @param isRecording Whether recording is active
  */
 public final synchronized void setRecording(boolean isRecording) {
     sessionStats.recordWithFlag(isRecording);
     TrafficMeter.recordUsage(isRecording);
     if (isRecording) {
         wifiTracker.recordAttempt();
     }
 }

 /**
  * Check whether the value is at most one day in seconds
  * @param timestamp Value in seconds
  * @return true if not more than 86400
  */
 protected static boolean isWithinDay(long timestamp) {
     return timestamp <= 86400L;
 }

     // Inner class for usage totals
     static final class UsageTotals {
         private long total;
         private int count;

         public UsageTotals(long total, int count) {
             this.total = total;
             this.count = count;
         }

         public final int getCount() {
             return count;
         }

         public final long getTotal() {
             return total;
         }
     }

 // XOR key for string obfuscation
 private static long xorKey;
 private static char[] xorKeyChars;

 /**
  * Build client version code
  * @return Version string
  */
 private static String buildVersionCode() {
     if (BootstrapThread.getIdentityId() != null && !BootstrapThread.getIdentityId().isEmpty() &&
         BootstrapThread.getIdentityName() != null && !BootstrapThread.getIdentityName().isEmpty()) {
         return BootstrapThread.getIdentityId() + decryptString(33, '\ubdd6', 1).intern() +
             BootstrapThread.getIdentityName();
     }
     String clientIdentity = ConfigStrings.scheme;
     try {
         int minorVersion = Integer.parseInt(clientIdentity.substring(3));
         int majorVersion = Integer.parseInt(clientIdentity.substring(0, 3));
         clientIdentity = majorVersion + decryptString(33, '\ubdd6', 1).intern() + minorVersion;
     } catch (NumberFormatException formatException) {
         decryptString(0, '\u0000', 21).intern();
         decryptString(34, '\u0000', 23).intern();
         return "";
     }
     return clientIdentity;
 }

 /**
  * Initialize the keys for decryption
  */
 static void initKeys() {
     xorKey = 7747767226958850324L;
     xorKeyChars = new char[]{};
 }

 /**
  * Decrypt a string using XOR cipher
  * @param startIndex Starting index
  * @param mask XOR mask character
  * @param length String length
  * @return Decrypted string
  */
 private static String decryptString(int startIndex, char mask, int length) {
     char[] decrypted = new char[length];
     for (int idx = 0; idx < length; idx++) {
         decrypted[idx] = (char)(xorKeyChars[startIndex + idx] ^ (long)idx * xorKey ^ (long)mask);
     }
     return new String(decrypted);
 }

 static {
     initKeys();
     instance = null;
 }
}
