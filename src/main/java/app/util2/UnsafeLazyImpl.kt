/*
 * Lazy value with no locking or volatile fields, meant for use from one thread; the first read of
 * value runs callback, caches the result and drops callback.
 */
package app.util2

import java.io.Serializable

internal class UnsafeLazyImpl<out T>(callback: () -> T) : Lazy<T>, Serializable {
    private var callback: (() -> T)? = callback
    private var cachedValue: Any? = UninitializedValue

    private fun writeReplace(): Any = InitializedLazy(value)

    override val value: T
        get() {
            if (cachedValue === UninitializedValue) {
                // If callback throws, nothing is cached and callback is kept, so the next read
                // tries again.
                val typedValue = callback!!()
                cachedValue = typedValue
                callback = null
                return typedValue
            }
            @Suppress("UNCHECKED_CAST")
            return cachedValue as T
        }

    override fun isInitialized(): Boolean = cachedValue !== UninitializedValue

    override fun toString(): String = if (isInitialized()) value.toString() else "Lazy value not initialized yet."
}
