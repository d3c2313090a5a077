package reflection

/**
 * A property that is also written, through its setter.
 */
public interface MutablePropertyBase<V> : PropertyBase<V> {

    public val setter: UnitSuspendCallable<V>
}
