/*
 * Serializable two-value holder whose toString prints "(first, second)".
 */
package app.util2

import java.io.Serializable

data class Pair<out A, out B>(
    val first: A,
    val second: B
): Serializable {
    override fun toString() = "($first, $second)"
}
