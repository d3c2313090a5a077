package com.lordatra.smi.banalytics;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.lordatra.dexpack.AuthTask;
import com.lordatra.dexpack.BootstrapThread;
import com.lordatra.dexpack.ConfigHolder;
import com.lordatra.dexpack.Endpoints;
import com.lordatra.dexpack.HttpClientHelper;
import com.lordatra.dexpack.SharedPrefsStore;
import com.lordatra.smi.SmiManager;

public final class UsageUploadScheduler {

    private boolean pending;
    private long lastUploadTime;
    private AlarmManager alarmManager;
    private long nextAlarmTime;
    public UsageUploadScheduler() {
        long pollTime = SystemClock.elapsedRealtime() + AuthTask.getRetryCount() * 60 * 1000;
        pending = SharedPrefsStore.contains(decodeString(50, '\ud19b', 20).intern());
        nextAlarmTime = SharedPrefsStore.getLong(decodeString(70, (char) 0, 18).intern(), pollTime);
        lastUploadTime = SharedPrefsStore.getLong(decodeString(88, '\ucd2e', 22).intern(), System.currentTimeMillis());
        scheduleAlarm();
    }

    private boolean isWithinWindow() {
    	boolean alarmTimeSet = 0 < nextAlarmTime;
    	boolean isWithinWindow = alarmTimeSet && SystemClock.elapsedRealtime() <= nextAlarmTime;
        decodeString(5, '\u14a1', 11).intern();
        decodeString(138, '\u1538', 19).intern();
        return isWithinWindow;
    }
    private void cacheData(String postData){
    	if(postData != null && postData.length() > 0) {
            decodeString(5, '\u14a1', 11).intern();
            decodeString(384, (char) 0, 25).intern();
    		SharedPrefsStore.putString(decodeString(50, '\ud19b', 20).intern(), postData);
            pending = true;
            AnalyticsManager.getInstance().startSession();
    		resetDeadline();
    	}
    }
    private void resetDeadline() {
    	long delayTime = SystemClock.elapsedRealtime() + AuthTask.getRetryCount() * 60 * 1000;
    	nextAlarmTime = delayTime;
        SharedPrefsStore.putLong(decodeString(70, (char) 0, 18).intern(), nextAlarmTime);
        decodeString(5, '\u14a1', 11).intern();
        decodeString(110, (char) 0, 28).intern();
    }
    private void scheduleAlarm() {
    	long delayTime = AuthTask.getRetryCount() * 60 * 1000;
    	long newAlarmTime = SystemClock.elapsedRealtime() + delayTime;
    	// Pull the alarm back if it lies more than one delay period beyond the new time
    	if(nextAlarmTime > newAlarmTime && nextAlarmTime - newAlarmTime > delayTime) {
    		nextAlarmTime = newAlarmTime;
    	}

        Context context = SmiManager.getInstance().getContext();
    	if(alarmManager == null){
         alarmManager =
            (AlarmManager)context.getSystemService(decodeString(0, (char) 0, 5).intern());
    	}

    	Intent intent = new Intent(decodeString(34, '\u428d', 16).intern());

        PendingIntent pending = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        alarmManager.cancel(pending);
        alarmManager.set(AlarmManager.ELAPSED_REALTIME, nextAlarmTime, pending);
        decodeString(5, '\u14a1', 11).intern();
        decodeString(16, '\ub358', 18).intern();
    }
    public final synchronized void uploadNow() {
    	if(!isWithinWindow()){
    		//do nothing, return
            decodeString(5, '\u14a1', 11).intern();
            decodeString(157, (char) 0, 46).intern();
    		return;
    	}
    	String appData = null;
        try {
            String url = AuthTask.getAccountId();
            if (url.isEmpty())
            {
                //reset
                AnalyticsManager.getInstance().startSession();
                resetDeadline();
                throw new Exception(decodeString(203, '\u2a4b', 36).intern());
            }
            ConfigHolder settings = BootstrapThread.settings;
            boolean isSecure = (settings != null) && settings.isEnabled();
            appData = AnalyticsManager.getInstance().toJson();
            decodeString(5, '\u14a1', 11).intern();
            decodeString(239, '\ue966', 19).intern();
            decodeString(5, '\u14a1', 11).intern();
            decodeString(239, '\ue966', 19).intern();
            if (appData != null && !appData.isEmpty()) {
                HttpClientHelper.postJson(SmiManager.getInstance().getContext(), url, appData, isSecure, Endpoints.DEFAULT);
                if(HttpClientHelper.getLastStatusCode() != 200){
                    cacheData(appData);
                } else {
                    AnalyticsManager.getInstance().startSession();
                    resetDeadline();
                    decodeString(5, '\u14a1', 11).intern();
                    decodeString(239, '\ue966', 19).intern();
                    decodeString(300, (char) 0, 19).intern();
                }
            } else {
                throw new Exception(decodeString(258, (char) 0, 42).intern());
            }
            lastUploadTime = System.currentTimeMillis() - AuthTask.getStartTime();
            SharedPrefsStore.putLong(decodeString(88, '\ucd2e', 22).intern(), lastUploadTime);
        }
        catch(Exception ignore){
            cacheData(appData);
            decodeString(5, '\u14a1', 11).intern();
            decodeString(319, '\u7b53', 35).intern();
        } finally {
            scheduleAlarm();
        }
    }
    
    public final void scheduleRetry() {
        nextAlarmTime = SystemClock.elapsedRealtime() + AuthTask.getRetryCount() * 60 * 1000;
        SharedPrefsStore.putLong(decodeString(70, (char) 0, 18).intern(), nextAlarmTime);
        decodeString(5, '\u14a1', 11).intern();
        decodeString(110, (char) 0, 28).intern();
    	scheduleAlarm();
    }

    
    public final synchronized void flushCachedData() throws Exception {
    	String url = null;
    	boolean isSecure;
        String postData = SharedPrefsStore.getString(decodeString(50, '\ud19b', 20).intern(), (String) null);
        if(postData == null || postData.isEmpty()){
            decodeString(5, '\u14a1', 11).intern();
            decodeString(354, (char) 0, 30).intern();
    		return;
    	}
    	url = AuthTask.getAccountId();
    	if(url.isEmpty())
    	{
            AnalyticsManager.getInstance().startSession();
    		throw new Exception(decodeString(203, '\u2a4b', 36).intern());
    	}
    	ConfigHolder settings = BootstrapThread.settings;
    	isSecure = (settings != null) && settings.isEnabled();
    	HttpClientHelper.postJson(SmiManager.getInstance().getContext(), url, postData, isSecure, Endpoints.DEFAULT);
		if(HttpClientHelper.getLastStatusCode() == 200) {
         SharedPrefsStore.remove(decodeString(50, '\ud19b', 20).intern());
			pending = false;
            decodeString(5, '\u14a1', 11).intern();
            decodeString(239, '\ue966', 19).intern();
            decodeString(300, (char) 0, 19).intern();
		}
    }

    protected final synchronized boolean hasPendingData() {
    	return pending;
    }
    protected final long getLastUploadTime() {
    	return lastUploadTime;
    }

    private static long myKey = -8601250409864698682L;
    private static char[] st = {};

    // Decodes an obfuscated string from the character table
    private static String decodeString(int start, char key, int len) {
        char[] array = new char[len];
        for (int i = 0; i < len; i++) {
            array[i] = (char) (st[start + i] ^ i * myKey ^ key);
        }
        return new String(array);
    }
}
