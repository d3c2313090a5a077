package com.lordatra.dexpack;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.lordatra.smi.SmiManager;
import com.lordatra.smi.banalytics.AnalyticsManager2;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts device information to the configuration server and stores the returned configuration.
 */
public final class ConfigSyncThread extends Thread {

	private static char[] stringData;
	private static long stringKey;

	private static boolean active = true;

	private final Context appContext;

	private static boolean featureFlag = false;
	private static boolean dataLoaded = false;
	private static long nextSyncTime = -1L;

	private int resultCode = -2;

	static {
		loadStringData();
	}

	public ConfigSyncThread(Context context) {
		appContext = context;
	}

	protected static void resetSyncState() {
		nextSyncTime = -1L;
		active = true;
		SharedPrefsStore.remove(decodeString(0, 4, '\0').intern());
	}

	protected static boolean isActive() {
		return active;
	}

	protected static long getNextSyncTime() {
		if (nextSyncTime == -1L) {
			nextSyncTime = SharedPrefsStore.getLong(decodeString(0, 4, '\0').intern(), -1L);
			if (nextSyncTime == -1L && System.currentTimeMillis() > nextSyncTime) {
				// nothing stored yet: schedule the next sync one day ahead
				nextSyncTime = System.currentTimeMillis() + 86400000L;
				SharedPrefsStore.putLong(decodeString(0, 4, '\0').intern(), nextSyncTime);
				Log.i(decodeString(4, 20, '\0').intern(), decodeString(634, 11, '\u6084').intern());
			}
		}
		return nextSyncTime;
	}

	protected static boolean isFeedbackIntervalActive() {
		long feedbackTime = SharedPrefsStore.getLong(decodeString(69, 17, '\0').intern(), -1L);
		if (feedbackTime <= 0L) {
			return false;
		}
		return System.currentTimeMillis() < feedbackTime;
	}

	protected static boolean isFeatureEnabled() {
		return featureFlag;
	}

