package app.util2

/**
 * The function type that yields an R, as UnaryFunction extends it: Kotlin's own Function.
 */
typealias Continuation<R> = Function<R>
