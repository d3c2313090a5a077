/*
 * Holds either a plain success value or a Failure wrapping a Throwable in one field. isSuccess,
 * isFailure and exceptionOrNull all decide by checking whether that field is a Failure, and two
 * Failures are equal when their exceptions are equal.
 */
package app.util2

import java.io.Serializable

@JvmInline
value class Result<out T> internal constructor (
    internal val value: Any?
) : Serializable {
    val isSuccess: Boolean get() = value !is Failure
    val isFailure: Boolean get() = value is Failure

    fun exceptionOrNull(): Throwable? =
        when (value) {
            is Failure -> value.exception
            else -> null
        }

    companion object

    internal class Failure(
        @JvmField val exception: Throwable
    ) : Serializable {
        override fun equals(other: Any?): Boolean = other is Failure && exception == other.exception
        override fun hashCode(): Int = exception.hashCode()
        override fun toString(): String = "Failure($exception)"
    }
}