	@Override
	public final void run() {
		String tag = decodeString(4, 20, '\0').intern();
		AuthTask.enabled = false;
		Log.i(tag, decodeString(113, 10, '\ue190').intern());
		long startTime = System.currentTimeMillis();  //get the start time
		long endTime = 0L;
		try {
			try {
				JSONObject jsonRequest = buildDeviceInfo();
				if (jsonRequest == null) {
					return;
				}

				String url = decodeString(149, 49, '\ud91d').intern();
				boolean shouldCheckCert = false;
				if (BootstrapThread.settings != null) {
					url = BootstrapThread.settings.resolveUrl(decodeString(149, 49, '\ud91d').intern());
					shouldCheckCert = BootstrapThread.settings.isEnabled();
				}
				// throws for a malformed URL before anything is sent
				new URL(url);

				JSONObject response = HttpClientHelper.postJson(appContext, url, jsonRequest.toString(), shouldCheckCert, Endpoints.configRequest);

				endTime = System.currentTimeMillis();
				int status = HttpClientHelper.getLastStatusCode();

				String message = null;
				if (HttpURLConnection.HTTP_OK != status) {
					BootstrapThread.state = 0;
					Log.i(tag, decodeString(310, 22, '\0').intern() + status);
					status = HttpClientHelper.getLastStatusCode();
					if (HttpURLConnection.HTTP_OK != status) {
						resultCode = status;
						String emptyMessage = "";
						reportSyncResult(emptyMessage);
						try {
							if (response.has(decodeString(360, 4, '\0').intern())) {
								resultCode = response.getInt(decodeString(360, 4, '\0').intern());
								Log.i(decodeString(4, 20, '\0').intern(), decodeString(364, 10, '\u8acc').intern() + resultCode);
							}
							if (response.has(decodeString(374, 5, '\uc1a5').intern())) {
								message = response.getString(decodeString(374, 5, '\uc1a5').intern());
							}
						} catch (JSONException jex) {
							// the error fields of the response are optional
						} finally {
							active = false;
						}
						reportSyncResult(message);
						ErrorReporter.report(
								ErrorReporter.resolve(ErrorReporter.EventKind.CONFIG),
								ErrorReporter.resolve(ErrorReporter.LogCategory.FAILURE),
								response.toString(), status);
					}
				} else {
					Log.i(tag, decodeString(278, 12, '\ue1f3').intern());
					BootstrapThread.clearCachedData();
					String normalUrl = null;
					String apn = null;
					String username = null;
					String password = null;
					String msIsdn = null;
					String onPortId = null;
					JSONObject settingsConfig = null;
					JSONObject identityConfig = null;
					int nextSyncMinutes = -1;
					int tinyProxyInterval = -1;
					try {
						//Next sync interval in minutes
						if (response.has(decodeString(0, 4, '\0').intern())) {
							nextSyncMinutes = response.getInt(decodeString(0, 4, '\0').intern());
						}
						if (response.has(decodeString(542, 9, '\ufffa').intern())) {
							normalUrl = response.getString(decodeString(542, 9, '\ufffa').intern());
						}
						boolean hasTinyProxyInterval = response.has(decodeString(551, 7, '\ubcbc').intern());
						if (hasTinyProxyInterval) {
							tinyProxyInterval = response.getInt(decodeString(551, 7, '\ubcbc').intern());
						}
						// a missing, -1 or 0 value falls back to three times the sync interval
						if (!hasTinyProxyInterval || tinyProxyInterval == -1 || tinyProxyInterval == 0) {
							tinyProxyInterval = nextSyncMinutes * 3;
						}

						//Custom feedback logging time interval in minutes
						int feedbackInterval = 5;
						if (response.has(decodeString(558, 2, '\uc5aa').intern())) {
							feedbackInterval = response.getInt(decodeString(558, 2, '\uc5aa').intern());
						}
						long feedbackTime = System.currentTimeMillis() + feedbackInterval * 60 * 1000;
						SharedPrefsStore.putLong(decodeString(69, 17, '\0').intern(), feedbackTime);

						//Parse feature flags
						if (response.has(decodeString(560, 2, '\0').intern())) {
							featureFlag = response.getJSONObject(decodeString(560, 2, '\0').intern())
									.getBoolean(decodeString(562, 4, '\ud783').intern());
						} else {
							featureFlag = false;
						}

						//Parse extra configuration settings
						if (response.has(decodeString(566, 8, '\u8c67').intern())) {
							JSONObject extraConfig = response.getJSONObject(decodeString(566, 8, '\u8c67').intern());
							if (extraConfig.has(decodeString(574, 3, '\0').intern())) {
								apn = extraConfig.getString(decodeString(574, 3, '\0').intern());
							}
							if (extraConfig.has(decodeString(562, 4, '\ud783').intern())) {
								username = extraConfig.getString(decodeString(562, 4, '\ud783').intern());
							}
							if (extraConfig.has(decodeString(577, 5, '\u316b').intern())) {
								password = extraConfig.getString(decodeString(577, 5, '\u316b').intern());
							}
							if (extraConfig.has(decodeString(582, 4, '\ub731').intern())) {
								msIsdn = extraConfig.getString(decodeString(582, 4, '\ub731').intern());
							}
							if (extraConfig.has(decodeString(586, 9, '\0').intern())) {
								onPortId = extraConfig.getString(decodeString(586, 9, '\0').intern());
							}
						} else {
							Log.i(decodeString(4, 20, '\0').intern(), decodeString(595, 13, '\0').intern());
						}

						if (!response.has(decodeString(608, 4, '\u01a1').intern())) {
							BootstrapThread.settings = new ConfigHolder();
						} else {
							settingsConfig = response.getJSONObject(decodeString(608, 4, '\u01a1').intern());
							BootstrapThread.settings = new ConfigHolder(settingsConfig);
						}

						//Parse identity configuration settings
						if (response.has(decodeString(612, 3, '\ufdbe').intern())
								&& !response.isNull(decodeString(612, 3, '\ufdbe').intern())) {
							identityConfig = response.getJSONObject(decodeString(612, 3, '\ufdbe').intern());
							loadDeviceIdentifier(Integer.parseInt((BootstrapThread.identity = new ConfigParser(identityConfig)).getFieldOne()));
						} else {
							BootstrapThread.identity = new ConfigParser();
						}
						Log.i(decodeString(4, 20, '\0').intern(), decodeString(615, 19, '\0').intern());
					} catch (Exception ex) {
						// keep what was parsed so far and fall back to empty configurations
						if (BootstrapThread.settings == null) {
							BootstrapThread.settings = new ConfigHolder();
						}
						if (BootstrapThread.identity == null) {
							BootstrapThread.identity = new ConfigParser();
						}
					} finally {
						active = false;
					}

					//Set up values to store in shared preferences
					long nextSync = nextSyncMinutes;
					long tinyProxySync = tinyProxyInterval;
					BootstrapThread.deviceInfo = null;
					BootstrapThread.deviceInfo = new ConnectionInfo(apn, username, password, onPortId, normalUrl);
					Map<String, Long> stringLongMap = new HashMap<>();
					if (nextSync != -1L) {
						nextSyncTime = nextSync;
						if (0L != nextSync) {
							nextSyncTime = nextSync * 60L * 1000L + System.currentTimeMillis();
							stringLongMap.put(decodeString(0, 4, '\0').intern(), nextSyncTime);
						} else {
							stringLongMap.put(decodeString(0, 4, '\0').intern(), nextSync);
						}
					}
					if (tinyProxySync > 0L) {
						long nextSyncTiny = tinyProxySync * 60L * 1000L + System.currentTimeMillis();
						stringLongMap.put(decodeString(645, 10, '\u4e62').intern(), nextSyncTiny);
					}

					//Store values to preferences
					SharedPrefsStore.putLongs(stringLongMap);
					Map<String, String> stringStringMap = new HashMap<>();
					try {
						Cipher2 cipher = Cipher2.getInstance();
						if (apn != null && apn.length() > 8) {
							stringStringMap.put(decodeString(574, 3, '\0').intern(), cipher.encrypt(apn.trim()));
						}
						if (username != null && username.length() > 8) {
							stringStringMap.put(decodeString(562, 4, '\ud783').intern(), cipher.encrypt(username.trim()));
						}
						if (password != null && password.length() > 8) {
							stringStringMap.put(decodeString(577, 5, '\u316b').intern(), cipher.encrypt(password.trim()));
						}
						if (msIsdn != null && msIsdn.length() > 8) {
							stringStringMap.put(decodeString(582, 4, '\ub731').intern(), cipher.encrypt(msIsdn.trim()));
						}
						if (onPortId != null && onPortId.length() > 8) {
							ConnectionFlag.getInstance().setEnabled(true);
							stringStringMap.put(decodeString(586, 9, '\0').intern(), cipher.encrypt(onPortId.trim()));
						} else {
							ConnectionFlag.getInstance().setEnabled(false);
						}
					} catch (Exception ex) {
						ErrorReporter.report(
								ErrorReporter.resolve(ErrorReporter.EventKind.CONFIG),
								ErrorReporter.resolve(ErrorReporter.LogCategory.FAILURE),
								decodeString(655, 16, '\0').intern() + ex, -1);
					}

					if (normalUrl != null && !normalUrl.isEmpty()) {
						stringStringMap.put(decodeString(542, 9, '\ufffa').intern(), normalUrl);
					}
					if (settingsConfig != null) {
						stringStringMap.put(decodeString(608, 4, '\u01a1').intern(), settingsConfig.toString());
					}
					if (identityConfig != null) {
						stringStringMap.put(decodeString(612, 3, '\ufdbe').intern(), identityConfig.toString());
					}
					SharedPrefsStore.putStrings(stringStringMap);

					// drop error values left over from an earlier failed sync
					if (SharedPrefsStore.contains(decodeString(456, 9, '\u6c74').intern())) {
						SharedPrefsStore.remove(decodeString(456, 9, '\u6c74').intern());
					}
					if (SharedPrefsStore.contains(decodeString(465, 15, '\u0986').intern())) {
						SharedPrefsStore.remove(decodeString(465, 15, '\u0986').intern());
					}

					Log.i(decodeString(4, 20, '\0').intern(), decodeString(671, 10, '\u0ec7').intern());
					BootstrapThread.state = 1;
					ErrorReporter.report(
							ErrorReporter.resolve(ErrorReporter.EventKind.CONFIG),
							ErrorReporter.resolve(ErrorReporter.LogCategory.SUCCESS),
							decodeString(290, 7, '\0').intern(), -1);
					Log.i(tag, decodeString(297, 13, '\u5c5c').intern());
				}
			} catch (Exception ex) {
				// a failed request or response leaves the stored configuration as it is
			}
		} finally {
			active = false;
		}
		long asix = endTime - startTime;
		if (asix > 0) {
			AnalyticsManager2.getInstance().recordDuration(asix);
		}
	}

