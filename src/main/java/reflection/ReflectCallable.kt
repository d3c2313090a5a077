/*
 * Describes a callable through its parameters, return type, type parameters, visibility and
 * modifier flags, and invokes it either with positional arguments or with a map of arguments.
 */
package reflection

public interface ReflectCallable<out R> : Annotated {

    public val parameters: List<Any?>

    public val returnType: KType

    public val typeParameters: List<Any?>

    public val visibility: Visibility?

    public val isFinal: Boolean

    public val isOpen: Boolean

    public val isAbstract: Boolean

    public val isSuspend: Boolean

    public fun call(vararg args: Any?): R

    public fun callBy(args: Map<Any, Any?>): R

}
