package reflection

import app.util.functions.UnaryFunction

/**
 * Interface for a property whose value is read from a given receiver.
 *
 * @param R type of the receiver passed to [get]
 */
public interface PropertyWithReceiver<R, V> : PropertyBase<V>, UnaryFunction<R, V> {

    /**
     * Returns the value of the property for the given instance.
     * @param receiver dispatch receiver, the instance to return the value for
     * @return the property value
     */
    public operator fun get(receiver: R): V

    /**
     * The getter takes the receiver R and yields V, the same mapping as get.
     */
    override val getter: Getter<R, V>

    public interface Getter<R, V> : GetterBase<V>, UnaryFunction<R, V>
}