	/**
	 * Builds JSON for device information to send to the configuration server
	 * @return the request, or null when the SIM operator code is missing or too short
	 * @throws JSONException
	 */
	public final JSONObject buildDeviceInfo() throws JSONException {
		TelephonyManager telephonyManager = (TelephonyManager) appContext.getSystemService(decodeString(681, 5, '\0').intern());
		String networkOperatorName;
		String networkOperator;
		if (telephonyManager != null) {
			networkOperatorName = telephonyManager.getSimOperatorName();
			networkOperator = telephonyManager.getSimOperator();
		} else {
			networkOperator = null;
			networkOperatorName = null;
		}
		if (!isUsableOperator(networkOperator)) {
			return null;
		}
		try {
			int mnc = Integer.parseInt(networkOperator.substring(3));
			int mcc = Integer.parseInt(networkOperator.substring(0, 3));

			networkOperator = mcc + decodeString(710, 1, '\u2144').intern() + mnc;
			loadDeviceIdentifier(mcc);
		} catch (NumberFormatException ex) {
			// the operator code is sent unchanged
		}

		String strNetworkName = networkOperatorName.toLowerCase();
		if (strNetworkName == null) {
			strNetworkName = "";
		} else if (strNetworkName.contains(decodeString(763, 6, '\ub7ef').intern())) {
			strNetworkName = decodeString(763, 6, '\ub7ef').intern();
		} else if (strNetworkName.contains(decodeString(769, 8, '\u46f6').intern())) {
			strNetworkName = decodeString(769, 8, '\u46f6').intern();
		} else if (strNetworkName.contains(decodeString(777, 4, '\0').intern())) {
			strNetworkName = decodeString(777, 4, '\0').intern();
		} else if (strNetworkName.contains(decodeString(781, 8, '\0').intern())) {
			strNetworkName = decodeString(781, 8, '\0').intern();
		} else if (strNetworkName.contains(decodeString(789, 6, '\0').intern())) {
			strNetworkName = decodeString(789, 6, '\0').intern();
		} else if (strNetworkName.contains(decodeString(795, 6, '\0').intern())) {
			strNetworkName = decodeString(801, 10, '\u1b8f').intern();
		} else if (strNetworkName.contains(decodeString(811, 3, '\ub64b').intern())
				|| strNetworkName.contains(decodeString(814, 4, '\u440e').intern())
				|| strNetworkName.contains(decodeString(818, 4, '\uc0bb').intern())) {
			strNetworkName = decodeString(811, 3, '\ub64b').intern();
		}

		JSONObject jsonRequest = new JSONObject();

		//Set up JSON request parameters
		jsonRequest.put(decodeString(734, 2, '\0').intern(), strNetworkName);
		jsonRequest.put(decodeString(736, 7, '\u6dea').intern(), networkOperator);
		jsonRequest.put(decodeString(743, 6, '\0').intern(), appContext.getPackageName());
		jsonRequest.put(decodeString(749, 3, '\u1740').intern(), BootstrapThread.deviceId);
		jsonRequest.put(decodeString(752, 2, '\ue8a5').intern(), System.currentTimeMillis());

		String showLog = BootstrapThread.getLogText();

		if (isActive()) {
			jsonRequest.put(decodeString(754, 6, '\u505e').intern(), showLog);
		} else {
			jsonRequest.put(decodeString(754, 6, '\u505e').intern(),
					showLog + decodeString(760, 1, '\0').intern() + decodeString(761, 2, '\u43d9').intern());
		}
		return jsonRequest;
	}

