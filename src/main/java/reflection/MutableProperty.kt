/*
 * Property whose setter is both a suspendable callable returning Unit and a function from V to
 * Unit.
 */
package reflection

import app.util.functions.UnaryFunction

public interface MutableProperty<V> : MutablePropertyBase<V>, PropertyBase<V> {

    override val setter: Setter<V>

    public interface Setter<V> : UnitSuspendCallable<V>, UnaryFunction<V, Unit>
}
