package reflection

/**
 * The getter of a property: a callable that yields the property's value.
 */
public interface GetterBase<out V> : SuspendableCallable<V>
