package androidx.lifecycle

import app.coroutines.CoroutineContext
import app.disposal.CoroutineScope
import app.disposal.cancel
import java.io.Closeable

/**
 * A simple wrapper around [CoroutineScope]. [close] will call [cancel] on the coroutine context.
 */
internal class CloseableCoroutineScope(
        private val context: CoroutineContext
) : Closeable,
        CoroutineScope {
    override val coroutineContext: CoroutineContext
        get() = context

    /**
     * Cancelling the context cancels every coroutine launched in this scope.
     */
    override fun close() {
        coroutineContext.cancel()
    }
}
