/*
 * Shows the navigation menu as a list with a welcome title, and opens the screen for each tapped
 * entry. The fragment registers with the event dispatcher for profile and network events in
 * onCreate and unregisters in onDestroy, so callbacks can arrive while no view exists. Profile
 * changes, a successful network result and view creation each rebuild the list through setupList,
 * while pull-to-refresh starts an organization page sync. Taps come back from the adapter through
 * onNavigate, which matches the item id against string resource ids to pick an activity or the
 * logout dialog.
 */
package app.navigation

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.account.OrganizationPageDownloader
import events.EventDispatcher
import app.ids.ViewIds
import network.NetworkListener
import app.navigation2.NavigationAdapter
import profile.ProfileListener
import app.util.NavigationMenu
import br.com.cni.talkative.R
import im.crisp.client.ChatActivity
import media.talkative.mobify.activities.ContactUsActivity
import media.talkative.mobify.activities.ProfileMyDataActivity
import media.talkative.mobify.activities.ProfileNetworksActivity
import media.talkative.mobify.activities.ProfileNotificationsActivity
import media.talkative.mobify.base.BaseFragment
import media.talkative.mobify.base.MobifyApplication
import media.talkative.mobify.forum.ui.ForumActivity
import media.talkative.mobify.views.achievement.AchievementsActivity
import media.talkative.mobify.views.customPage.CustomPageActivity
import media.talkative.mobify.views.customPage.FAQActivity
import media.talkative.mobify.views.donation.DonationActivity
import media.talkative.mobify.views.download.DownloadActivity
import media.talkative.mobify.views.history.HistoryActivity
import media.talkative.mobify.views.myConnections.MyConnectionsActivity
import media.talkative.mobify.views.organization.OrganizationsActivity

/**
 * Acts as the adapter's tap listener and as a profile and network listener; all three roles lead
 * to the same list rebuild in setupList.
 */
class NavigationFragment : BaseFragment(), NavigationAdapter.OnNavigationListener, ProfileListener, NetworkListener {

    private lateinit var swipeRefreshLayout: SwipeRefreshLayout
    /**
     * Replaced, not updated, on each setupList call; only the adapter currently attached to the
     * list is held here.
     */
    private lateinit var adapter: NavigationAdapter

