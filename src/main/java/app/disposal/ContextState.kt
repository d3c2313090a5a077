/*
 * Declares a thread-context element that can also merge with an overwriting element and copy
 * itself.
 */
package app.disposal

import kotlin.coroutines.CoroutineContext

interface ContextState<S> : ThreadContextElement<S> {
    fun merge(overwritingElement: CoroutineContext.Element): CoroutineContext
    fun copy(): ContextState<S>
}