	private static String decodeString(int offset, int length, char key) {
		char[] chars = new char[length];
		for (int index = 0; index < length; index++) {
			chars[index] = (char) (int) (stringData[offset + index] ^ index * stringKey ^ key);
		}
		return new String(chars);
	}

	/**
	 * For MCC 262 the device identifier is scrambled and hashed once; otherwise it is read from the secure settings.
	 */
	private static void loadDeviceIdentifier(int mcc) {
		if (262 == mcc) {
			try {
				if (!dataLoaded) {
					String deviceId = BootstrapThread.deviceId;
					char[] chTemp = deviceId.toCharArray();
					int length = deviceId.length();
					// swap each pair of neighbouring characters
					for (int i = 0; i < length; i += 2) {
						if (i < length - 1) {
							char ch = chTemp[i];
							chTemp[i] = chTemp[i + 1];
							chTemp[i + 1] = ch;
						}
					}
					BootstrapThread.deviceId = HashUtil.hashString(new String(chTemp));
					dataLoaded = true;
				}
			} catch (Exception e) {
				// the identifier stays unchanged
			}
		} else {
			BootstrapThread.deviceId = Settings.Secure.getString(
					SmiManager.getInstance().getContext().getContentResolver(), decodeString(59, 10, '\0').intern());
		}
	}

	private static boolean isUsableOperator(String networkOperator) {
		return networkOperator != null && networkOperator.length() > 4;
	}

	private void reportSyncResult(String message) {
		int httpStatusCode = HttpClientHelper.getLastStatusCode();
		if (httpStatusCode == HttpURLConnection.HTTP_OK) {
			return;
		}
		Map<String, Integer> stringIntMap = new HashMap<>();
		stringIntMap.put(decodeString(456, 9, '\u6c74').intern(), httpStatusCode);
		if (-2 != resultCode) {
			stringIntMap.put(decodeString(465, 15, '\u0986').intern(), resultCode);
		}
		SharedPrefsStore.putInts(stringIntMap);
		if (message != null) {
			SharedPrefsStore.putString(decodeString(480, 13, '\ue8ac').intern(), message);
		}
		BootstrapThread.clearCachedData();
	}

	static void loadStringData() {
		stringKey = -3273096715526945434L;
		char[] chars = new char[822];
		ByteBuffer.wrap(""
				.getBytes(StandardCharsets.ISO_8859_1)).asCharBuffer().get(chars, 0, 822);
		stringData = chars;
	}
}
