/*
 * Declares four no-argument callbacks: completion, cancel, retry and dismissal.
 */
package app.callbacks

interface ActionCallbacks {
    fun onComplete()

    fun onCancel2()

    fun onRetry()

    fun onDismiss2()
}
