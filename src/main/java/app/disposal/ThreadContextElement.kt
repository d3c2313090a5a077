package app.disposal

/**
 * The coroutine context element that sets a thread's state while a coroutine runs: kotlinx.coroutines' own.
 */
typealias ThreadContextElement<S> = kotlinx.coroutines.ThreadContextElement<S>
