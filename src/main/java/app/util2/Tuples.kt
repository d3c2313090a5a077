/*
 * The infix to builds this package's Pair, not the standard one.
 */
package app.util2

infix public fun <A, B> A.to(that: B) = Pair(this, that)
