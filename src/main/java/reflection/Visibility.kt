/*
 * The four visibility levels a ReflectCallable can report, or null.
 */
package reflection

public enum class Visibility {
    PUBLIC,
    PROTECTED,
    INTERNAL,
    PRIVATE
}
