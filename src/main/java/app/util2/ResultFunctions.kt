/*
 * Creates Failure markers and rethrows their exception; any other receiver passes silently.
 */
package app.util2

fun createFailure(exception: Throwable): Any =
    Result.Failure(exception)

fun Any?.throwOnFailure() {
    if (this is Result.Failure) throw exception
}