    companion object {
        fun newInstance() = NavigationFragment()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registration lasts for the whole fragment instance and outlives each view, which is why
        // setupList checks for a view and the network callbacks check the refresh layout field.
        EventDispatcher.getInstance().addProfileListener(this)
        EventDispatcher.getInstance().addNetworkListener(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root = inflater.inflate(R.layout.fragment_navigation, container, false)

        root.findViewById<SwipeRefreshLayout>(ViewIds.swipeRefreshInNavigation).setColorSchemeResources(R.color.colorAccent)
        // The lambda captures root, so the refresh acts on this inflated view even though the same
        // layout is stored in the field below.
        root.findViewById<SwipeRefreshLayout>(ViewIds.swipeRefreshInNavigation).setOnRefreshListener {
            // OnRefreshListener is implemented as a lambda expression

            // Reloading data
            refreshNavigation(root)
        }
        // The network callbacks read this lateinit field only once it has been assigned.
        // Reading it earlier throws UninitializedPropertyAccessException.
        swipeRefreshLayout = root.findViewById(ViewIds.swipeRefreshInNavigation)

        return root
    }

    override fun onDestroy() {
        EventDispatcher.getInstance().removeProfileListener(this)
        EventDispatcher.getInstance().removeNetworkListener(this)
        super.onDestroy()
    }

    override fun onProfileChanged() {
        activity?.runOnUiThread {
            // Reload data
            setupList()
        }
    }

    private fun refreshNavigation(view: View) {
        // The indicator is cleared right after this call returns, without waiting for a network
        // callback; onNetworkSuccess and onNetworkError clear it again.
        OrganizationPageDownloader.instance.syncOrganizationPages()

        // Stop the refreshing indicator
        view.findViewById<SwipeRefreshLayout>(ViewIds.swipeRefreshInNavigation).isRefreshing = false
    }

    override fun onNetworkSuccess() {
        // Stopping the refreshing indicator
        if (::swipeRefreshLayout.isInitialized) swipeRefreshLayout.isRefreshing = false

        // Reloading data
        activity?.runOnUiThread {
            // Posted to the UI thread because it touches the list and its adapter; if the fragment
            // has no activity, the rebuild is skipped.
            setupList()
        }
    }

    /**
     * Unlike success, an error leaves the current list in place and only reports the generic error
     * text.
     */
    override fun onNetworkError() {
        // Stopping the refreshing indicator
        if (::swipeRefreshLayout.isInitialized) swipeRefreshLayout.isRefreshing = false

        // Show error message
        showError(getString(R.string.generic_error))
    }

    /**
     * Builds a fresh adapter on every call instead of updating the existing one. If the view
     * does not exist, nothing is done; onViewCreated builds the list again.
     */
    private fun setupList() {
        // view is null before onCreateView and after onDestroyView, and a dispatcher callback can
        // still arrive at those times.
        if (view == null) return
        var title: String? = null

        // Getting name of the logged user
        val login = MobifyApplication.getInstance().login
        // Login, account and profile must all be present; if any is missing, title stays null and
        // the adapter gets no welcome text.
        if (login != null && login.account != null && login.account.profile != null) {
            title = String.format(getString(R.string.fmt_navigation_welcome), login.account.profile.name)
        }

        // Updating adapter
        adapter = NavigationAdapter(title, NavigationMenu.buildMenuItems(), this)

        // Setting up the list
        requireView().findViewById<RecyclerView>(ViewIds.navigationList).layoutManager = LinearLayoutManager(context)
        // The layout manager is reset together with the adapter on every rebuild.
        requireView().findViewById<RecyclerView>(ViewIds.navigationList).adapter = adapter
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupList()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onNavigate(navitagion: NavigationItem) {
        // context is null once the fragment is detached, and the tap is then ignored.
        if (context != null) {
            when (navitagion.id) {
                R.string.contact_us -> startActivity(Intent(context, ContactUsActivity::class.java))
                R.string.downloads -> startActivity(Intent(context, DownloadActivity::class.java))
                R.string.forum -> startActivity(Intent(context, ForumActivity::class.java))
                R.string.help_support -> startActivity(Intent(context, ChatActivity::class.java))
                R.string.history -> startActivity(Intent(context, HistoryActivity::class.java))
                // invitations and organizations open the same screen, as do password_update and
                // title_my_data further down.
                R.string.invitations,
                R.string.organizations  -> startActivity(Intent(context, OrganizationsActivity::class.java))
                R.string.logout -> {
                    val builder = AlertDialog.Builder(requireContext())
                    builder.setTitle(R.string.attention)
                    builder.setMessage(R.string.logout_message)
                    // The positive button only calls logout; the dialog closes through the default
                    // button handling.
                    builder.setPositiveButton(R.string.yes) { di, _ ->
                        // Logging out
                        MobifyApplication.getInstance().logout()
                    }
                    builder.setNegativeButton(R.string.no) { di, _ ->
                        di.dismiss()
                    }
                    showDialog(builder.create())
                }
                R.string.menu_donation -> startActivity(Intent(context, DonationActivity::class.java))
                R.string.my_connections -> startActivity(Intent(context, MyConnectionsActivity::class.java))
                R.string.networks -> startActivity(Intent(context, ProfileNetworksActivity::class.java))
                R.string.notifications -> startActivity(Intent(context, ProfileNotificationsActivity::class.java))
                R.string.password_update -> startActivity(Intent(context, ProfileMyDataActivity::class.java))
                R.string.scores_and_achievements -> startActivity(Intent(context, AchievementsActivity::class.java))
                R.string.tips -> startActivity(Intent(context, FAQActivity::class.java))
                R.string.title_my_data -> startActivity(Intent(context, ProfileMyDataActivity::class.java))
                else -> {
                    // Creating intent
                    val intent = Intent(context, CustomPageActivity::class.java)
                    // Any id not matched above is sent as a page number under PAGE_PARAM, widened
                    // to Long; for example, id 42 becomes the extra 42L.
                    intent.putExtra("PAGE_PARAM", navitagion.id.toLong())

                    // Starting activity
                    startActivity(intent)
                }
            }
        }
    }

}
