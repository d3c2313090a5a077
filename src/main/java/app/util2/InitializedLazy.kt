/*
 * Already-computed Lazy; the other implementations serialize as this through writeReplace.
 */
package app.util2

import java.io.Serializable

internal class InitializedLazy<out T>(override val value: T): Lazy<T>, Serializable {
    override fun isInitialized(): Boolean = true

    override fun toString(): String = value.toString()
}
