package app.contact

import android.view.View
import media.talkative.mobify.base.BaseFragment
import media.talkative.mobify.models.Organization

/**
 * Represents a fragment that can bind an Organization and handle its contacts.
 */
abstract class ContactFragment : BaseFragment() {

    // Cache to avoid the cost of multiple findViewById() calls
    val viewCache: MutableMap<Int, View> = mutableMapOf()

    /**
     * Binds the specified organization to the current view.
     *
     * @param organization the Organization to be bound
     */
    abstract fun bindOrganization(organization: Organization)

    open fun clearViewCache() {
        viewCache.clear()
    }

    /**
     * The view is destroyed before this runs, so every cached view belongs to the old hierarchy
     * and must be dropped.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }
}
