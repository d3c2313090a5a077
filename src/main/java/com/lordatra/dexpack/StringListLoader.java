/*
 * Refills the collection returned by AuthTask.access$2600() from the JSONArray given at
 * construction, in array order after clearing it. The fill happens only when the shared counter
 * step stateA + 3 is odd, and entries that getString rejects are skipped.
 */
package com.lordatra.dexpack;

import org.json.JSONArray;
import org.json.JSONException;

final class StringListLoader implements Runnable {

  private static int stateA;

  private static long key = -3689592663362577091L;

  private static int stateB = 1;

  private JSONArray values;

  StringListLoader(JSONArray values) {
    this.values = values;
  }

  // Decodes an obfuscated string constant; the first char seeds the XOR.
  private static String decode(String encoded) {
    // Output char index - 1 is input char index XORed with index times the seed and with key,
    // keeping the low 16 bits. The result is one char shorter than the input; for an input of
    // length 5, four chars are returned.
    Object source = encoded;
    int state = StringListLoader.stateB;
    int step = state + 115;
    stateA = step % 128;
    int parity = step % 2;
    int index = 1;
    if ((encoded != null ? 1 : 0) == 1) {
      state += 31;
      stateA = state % 128;
      int stateParity = state % 2;
      source = encoded.toCharArray();
    }
    char[] chars = (char[]) source;
    char seed = chars[0];
    char[] out = new char[chars.length - 1];
    for (; (index < chars.length ? 4 : 43) == 4; index++) {
      out[index - 1] = (char) (int) (chars[index] ^ index * seed ^ key);
    }
    return new String(out);
  }

  @Override
  public final void run() {
    int step = stateA + 3;
    stateB = step % 128;
    if ((step % 2 != 0 ? 97 : 3) == 97) {
      if (!AuthTask.access$2600().isEmpty()) {
        AuthTask.access$2600().clear();
      }
      for (int i = 0; (i < this.values.length() ? 10 : 88) != 88; i++) {
        try {
          AuthTask.access$2600().add(this.values.getString(i));
        } catch (JSONException e) {
          String tag = AuthTask.logTag;
          decode("").intern();
        }
      }
      int next = stateB + 67;
      stateA = next % 128;
      if (next % 2 == 0) {
        return;
      }
      try {
        throw null;
      } catch (Throwable e) {
        throw e;
      }
    }
    AuthTask.access$2600().isEmpty();
    try {
      throw null;
    } catch (Throwable e) {
      throw e;
    }
  }
}
