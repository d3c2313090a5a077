/*
 * Suspendable callable fixed to return Unit, which MutableProperty.Setter extends.
 */
package reflection

public interface UnitSuspendCallable<V> : SuspendableCallable<Unit>
