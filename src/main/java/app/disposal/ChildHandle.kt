package app.disposal

/**
 * The handle that ties a child to its parent; childCancelled tells the parent that the child was cancelled
 * with cause and answers whether the parent takes the cancellation on.
 */
interface ChildHandle : DisposableHandle {
    fun childCancelled(cause: Throwable): Boolean
}
