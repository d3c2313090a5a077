package app.util.functions

import app.util2.Continuation

/** Interface for functions that take one argument. */
interface UnaryFunction<in T, out R> : Continuation<R> {
  /**
   * Applies the function to one input and returns its result.
   */
  operator fun invoke(input: T): R
}
