package androidx.lifecycle

/**
 * Holds the SavedStateHandles of one ViewModelStoreOwner by key; ViewModelSavedStateProvider saves them.
 */
internal class SavedStateHandlesViewModel : ViewModel() {
    val handles = mutableMapOf<String, SavedStateHandle>()
}

/**
 * The owner's SavedStateHandlesViewModel, created in its store on first use and kept there.
 */
internal fun ViewModelStoreOwner.viewModel(): SavedStateHandlesViewModel =
    ViewModelProvider(this, ViewModelProvider.NewInstanceFactory()).get(SavedStateHandlesViewModel::class.java)
