/*
 * Receives connectivity events, logs each event's type, and reports a JSON record of the event
 * through ErrorReporter. The record combines the event type, time and total from onEvent with the
 * value and count fixed at construction. decode turns the class's string constants into readable
 * keys and messages. Both methods advance the shared static counters stateA and stateB, which stay
 * in the range 0 to 127.
 */
package com.lordatra.dexpack;

import android.text.TextUtils;
import android.util.Log;

import org.json.JSONObject;

final class EventLogger implements EventCallback {
  private int count;

  private long value;

  private static char key1 = '\u3c6a';

  private static char key2 = '\u0bac';

  private static char key3 = '\ud406';

  private static int stateA;

  private static int stateB = 1;

  private static char key4 = '\u0f43';

  EventLogger(long value, int count) {
    this.value = value;
    this.count = count;
  }

  // Decodes an obfuscated string constant two chars at a time; the first char is the length.
  private static String decode(String encoded) {
    // Each pair of input chars is deciphered in place by TeaDecipher.decipherBlock with the four
    // key chars, so an odd-length input overruns at chars[i + 1]. For example, a deciphered first
    // char of 3 returns out[1] to out[3].
    Object source = encoded;
    if ((encoded != null ? 41 : 18) == 41) {
      source = encoded.toCharArray();
      int step = stateA + 11;
      stateB = step % 128;
      int parity = step % 2;
    }
    char[] chars = (char[]) source;
    char[] out = new char[chars.length];
    char[] pair = new char[2];
    for (int i = 0; (i < chars.length ? 1 : 0) == 1; i += 2) {
      int step = stateB + 109;
      stateA = step % 128;
      int parity = step % 2;
      pair[0] = chars[i];
      int next = i + 1;
      pair[1] = chars[next];
      TeaDecipher.decipherBlock(pair, key1, key2, key3, key4);
      out[i] = pair[0];
      out[next] = pair[1];
    }
    char length = out[0];
    return new String(out, 1, length);
  }

  @Override
  public final void onEvent(ConnectivityMonitor.EventType type, long time, int total) {
    Log.i(AuthTask.logTag,
        new StringBuilder()
        .append(decode("")
        .intern()).append(type.name()).toString());
    JSONObject object = new JSONObject();
    // The bare type name is the fallback payload if no JSON text replaces it.
    String payload = type.name();
    done: {
      failed: {
        try {
          try {
            object.put(decode("")
                .intern(), type.name());
            object.put(decode("")
                .intern(), value);
            object.put(decode("")
                .intern(), count);
            object.put(decode("")
                .intern(), time);
            object.put(decode("")
                .intern(), total);
          } catch (Exception e) {
            // A failed put leaves the fields added so far, and the failed branch below may still
            // send that partial object.
            String tag = AuthTask.logTag;
            decode("").intern();
            break failed;
          }
        } catch (Throwable e) {
          TextUtils.isEmpty(object.toString());
          throw e;
        }
        if (!TextUtils.isEmpty(object.toString())) {
          int step = stateA + 53;
          stateB = step % 128;
          if (step % 2 == 0) {
            object.toString();
            try {
              throw null;
            } catch (Throwable e) {
              throw e;
            }
          }
          payload = object.toString();
        }
        break done;
      }
      if (!TextUtils.isEmpty(object.toString())) {
        payload = object.toString();
        int step = stateB + 125;
        stateA = step % 128;
        int parity = step % 2;
      }
    }
    String tag = AuthTask.logTag;
    decode("")
        .intern();
    // PRIMARY events are reported under the PRIMARY kind and all others under DEFAULT, always in
    // the MAIN category.
    String defaultKind = ErrorReporter.resolve(ErrorReporter.EventKind.DEFAULT);
    ErrorReporter.report((ConnectivityMonitor.EventType.PRIMARY == type ? 1 : 0) == 1
        ? ErrorReporter.resolve(ErrorReporter.EventKind.PRIMARY) : defaultKind,
        ErrorReporter.resolve(ErrorReporter.LogCategory.MAIN), payload, -1);
    int step = stateA + 123;
    stateB = step % 128;
    if ((step % 2 == 0 ? 0 : 1) != 1) {
      try {
        int trap = 74 / 0;
        return;
      } catch (Throwable e) {
        throw e;
      }
    }
  }
}
