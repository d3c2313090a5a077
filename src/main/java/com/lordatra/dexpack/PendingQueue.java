/*
 * Keeps a process-wide list of deferred entries that enqueue fills and clear empties. enqueue
 * first checks its two strings through isValid, then moves a past expiry forward by timeoutMillis,
 * derives a count from the remaining time divided by divisor, and finally appends a new entry to a
 * list created on first use. The static block calls initKeys before anything else, because
 * decodeChars reads charData and longKey. Every method also advances the shared counters cursor
 * and cursorAlt modulo 128.
 */
package com.lordatra.dexpack;

import java.util.ArrayList;

public final class PendingQueue {

  private static int cursor = 1;
  private static int cursorAlt;
  /**
   * Null until the first successful enqueue; clear empties it but leaves it allocated, so later
   * calls reuse the same list.
   */
  private static ArrayList<DeferredEntry> pending = null;
  private static char[] charData;
  private static long longKey;
  private static long divisor;
  /**
   * Set once in the static block to 60000 ms, one minute.
   */
  private static long timeoutMillis;

  static {
    initKeys();
    decodeChars(5, 164, (char)0).intern();

    divisor = 2;
    timeoutMillis = 1000 * 60;
    int next = cursor + 11;
    cursorAlt = next % 128;
    boolean flag;

    if (next % 2 != 0)
    {
      flag = true;
    }
    else
    {
      flag = false;
    }

    if (flag)
    {
        int param = 14 / 0;
    }

  }

  // Decodes an obfuscated string from the char table
  private static String decodeChars(int param, int otherParam, char key) {

    int next = cursorAlt + 33;
    cursor = next % 128;

    char[] arr = new char[param];
    int i = 0;
    int step = cursor + 83;
    cursorAlt = step % 128;
    while (i < param) {
      // Character i is XORed with the low 16 bits of i * longKey and with key; for i = 0 the
      // product is zero, so only key applies.
      char c = (char) (charData[otherParam + i] ^ (i * longKey) ^ key);
      arr[i] = c;
      i++;
    }
    return new String(arr);
  }


    /**
     * The entry stored does not receive timeToLive, either string or the computed count; those
     * values only decide whether an entry is added.
     */
    public static void enqueue(long timeToLive, String something, String somethingElse){

	    // The arguments reach isValid in swapped order, with somethingElse checked as pend and
	    // something as context.
	    if (!isValid(somethingElse, something)) return;

        long startTime = System.currentTimeMillis();
        long now = System.currentTimeMillis();
        // An expiry that is not in the future is moved forward by one timeout, for example 0
        // becomes 60000 on the additive branch.
        if (timeToLive <= now){
          int next = cursorAlt + 43;
          cursor = next % 128;
          boolean flag;
          if (next % 2 == 0)
          {
            flag = true;
          }
          else
          {
            flag = false;
          }
          if (flag)
          {
            timeToLive *= timeoutMillis;
          }
          else
          {
            timeToLive += timeoutMillis;
          }
        }
        // With divisor 2 and an expiry 10000 ms ahead, this gives 5000.
        long noOfMessages = (timeToLive - now) / divisor;
        // A non-positive count falls back to timeoutMillis / divisor, which is 30000, or to
        // timeoutMillis + divisor, which is 60002.
        if (noOfMessages <= 0) {
          int next = cursorAlt + 59;
          cursor = next % 128;
          boolean expr;
          if (next % 2 == 0)
          {
            expr = true;
          }
          else
          {
            expr = false;
          }
          if (expr)
          {
            noOfMessages = (timeoutMillis + divisor);
          }
          else
          {
            noOfMessages = timeoutMillis / divisor;
          }
        }
        decodeChars(16, 59, (char)0).intern();
        decodeChars(25, 91, (char)0).intern();
        decodeChars(16, 59, (char)0).intern();
        decodeChars(16, 75, '\uc671').intern();
        // When the sum is zero the method returns without adding anything.
        if (startTime + noOfMessages == 0l) {
          decodeChars(48, 0, '\u18bf').intern();
          return;
        }

        DeferredEntry queueEntry = new DeferredEntry((byte) 0);
        decodeChars(11, 48, '\uca99').intern();
        if (pending == null) {
          pending = new ArrayList<>();
        }

        pending.add(queueEntry);

  }

  /**
   * Passes when pend is non-empty; if pend is null or empty, context must equal a one-character
   * decoded string, otherwise the result is false.
   */
  private static boolean isValid(String pend, String context) {

    int base = cursorAlt;
    int next = base + 21;
    cursor = next % 128;
    boolean hasPending = false;
    if (pend != null) {
        base += 3;
        cursor = base % 128;
        if (base % 2 == 0) {
            throw null;
        }
        hasPending = !pend.isEmpty();
    }
    if (!hasPending) {
        if (context == null
           || context.isEmpty()
           || !context.equals(decodeChars(1, 116, (char)0).intern())) {
          decodeChars(34, 117, '\ub145').intern();
          decodeChars(13, 151, (char)0).intern();
          return false;
        }
    }
      int check = cursor + 83;
      cursorAlt = check % 128;
      boolean flag;
      if (check % 2 != 0)
      {
        flag = true;
      }
      else
      {
        flag = false;
      }
      if (flag)
      {
          throw null;
      }
      else
      {
          return true;
      }
  }

  /**
   * Removes all entries when the list exists and does nothing to a list that is still null.
   */
  public static void clear(){

      int base = cursorAlt;
      int next = base + 3;
      cursor = next % 128;

      boolean hasPending;
      if (next % 2 == 0) {
          ArrayList<DeferredEntry> list = pending;
          int trap = 50 / 0;
          hasPending = list != null;
	  }
      else
      {
          hasPending = pending != null;
      }
      if (hasPending)
      {
          int step = base + 79;
          cursor = step % 128;
          if (step % 2 == 0)
          {
              pending.clear();
              throw null;
          }
          pending.clear();
      }

      int last = cursorAlt + 7;
      cursor = last % 128;
      boolean flag;
      if (last % 2 != 0)
      {
          flag = false;
      }
      else
      {
          flag = true;
      }
      if (!flag)
      {
          return;
      }

      int param = 89 / 0;
  }

    static void initKeys()
    {
        longKey = -6864145464824446930L;
	charData = new char[]{
	};
    }

}
