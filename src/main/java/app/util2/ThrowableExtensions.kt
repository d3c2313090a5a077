/*
 * Attaches a suppressed exception, skipping self-suppression, and renders a throwable's full stack
 * trace to a String.
 */
package app.util2

internal fun Throwable.attachSuppressed(exception: Throwable) {
    if (this !== exception) suppression2.SuppressionCompat().addSuppressed(this, exception)
}

internal fun Throwable.stackTraceString(): String {
    val result = java.io.StringWriter()
    val s = java.io.PrintWriter(result)
    printStackTrace(s)
    s.flush()
    return result.toString()
}
