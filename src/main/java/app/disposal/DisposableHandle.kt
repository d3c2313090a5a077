package app.disposal

/**
 * A handle whose dispose releases what it holds: kotlinx.coroutines' own.
 */
typealias DisposableHandle = kotlinx.coroutines.DisposableHandle
