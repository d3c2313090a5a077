/*
 * Replaces the contents of the collection returned by AuthTask.access$2200() with the strings in
 * the JSONArray given at construction. run clears the collection when it is non-empty, then adds
 * entries in array order, skipping any index whose getString throws JSONException. decode restores
 * string constants for its log text.
 */
package com.lordatra.dexpack;

import org.json.JSONArray;
import org.json.JSONException;

final class StringListFiller implements Runnable {
  private static int stateA;

  private static int stateB = 1;

  private static long key = -4989756997335249593L;

  private JSONArray values;

  StringListFiller(JSONArray values) {
    this.values = values;
  }

  // Decodes an obfuscated string constant; the first four chars are a header.
  private static String decode(String encoded) {
    // The chars are first reordered by CharPermuter.shuffleChars with key, then each char from
    // index 4 on is XORed with another char of the array and a key-derived term. The result drops
    // the first four chars, so the input needs at least four.
    Object source = encoded;
    int state = StringListFiller.stateA;
    int step = state + 33;
    stateB = step % 128;
    int parity = step % 2;
    if ((encoded != null ? 1 : 0) != 0) {
      state += 95;
      stateB = state % 128;
      if ((state % 2 == 0 ? 81 : 28) == 81) {
        encoded.toCharArray();
        try {
          throw null;
        } catch (Throwable e) {
          throw e;
        }
      }
      source = encoded.toCharArray();
    }
    char[] chars = (char[]) source;
    char[] out = CharPermuter.shuffleChars(key, chars);
    int index = 4;
    while ((index < out.length ? 0 : 1) == 0) {
      int next = stateB + 41;
      StringListFiller.stateA = next % 128;
      if (next % 2 != 0) {
        out[index] = (char) (int) (out[index] ^ out[index * 2] ^ (index >> 3) / key);
        index += 6;
        continue;
      }
      out[index] = (char) (int) (out[index] ^ out[index % 4] ^ (index - 4) * key);
      index++;
    }
    return new String(out, 4, out.length - 4);
  }

  @Override
  public final void run() {
    if ((!AuthTask.access$2200().isEmpty() ? 0 : 1) == 0) {
      AuthTask.access$2200().clear();
    }
    for (int i = 0; (i < values.length() ? 1 : 0) != 0; i++) {
      int step = stateA + 61;
      stateB = step % 128;
      int parity = step % 2;
      try {
        AuthTask.access$2200().add(values.getString(i));
      } catch (JSONException e) {
        // A bad entry is skipped rather than ending the fill, so later entries are still added.
        String tag = AuthTask.logTag;
        decode("").intern();
        continue;
      }
      int next = stateB + 85;
      stateA = next % 128;
      int nextParity = next % 2;
    }
    int step = stateA + 37;
    stateB = step % 128;
    if (step % 2 == 0) {
      try {
        int trap = 19 / 0;
        return;
      } catch (Throwable e) {
        throw e;
      }
    }
  }
}
