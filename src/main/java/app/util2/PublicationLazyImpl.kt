/*
 * Lazy value that may run its initializer on several threads at once but keeps only the first
 * result stored. value reads the volatile e, and while it still holds UninitializedValue runs
 * callback and tries to compare-and-set the result into e. The winner clears callback.
 */
package app.util2

import java.io.Serializable
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater

internal class PublicationLazyImpl<out T>(initializer: () -> T) :
    Lazy<T>,
    Serializable
{
    @Volatile private var callback: (() -> T)? = initializer

    @Volatile private var e: Any? = UninitializedValue

    private fun writeReplace(): Any = InitializedLazy(value)

    // If all other fields are safely published, we do not need to use volatile or synchronized
    // for an initialValue field
    private val initialValue: Any = UninitializedValue


    override val value: T
        get() {
            val _v1 = e
            if (_v1 !== UninitializedValue) {
                @Suppress("UNCHECKED_CAST")
                return _v1 as T
            }

            val callback = callback
            if (callback != null) {
                val newValue = callback()
                // A thread that loses the race discards its own result and returns the winner's
                // value read from e.
                if (updater.compareAndSet(this, UninitializedValue, newValue)) {
                    this.callback = null
                    return newValue
                }
            }

            @Suppress("UNCHECKED_CAST")
            return e as T
        }

    override fun isInitialized(): Boolean = e !== UninitializedValue

    override fun toString(): String = if (isInitialized()) value.toString() else "Lazy value not initialized yet."

    companion object {
        /**
         * The updater finds the field by the name "e", so renaming that field makes class
         * initialization fail.
         */
        private val updater = AtomicReferenceFieldUpdater.newUpdater(
            PublicationLazyImpl::class.java, Any::class.java, "e"
        )
    }
}
