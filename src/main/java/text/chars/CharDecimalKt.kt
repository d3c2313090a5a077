/*
 * Parses a decimal digit, throwing IllegalArgumentException on anything else, and compares chars
 * with optional case folding through uppercase and then lowercase forms.
 */
package text.chars

fun Char.decimalDigitOf(): Int {
    val digit = digitOf(radix = 10)
    require(digit >= 0) { "Char $this is not a decimal digit" }
    return digit
}

fun Char.equalsChar(other: Char, ignoreCase: Boolean): Boolean {
    if (this == other) return true
    if (!ignoreCase) return false
    val thisUpper = this.uppercaseChar()
    val otherUpper = other.uppercaseChar()
    return thisUpper == otherUpper || thisUpper.lowercaseChar() == otherUpper.lowercaseChar()
}
