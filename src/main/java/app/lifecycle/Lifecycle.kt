/*
 * Declares a start and stop callback pair for components to implement.
 */
package app.lifecycle

public interface Lifecycle {
    public fun onStart()

    public fun onStop()
}
