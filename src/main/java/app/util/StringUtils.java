package app.util;

@SuppressWarnings({"unused"})
public class StringUtils {

  // Must not occur inside any element, or split returns more pieces than join received.
  private static String SEPARATOR = "__,__";

  /**
   * Method que transforms array into string.
   * @param array
   * @return String
   */
  public static String join(final String[] array) {
    final StringBuffer sb = new StringBuffer();
    for(String n : array) {
      sb.append(n);
      sb.append(SEPARATOR);
    }
    final int lastSeparatorPosition = sb.lastIndexOf(SEPARATOR);
    if (lastSeparatorPosition >= 0) {
      // The end index runs one past the buffer, and StringBuffer.delete clamps it, so only the
      // trailing separator goes. {"a","b"} gives "a__,__b", and an empty array gives "".
      sb.delete(lastSeparatorPosition, lastSeparatorPosition + SEPARATOR.length() + 1);
    }

    return sb.toString();
  }

  /**
   * Method that returns array from string representation data.
   * @param stringRepresentation
   * @return String[]
   */
  public static String[] split(final String stringRepresentation) {
    // The separator is a regex with no special characters. Trailing empty elements are dropped:
    // join({"a",""}) splits back to {"a"}, and "" gives {""}.
    return stringRepresentation.split(SEPARATOR);
  }

  /**
   * Method que trunca uma string caso seu tamanho seja maior a um determinado número de caracteres.
   * @param string
   * @param truncationLimit
   * @param truncationDelimiter
   * @return String truncada
   */
  public static String truncate(final String string, final int truncationLimit, final String truncationDelimiter) {
    final StringBuilder sb = new StringBuilder();
    // truncate("abcdef", 3, "...") gives "abc...", so a result can exceed the limit by the
    // delimiter's length. A negative limit throws.
    sb.append(string.substring(0, Math.min(truncationLimit, string.length())));
    if (string.length() > truncationLimit) {
      sb.append(truncationDelimiter);
    }
    return sb.toString();
  }

  /**
   * Method que verifica se a string não é nula ou vazia.
   * @param string String a ser verificada
   * @return boolean
   */
  public static boolean isNotEmpty(final String string) {
    return string != null && !string.isEmpty();
  }

}
