/*
 * A shared no-op handle: dispose does nothing, and childCancelled always returns false.
 */
package app.disposal

object NonDisposableHandle : DisposableHandle, ChildHandle {
    override fun dispose() {}
    override fun childCancelled(cause: Throwable): Boolean = false
    override fun toString(): String = "NonDisposableHandle"
}
