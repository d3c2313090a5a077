package app.util2

/**
 * Marks a lazy value that is not computed yet, so that a computed null stays distinct from it.
 */
internal object UninitializedValue
