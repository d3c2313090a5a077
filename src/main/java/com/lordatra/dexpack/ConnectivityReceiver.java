package com.lordatra.dexpack;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.lordatra.smi.SmiManager;
import com.lordatra.smi.banalytics.AnalyticsManager;

/**
 * Network event receiver which tracks transitions between mobile and WiFi networks.
 */
public final class ConnectivityReceiver extends BroadcastReceiver {
	private static int lastNetworkType;
	private static boolean connected;
	private static ProbeListener listener;
	private static IntentHandler dispatcher;
	// Counters mixed into control flow; some states deliberately throw.
	private static int stateCounter;
	private static int opCounter;
	private static char[] decodeTable;
	private static long decodeKey;

	public static boolean isConnected() {
		opCounter = (stateCounter + 75) % 128;
		opCounter = (stateCounter + 27) % 128;
		return connected;
	}

	public static void onNetworkChanged(Context context){
		opCounter = (stateCounter + 3) % 128;
		ConnectivityManager manager;

		if((opCounter % 2) == 0) {
			manager = (ConnectivityManager)context.getSystemService(decodeString(0, 12, '\0').intern());
		} else {
			manager = (ConnectivityManager)context.getSystemService(decodeString(0, 71, '\0').intern());
		}

		if (manager != null) {
			NetworkInfo networkinfo = manager.getActiveNetworkInfo();
			if (networkinfo != null) {
				stateCounter = (opCounter + 67) % 128;
				if ((stateCounter % 2) == 0) {
					networkinfo.isConnected();
					throw new ArithmeticException("/ by zero");
				}
				if (networkinfo.isConnected()) {
					lastNetworkType = networkinfo.getType(); 
					decodeString(40, 23, '\0').intern();
				}
			}
			
			if(dispatcher == null){
				dispatcher = new NetworkStateReceiver();
			}
			opCounter = (stateCounter + 19) % 128;
			if((opCounter % 2) == 0){
				return;
			}
			throw new NullPointerException();
		}else {
			opCounter = (stateCounter + 63) % 128;
			(opCounter % 2 != 0 ? decodeString(2, 121, '\0') : decodeString(12, 28, '\0')).intern();
		}
	}

	public static void setListener(final ProbeListener listener) {
		opCounter = (stateCounter + 7) % 128; 
		ConnectivityReceiver.listener = listener;
		if ((opCounter % 2) == 0) {
			opCounter = (stateCounter + 81) % 128;
			if((opCounter % 2) == 0){
				return;
			}
		}
		throw new NullPointerException();
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		opCounter = (stateCounter + 49) % 128;
		try {
			decodeString(63, 12, '\0').intern();
			final ConnectivityManager manager = (ConnectivityManager)context.getSystemService(decodeString(0, 12, '\0').intern());
			if (manager == null) {
				decodeString(12, 28, '\0').intern();
				stateCounter = (opCounter + 5) % 128;
				return;
			}


			final NetworkInfo networkinfo = manager.getActiveNetworkInfo();
			if (Build.VERSION.SDK_INT>29) {
				AuthTask.appName4 = decodeString(80, 7, '\u7249').intern();
			}else {			
				opCounter = (stateCounter + 57) % 128;
				AuthTask.appName4 = AuthTask.describeCode(((TelephonyManager)context.getSystemService(decodeString(75, 5, '\0').intern())).getNetworkType());
			}

			if ((networkinfo == null) || networkinfo.isConnected() || (ConnectivityManager.TYPE_WIFI == networkinfo.getType()) || SmiManager.getInstance().isEnabled()) {
				connected = false;
			} else {
				stateCounter = (opCounter + 65) % 128;
				connected = true;
			}

			if ((networkinfo == null) || !networkinfo.isConnected()) {
				return;
			}
			boolean validConnectionFlag;
			if (networkinfo.getType() == ConnectivityManager.TYPE_MOBILE) {
				stateCounter = (opCounter + 97) % 128;
				validConnectionFlag = true;
			} else {
				opCounter = (stateCounter + 91) % 128;
				validConnectionFlag = false;
			}
			decodeString(87, 6, '\uf1da').intern();
			networkinfo.getType();
			decodeString(93, 2, '\0').intern();


			if (validConnectionFlag && AuthTask.checkConnectivity(context)) {

				opCounter = (stateCounter + 49) % 128;
				if ((opCounter % 2) == 0) {
					if (dispatcher.handleNetworkIntent(intent) || lastNetworkType != ConnectivityManager.TYPE_MOBILE) {
						decodeString(95, 31, '\uda1e').intern();
						BootstrapThread.setLogText(decodeString(126, 2, '\u6405').intern());
						lastNetworkType = ConnectivityManager.TYPE_MOBILE;
						NetworkEvent event = NetworkEvent.MOBILE;
						if (listener != null) {
							listener.onResult(event);
						}

						final AnalyticsManager manager2 = AnalyticsManager.getInstance();
						manager2.reset();
						manager2.enableCollection();
						return;
					}
				} else {
					dispatcher.handleNetworkIntent(intent);
					throw new NullPointerException();
				}

			}
			if (ConnectivityManager.TYPE_WIFI != networkinfo.getType()) {
				return;
			}
			stateCounter = (opCounter + 85) % 128;
			if (lastNetworkType == ConnectivityManager.TYPE_WIFI) {
				return;
			}
			opCounter = (stateCounter + 63) % 128;
			decodeString(128, 29, '\0').intern();
			lastNetworkType = ConnectivityManager.TYPE_WIFI;
			final NetworkEvent event = NetworkEvent.WIFI;

			if (listener == null) {
				return;
			}
			opCounter = (stateCounter + 37) % 128;
			if((opCounter % 2) == 0){
				listener.onResult(event);
				return;
			}
			listener.onResult(event);
			throw new ArithmeticException("/ by zero");
		} catch (final Exception ex){ 
			try {
				ErrorReporter.report(ErrorReporter.resolve(ErrorReporter.EventKind.CONNECTIVITY), ErrorReporter.resolve(ErrorReporter.LogCategory.ERROR), 
						new StringBuilder().append(decodeString(157, 29, '\0').intern()).append(ex).toString(), 
						-1 );
			} catch (Exception ignored) {
			}
		}
	}

	static void initDecodeTables(){
		decodeKey = -1686998162256781536L;
		decodeTable = new char[] {};
	}
		
	private static String decodeString(int offset, int length, char key) {
		stateCounter = (opCounter + 109) % 128;
		opCounter = (stateCounter + 45) % 128; 
		char[] retval = new char[length];
		for (int i = 0; i < length; i++) {
			retval[i] = (char) (int) (decodeTable[offset + i] ^ i * decodeKey ^ key);
		}
		return new String(retval);
	}
		
	static {
		stateCounter = 1;
		initDecodeTables();
		decodeString(186, 5, '\0').intern();
		lastNetworkType = -1;
		connected = false;
		listener = null;
		dispatcher = null;
		stateCounter = (opCounter + 1) % 128; 
		if((stateCounter % 2) == 0){
			throw new ArithmeticException("/ by zero");
		}
	}
}
