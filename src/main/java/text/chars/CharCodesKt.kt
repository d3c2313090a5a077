/*
 * Extensions that check a radix lies in the allowed range and that test a char for whitespace
 * broadly.
 */
package text.chars

fun Int.checkRadix(): Int {
    require(this in Character.MIN_RADIX..Character.MAX_RADIX) { "radix $this was not in valid range ${Character.MIN_RADIX..Character.MAX_RADIX}" }
    return this
}

fun Char.isWhitespaceOrSpace(): Boolean {
    return Character.isWhitespace(this) || Character.isSpaceChar(this)
}
