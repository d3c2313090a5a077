/*
 * Wraps Character.digit on the char code, so invalid digits yield -1.
 */
package text.chars

fun Char.digitOf(radix: Int): Int = Character.digit(code, radix)
