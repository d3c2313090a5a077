package reflection

/**
 * The type that ReflectCallable.returnType reports: Kotlin's own reflective type.
 */
public typealias KType = kotlin.reflect.KType
