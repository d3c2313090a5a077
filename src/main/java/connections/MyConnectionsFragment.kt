/*
 * Lists the connections of one organization and lets the user choose and persist their sort order.
 * onCreate registers the fragment as an invite listener on EventDispatcher and onDestroy removes
 * it. Loads go through OrganizationSelector.selectOrganization, and the results come back through
 * the ConnectionsView callbacks, which fill the adapter, toggle the empty view and stop the
 * refresh spinner. Because the listener outlives the view, each callback that touches views first
 * returns when view is null. The sort index lives in the "LoginPersistence" preferences and
 * indexes both the sort-label array and sortConnections.
 */
package connections

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.app.AlertDialog
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.account.OrganizationSelector
import app.comments.ConnectionsAdapter
import events.EventDispatcher
import app.ids.ViewIds
import invitations.ConnectionsView
import br.com.cni.talkative.R
import media.talkative.mobify.base.BaseFragment
import media.talkative.mobify.components.CustomTextView
import media.talkative.mobify.models.AccountInvitation
import media.talkative.mobify.models.Organization

class MyConnectionsFragment : BaseFragment(), ConnectionsView {

    private var organization: Organization? = null
    private var adapter: ConnectionsAdapter? = null
    /**
     * Index into my_connections_sort_types, defaulting to 0; a stored value outside that array's
     * range would make the label lookups throw.
     */
    private var sortOrder: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The registration spans onCreate to onDestroy, which is wider than the view's lifetime.
        EventDispatcher.getInstance().addInviteListener(this)
        organization = arguments?.getSerializable(ORGANIZATION_ARG_KEY) as Organization?
        sortOrder = requireContext().getSharedPreferences("LoginPersistence",
            Context.MODE_PRIVATE).getInt(SORT_ORD_PREF_KEY, 0)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        val rootView = inflater.inflate(R.layout.fragment_my_connections_conns, container, false)

        rootView.findViewById<RecyclerView>(ViewIds.connectionsList).layoutManager = LinearLayoutManager(context)
        // Starts with an empty list, so onInvitesReceived always takes the update branch while this
        // adapter exists.
        adapter = ConnectionsAdapter(ArrayList())
        rootView.findViewById<RecyclerView>(ViewIds.connectionsList).adapter = adapter
        rootView.findViewById<SwipeRefreshLayout>(ViewIds.connectionsRefresh).setColorSchemeResources(R.color.colorAccent)
        // Pull-to-refresh passes force = true; only onInvitesRefreshed turns the spinner off
        // again.
        rootView.findViewById<SwipeRefreshLayout>(ViewIds.connectionsRefresh).setOnRefreshListener { refreshConnections(true) }

        rootView.findViewById<LinearLayout>(ViewIds.sortByButton).setOnClickListener { showSortDialog() }
        rootView.findViewById<CustomTextView>(ViewIds.sortByText).text =
                resources.getStringArray(R.array.my_connections_sort_types)[sortOrder]

        return rootView
    }

    override fun onDestroy() {
        EventDispatcher.getInstance().removeInviteListener(this)
        super.onDestroy()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The first load waits until here because refreshConnections calls requireView, which
        // throws before a view exists.
        refreshConnections(false)
    }

    override fun onInvitesReceived(newOrganization: Organization?,
                                 connections: List<AccountInvitation>?) {
        if (view == null) return
        // A null list, a null organization and an empty list all show the empty view. For example,
        // an empty list takes the else branch, leaves the adapter unchanged and makes the empty
        // view visible.
        if (connections != null &&
                newOrganization != null && connections.isNotEmpty()) {
            if (adapter == null) {
                adapter = ConnectionsAdapter(connections)
                requireView().findViewById<RecyclerView>(ViewIds.connectionsList).adapter = adapter
                adapter?.sortConnections(sortOrder)
            } else {
                adapter!!.updateDataset(connections)
                // Sorting is reapplied after every replacement, so the saved order also holds for
                // newly received data.
                adapter?.sortConnections(sortOrder)
            }

            requireView().findViewById<NestedScrollView>(ViewIds.emptyConnectionsView).visibility = View.GONE
        } else {
            requireView().findViewById<NestedScrollView>(ViewIds.emptyConnectionsView).visibility = View.VISIBLE
        }
    }

    /**
     * Shows the empty view without clearing the adapter, so old rows stay behind it.
     */
    override fun onInvitesChanged() {
        if (view == null) return
        requireView().findViewById<NestedScrollView>(ViewIds.emptyConnectionsView).visibility = View.VISIBLE
    }

    /**
     * Loading state is ignored here; the spinner is cleared only in onInvitesRefreshed.
     */
    override fun onInvitesLoading(newLoadingState: Boolean) {}

    override fun onInvitesRefreshed() {
        if (view == null) return
        requireView().findViewById<SwipeRefreshLayout>(ViewIds.connectionsRefresh).isRefreshing = false
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun refreshConnections(force: Boolean) {
        // The empty view is hidden before each request; onInvitesReceived or onInvitesChanged decides
        // whether it shows again.
        requireView().findViewById<NestedScrollView>(ViewIds.emptyConnectionsView).visibility = View.GONE
        // force is false for the initial load in onViewCreated and true only for a swipe refresh.
        OrganizationSelector.getInstance().selectOrganization(organization, force)
    }

    private fun showSortDialog() {
        // Skipped when the fragment has no context, since both the dialog and the preferences need
        // one.
        context?.let {
            val prefs = requireContext()
                    .getSharedPreferences("LoginPersistence", Context.MODE_PRIVATE)
            val values = resources.getStringArray(R.array.my_connections_sort_types)
            // The checked item comes from the stored preference. Picking that same item only
            // dismisses the dialog. Picking another one stores it, updates sortOrder and the
            // label, and re-sorts. For example, with 0 stored, choosing 2 saves 2, shows array
            // entry 2 and calls sortConnections(2).
            val dialog = AlertDialog.Builder(requireContext())
                    .setTitle(getString(R.string.order_by))
                    .setSingleChoiceItems(values,
                            prefs.getInt(SORT_ORD_PREF_KEY, 0)) { dialog, selected ->
                        if (prefs.getInt(SORT_ORD_PREF_KEY, 0) != selected) {
                            // apply writes in the background, and sortOrder is updated in memory
                            // right after, so the UI does not wait for the write.
                            prefs.edit().putInt(SORT_ORD_PREF_KEY, selected).apply()
                            sortOrder = selected
                            requireView().findViewById<CustomTextView>(ViewIds.sortByText).text =
                                    resources.getStringArray(R.array.my_connections_sort_types)[sortOrder]
                            adapter?.sortConnections(sortOrder)
                        }
                        dialog.dismiss()
                    }.create()

            showDialog(dialog)
        }
    }

    companion object {

        private val ORGANIZATION_ARG_KEY = "ORGANIZATION_ARG"
        /**
         * Read in onCreate and written in showSortDialog, always within the "LoginPersistence"
         * preferences file.
         */
        private val SORT_ORD_PREF_KEY = "order_my_connections_conns"

        /**
         * Like InvitationFragment.newInstance, this returns null for a null organization and
         * otherwise stores it as a Serializable argument.
         */
        fun newInstance(organization: Organization?): MyConnectionsFragment? {
            var fragment: MyConnectionsFragment? = null
            if (organization != null) {
                fragment = MyConnectionsFragment()
                val args = Bundle()
                args.putSerializable(ORGANIZATION_ARG_KEY, organization)
                fragment.arguments = args
            }

            return fragment
        }
    }
}
