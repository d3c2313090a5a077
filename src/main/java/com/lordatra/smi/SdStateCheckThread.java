/*
 * Background thread that works out whether SD is available and writes the outcome into the
 * SmiResult it was given. It probes first with AuthTask.connectWithRetry. Unless the probe reports
 * the expected config, it records either a state taken from the constructor's request code or
 * SD_NOT_AVAILABLE with a reason from the probe limit. With the expected config it resets
 * BootstrapThread, initializes AuthTask, opens a session with the token, and maps the session's
 * result code into the result. Socket timeouts become SD_NOT_AVAILABLE with a connection timeout
 * reason; other failures inside the session step are only logged.
 */
package com.lordatra.smi;

import android.content.Context;
import android.util.Log;

import com.lordatra.dexpack.AuthTask;
import com.lordatra.dexpack.BootstrapThread;
import com.lordatra.dexpack.CharPermuter;
import com.lordatra.dexpack.ConnectionProbe;

import java.net.SocketTimeoutException;

final class SdStateCheckThread extends Thread {
    private Context context;
    /**
     * Receives the outcome; an unmatched session code or a general exception during session setup
     * leaves it unchanged.
     */
    private SmiResult result;
    /**
     * Used only when the probe reports unavailable; the session step declares a local request that
     * shadows this field.
     */
    private AuthTask request;
    private String token;
    private static int stepA = 1;
    private static int stepB;
    /**
     * Used by decodeString both for CharPermuter and inside the XOR step.
     */
    private static long keyLong = 2289431688479834408L;

    SdStateCheckThread(AuthTask request, Context context, String token, SmiResult result) {
        this.request = request;
        this.context = context;
        this.token = token;
        this.result = result;
    }

    @Override
    public final void run() {
        int i7 = stepB + 43;
        stepA = i7 % 128;
        int i8 = i7 % 2;
        try {
            if (i8 == 0) {
                // Reads the probe, then falls back to the timeout result
                ConnectionProbe probe = AuthTask.connectWithRetry();
                ConnectionProbe.SdConfig expected = ConnectionProbe.SdConfig.expected;
                ConnectionProbe.SdConfig config = probe.config;
                throw null;
            }
            // Try to connect first
            ConnectionProbe probe = AuthTask.connectWithRetry();

            // Three outcomes: the expected config goes on to session setup, unavailable takes its
            // state from the constructor's request code, and any other config gives
            // SD_NOT_AVAILABLE with a reason mapped from the probe limit.
            if (ConnectionProbe.SdConfig.expected != probe.config) {
                if (ConnectionProbe.SdConfig.unavailable == probe.config) {
                    result.setSdState(SdState.valueOf(request.getResultCode()));
                    return;
                }
                result.setSdState(SdState.SD_NOT_AVAILABLE);
                result.setSdReason(AuthTask.mapLimitToReason(probe.limit));
                return;
            }
            try {
                BootstrapThread.resetState();
                AuthTask.initialize2(context);

                AuthTask request = AuthTask.createSession(context, "", null, token, false);
                // Codes 2 and 6 trigger a second probe; the session goes to setZmi only if that
                // probe still reports the expected config, otherwise its limit supplies the
                // reason.
                if (request.getResultCode() == 2 || request.getResultCode() == 6) {
                    ConnectionProbe response = AuthTask.connectWithRetry();

                    if (ConnectionProbe.SdConfig.expected != response.config) {
                        result.setSdState(SdState.SD_NOT_AVAILABLE);
                        result.setSdReason(AuthTask.mapLimitToReason(response.limit));
                        return;
                    }
                    result.setZmi(request);
                    return;
                }
                // These checks compare against SdState status codes; a code other than 2, 6 or
                // these two sets nothing.
                if (request.getResultCode() == SdState.SD_NOT_AVAILABLE.getStatusCode()) {
                    result.setSdState(SdState.SD_NOT_AVAILABLE);
                    result.setSdReason(SdReason.valueOf(request.getState()));
                    return;
                }
                if (request.getResultCode() == SdState.WIFI.getStatusCode()) {
                    result.setSdState(SdState.WIFI);
                    result.setSdReason(SdReason.SD_NOT_AVAILABLE_REASON_UNKNOWN);
                }
            } catch (SocketTimeoutException e) {
                Log.i(decodeString("").intern(), decodeString("").intern() + e);
                result.setSdState(SdState.SD_NOT_AVAILABLE);
                result.setSdReason(SdReason.SD_NOT_AVAILABLE_CONNECTION_TIMEOUT);
                return;
            } catch (Exception e) {
                Log.i(decodeString("").intern(), decodeString("").intern() + e);
                return;
            }
            int i2 = stepA + 47;
            stepB = i2 % 128;
            int i3 = i2 % 2;
        } catch (Exception e) {
            decodeString("").intern();
            decodeString("").intern();
            result.setSdState(SdState.SD_NOT_AVAILABLE);
            result.setSdReason(SdReason.SD_NOT_AVAILABLE_CONNECTION_TIMEOUT);
        }
    }

    /**
     * Permutes the chars with CharPermuter using keyLong, then alters every char from index 4 on
     * and returns only the text after the first four chars.
     */
    private static String decodeString(String raw) {
        char[] plain = raw == null ? null : raw.toCharArray();
        char[] cipher = CharPermuter.shuffleChars(keyLong, plain);
        int i = stepA + 49;
        stepB = i % 128;
        int i1 = i % 2;
        int offset = 4;

        while (true) {
            if (offset >= cipher.length) {
                String decoded = new String(cipher, 4, cipher.length - 4);
                int i3 = stepB + 59;
                stepA = i3 % 128;
                if (!(i3 % 2 == 0)) {
                    return decoded;
                }
                throw null;
            }
            int i2 = stepB + 31;
            stepA = i2 % 128;
            if (i2 % 2 == 0) {
                int mask = offset * 3;
                cipher[offset] = (char) (cipher[offset] ^ cipher[mask] ^ (mask - keyLong));
                offset += 52;
                continue;
            }
            // Each char is XORed with one of the first four chars and with (offset - 4) * keyLong,
            // cast to char; at offset 4 the product is zero, so only cipher[0] applies, and offset
            // 5 uses cipher[1] and keyLong itself.
            cipher[offset] = (char) (cipher[offset] ^ cipher[offset % 4] ^ (offset - 4) * keyLong);
            offset++;
        }
    }
}
