package reflection

/**
 * A property, read through its getter.
 */
public interface PropertyBase<out V> : ReflectCallable<V> {

    public val getter: GetterBase<V>
}
