/*
 * Attaches one throwable to another as suppressed by calling Throwable's addSuppressed through
 * reflection. The Method objects are looked up once, when the private SuppressionMethods object is
 * first used, and are then shared by every call. If no matching method is found, adding does
 * nothing. The default platform strategy is a FallbackStrategy.
 */
package suppression

import strategy.FallbackStrategy
import strategy.PlatformStrategy
import java.lang.reflect.Method

public open class ThrowableSuppressor {
  public open fun addSuppressed(cause: Throwable, exception: Throwable): Unit {
    // Reading this field first initializes SuppressionMethods, which runs the reflective scan
    // once.
    val addSuppressedMethod = SuppressionMethods.addSuppressedMethod
    try {
      // The safe call makes this a no-op when the scan found no addSuppressed method.
      addSuppressedMethod?.invoke(cause, exception)
    } catch (catchedThrowable: Throwable) {
      throw catchedThrowable
    }
    return
  }

  public open fun defaultPlatformStrategy(): PlatformStrategy {
    return FallbackStrategy()
  }

  // Looks up Throwable's suppression methods by reflection
  private object SuppressionMethods {
    public val addSuppressedMethod: Method?
    public val getSuppressedMethod: Method?
    init {
      val methods: Array<Method> = Throwable::class.java.getMethods()
      var addSuppressedMethod: Method? = null
      var getSuppressedMethod: Method? = null
      for (method: Method in methods) {
        // Only the first public addSuppressed whose sole parameter is Throwable is kept.
        if (addSuppressedMethod === null && method.getName() == "addSuppressed" &&
            method.getParameterTypes().single() == Throwable::class.java) {
          addSuppressedMethod = method
        }
        // Matches by name alone and keeps the first hit.
        if (getSuppressedMethod === null && method.getName() == "getSuppressed") {
          getSuppressedMethod = method
        }
      }
      // The locals are assigned to the vals after the loop, so each val is set exactly once.
      this.addSuppressedMethod = addSuppressedMethod
      this.getSuppressedMethod = getSuppressedMethod
    }
  }
}
