/*
 * Lazy value computed at most once under a lock, which is the instance itself unless one is passed
 * in. value first reads the volatile cachedValue without locking and enters synchronized(lock)
 * only while it still holds UninitializedValue.
 */
package app.util2

import java.io.Serializable

internal class SynchronizedLazyImpl<out T>(callback: () -> T, lock: Any? = null) : Lazy<T>, Serializable {
    private var initializer: (() -> T)? = callback
    @Volatile private var cachedValue: Any? = UninitializedValue
    private val lock = lock ?: this

    private fun writeReplace(): Any = InitializedLazy(value)

    override val value: T
        get() {
            val _v1 = cachedValue
            if (_v1 !== UninitializedValue) {
                @Suppress("UNCHECKED_CAST")
                return _v1 as T
            }

            return synchronized(lock) {
                // Checked again inside the lock because another thread may have stored the value
                // while this one waited; if initializer throws, cachedValue stays unset and the
                // next access retries.
                val _v2 = cachedValue
                if (_v2 !== UninitializedValue) {
                    @Suppress("UNCHECKED_CAST") (_v2 as T)
                } else {
                    val typedValue = initializer!!()
                    cachedValue = typedValue
                    initializer = null
                    typedValue
                }
            }
        }

    override fun isInitialized(): Boolean = cachedValue !== UninitializedValue

    override fun toString(): String = if (isInitialized()) value.toString() else "Lazy value not initialized yet."
}
