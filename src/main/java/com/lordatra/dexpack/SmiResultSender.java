/*
 * Hands an SmiResult to AuthTask.reportResult on whatever thread runs this Runnable. run takes the
 * Context from the SmiManager singleton, initialises Logger2 with it, then reports the result with
 * no exception attached. A null Context skips both steps, and an Exception from any of them is
 * caught so run does not propagate it. decode builds string constants by mapping codes through the
 * alphabet table, and the static counters stateA and stateB are shared by both methods.
 */
package com.lordatra.dexpack;

import android.content.Context;

import com.lordatra.smi.SmiManager;
import com.lordatra.smi.SmiResult;

final class SmiResultSender implements Runnable {
  /**
   * fromBytes and fromChars choose decode's source: bytes first, then chars, then the codes array.
   */
  private static boolean fromBytes = true;

  private static int stateA;

  private static int stateB = 1;

  private static char[] alphabet = {};

  private static int shift = 113;

  private static boolean fromChars = true;

  private SmiResult result;

  SmiResultSender(SmiResult result) {
    this.result = result;
  }

  // Decodes an obfuscated string constant from bytes, chars or codes.
  private static String decode(int offset, String chars, int[] codes, String bytes) {
    // Whichever source is used, element length - 1 - index feeds out[index], so the result is
    // reversed: for length 3, out[0] comes from the last element. Bytes add offset before indexing
    // alphabet, while chars and codes subtract it, and shift is subtracted from the looked-up
    // char.
    try {
      Object byteSource = bytes;
      Object charSource = chars;
      int step = stateB + 117;
      stateA = step % 128;
      int parity = step % 2;
      int index = 0;
      if (parity != 0) {
        try {
          int trap = 77 / 0;
        } catch (Throwable e) {
          throw e;
        }
        if (bytes != null) {
          byteSource = bytes.getBytes("ISO-8859-1");
        }
      } else if (bytes != null) {
        // ISO-8859-1 maps each char below 256 to one byte, and the checked
        // UnsupportedEncodingException is passed on through rethrow.
        byteSource = bytes.getBytes("ISO-8859-1");
      }
      byte[] byteArray = (byte[]) byteSource;
      if (chars != null) {
        int next = stateA + 109;
        stateB = next % 128;
        if ((next % 2 == 0 ? 1 : 0) != 0) {
          chars.toCharArray();
          try {
            throw null;
          } catch (Throwable e) {
            throw e;
          }
        }
        charSource = chars.toCharArray();
      }
      char[] charArray = (char[]) charSource;
      char[] table = alphabet;
      int base = shift;
      if ((fromBytes ? 84 : 95) != 95) {
        int length = byteArray.length;
        char[] out = new char[length];
        for (; index < length; index++) {
          int loopStep = stateB + 115;
          stateA = loopStep % 128;
          int loopParity = loopStep % 2;
          out[index] = (char) (table[byteArray[length - 1 - index] + offset] - base);
        }
        return new String(out);
      }
      if (fromChars) {
        int next = stateA + 91;
        stateB = next % 128;
        int length;
        char[] out;
        if (next % 2 == 0) {
          length = charArray.length;
          out = new char[length];
          index = 1;
        } else {
          length = charArray.length;
          out = new char[length];
        }
        for (; index < length; index++) {
          out[index] = (char) (table[charArray[length - 1 - index] - offset] - base);
        }
        return new String(out);
      }
      int length = codes.length;
      char[] out = new char[length];
      int next = stateA + 5;
      stateB = next % 128;
      int nextParity = next % 2;
      for (; index < length; index++) {
        out[index] = (char) (table[codes[length - 1 - index] - offset] - base);
      }
      return new String(out);
    } catch (Throwable thrown) {
      throw rethrow(thrown);
    }
  }

  @Override
  public final void run() {
    int step = stateB + 83;
    stateA = step % 128;
    int parity = step % 2;
    done: {
      noContext: {
        try {
          Context context = SmiManager.getInstance().getContext();
          if ((context != null ? 76 : 4) == 4) {
            break noContext;
          }
          Logger2.initLogger(context);
          AuthTask.reportResult(context, result, (Exception) null);
        } catch (Exception e) {
          String tag = AuthTask.logTag;
          decode(127, null, null, "").intern();
          break done;
        }
        int sent = stateA + 41;
        stateB = sent % 128;
        int sentParity = sent % 2;
      }
      int skipped = stateA + 75;
      stateB = skipped % 128;
      int skippedParity = skipped % 2;
    }
    decode(127, null, null, "").intern();
    decode(127, null, null, "").intern();
    int last = stateB + 37;
    stateA = last % 128;
    if ((last % 2 != 0 ? 0 : 1) == 1) {
      return;
    }
    try {
      throw null;
    } catch (Throwable e) {
      throw e;
    }
  }

  // Rethrows a checked exception without declaring it.
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    // Because T is inferred as an unchecked type at the call site, any Throwable escapes without a
    // throws clause; the RuntimeException return type only lets callers write throw rethrow(...).
    throw (T) thrown;
  }
}
