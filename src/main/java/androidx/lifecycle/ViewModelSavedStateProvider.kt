package androidx.lifecycle

import android.os.Bundle
import androidx.savedstate.SavedStateRegistry
import app.util2.lazy

/**
 * A [SavedStateRegistry.SavedStateProvider] that saves the state of all the [SavedStateHandle]s
 * held by the view model of a [ViewModelStoreOwner]. It also provides API to
 * [consumeRestoredStateForKey] for a specific key.
 */
internal class ViewModelSavedStateProvider(
    private val savedStateRegistry: SavedStateRegistry,
    viewModelStoreOwner: ViewModelStoreOwner
) : SavedStateRegistry.SavedStateProvider {

    /**
     * Lazy, so the view model is only created on first access, from performRestore or saveState.
     */
    private val handlesViewModelLazy = lazy {
        viewModelStoreOwner.viewModel()
    }

    private val viewModel: SavedStateHandlesViewModel get() = handlesViewModelLazy.value

    private var restored = false

    private var restoredBundle: Bundle? = null

    override fun saveState() = Bundle().apply {
        // Restored keys not yet consumed are carried over, so handles not yet created keep their
        // state; live handles then overwrite matching keys.
        if (restoredBundle != null) {
            putAll(restoredBundle)
        }
        viewModel.handles.forEach { (key, handle) ->
            val savedState = handle.savedStateProvider().saveState()
            // Handles that return Bundle.EMPTY are left out of the saved bundle.
            if (savedState != Bundle.EMPTY) {
                putBundle(key, savedState)
            }
        }
        // The next performRestore reads the registry again
        restored = false
    }

    /**
     * Consumes the restored state for a given SavedStateHandle identified by the provided [key].
     *
     * @param key the key that uniquely identifies the SavedStateHandle from previous restores
     */
    fun consumeRestoredStateForKey(key: String) = performRestore().let {
        // Restores first, so the lookup sees the registry's bundle; gives null for an unknown or
        // already consumed key.
        restoredBundle?.getBundle(key).also {
            // "consumed" the key here in a sense that if we get asked again
            // we should return null rather than rereading the value
            restoredBundle?.remove(key)
            // Dropping the emptied bundle means saveState copies nothing further from it.
            if (restoredBundle?.isEmpty == true) {
                restoredBundle = null
            }
        }
    }

    /**
     * Restores the state from [SavedStateRegistry] and primes [handlesViewModelLazy].
     */
    fun performRestore() {
        // The registry is read once, until saveState clears the flag.
        if (!restored) {
            val newState = savedStateRegistry.consumeRestoredStateForKey(
                SAVED_STATE_KEY
            )
            if (newState != null) {
                restoredBundle = (restoredBundle ?: Bundle()).apply { putAll(newState) }
            }
            restored = true
            // this forces our ViewModel to be created
            viewModel
        }
    }
}

/**
 * Registry key that the combined bundle of all handles is restored from.
 */
private const val SAVED_STATE_KEY = "androidx.lifecycle.internal.SavedStateHandlesProvider"
