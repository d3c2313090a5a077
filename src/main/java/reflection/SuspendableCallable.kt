/*
 * Reflective callable that is also a Kotlin Function producing R.
 */
package reflection

public interface SuspendableCallable<out R> : ReflectCallable<R>, Function<R> {

    override val isSuspend: Boolean
}
