/*
 * Shows connection and invitation figures for one active organization, with a horizontal picker
 * for switching between organizations and optional tabs that swap a connections or invitations
 * fragment into the container. onCreate picks which organizations to load from a custom
 * organization id or resource flags, restores the last chosen id from the "LoginPersistence"
 * preferences and binds the header. It then calls setupTabs before showTabFragment. The activity
 * registers with EventDispatcher as an invite listener in onCreate and unregisters in onDestroy;
 * invite events rebind the header or toggle the loading spinner. The current choice lives in
 * selectedOrganization and is saved on every bind.
 */
package media.talkative.mobify.views.myConnections

import android.content.Context
import android.graphics.PorterDuff
import android.os.Bundle
import android.text.TextUtils
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ids.ViewIds
import app.util.ThemeDrawables
import br.com.cni.talkative.R
import com.google.android.material.tabs.TabLayout
import com.orm.SugarRecord
import com.squareup.picasso.Picasso
import connections.InvitationFragment
import connections.MyConnectionsFragment
import de.hdodenhof.circleimageview.CircleImageView
import invitations.ConnectionsView
import adapter.OrganizationAdapter
import media.talkative.mobify.base.BaseCollapsingToolbarActivity
import media.talkative.mobify.base.MobifyApplication
import media.talkative.mobify.components.CustomTextView
import media.talkative.mobify.models.AccountInvitation
import media.talkative.mobify.models.Organization
import events.EventDispatcher
import java.util.Locale

class MyConnectionsActivity : BaseCollapsingToolbarActivity(), TabLayout.OnTabSelectedListener, OrganizationAdapter.OnOrganizationSelectedListener, ConnectionsView {

    /**
     * Assigned in every branch of onCreate before it is read; sorted by name, and it drives both
     * the picker list and the default selection.
     */
    private lateinit var organizations: List<Organization>
    /**
     * Null until onCreateOptionsMenu runs; visible only while the organization picker covers the
     * content.
     */
    private var closeMenuItem: MenuItem? = null
    private var adapter: OrganizationAdapter? = null
            /**
             * Tab indices match the positions passed to addTab, so a tab's position can be handed
             * straight to showTabFragment.
             */
            private var connectionsTabIndex = 0
    private val invitationTabIndex = 1
    private var selectedOrganization: Organization? = null
    /**
     * Keeps the previous fragment when showTabFragment gets an index matching neither tab.
     */
    private var currentFragment: Fragment? = null
    private var actionBarView: View? = null

    // Locates the toolbar's navigation button by temporarily giving it a content description
    private val navigationButton: View?
        get() {
            // A toolbar with no navigation description is given the temporary text
            // "navigationIcon" so the button can be found by its content description.
            var hadContentDescription = !TextUtils.isEmpty(findViewById<Toolbar>(ViewIds.toolbar).navigationContentDescription)
            val currentNavigationContentDescription = if (hadContentDescription) findViewById<Toolbar>(ViewIds.toolbar).navigationContentDescription.toString() else "navigationIcon"
            findViewById<Toolbar>(ViewIds.toolbar).navigationContentDescription=currentNavigationContentDescription
            val potentialViews = ArrayList<View>()
            // Collects views whose content description contains the text; the first match is taken
            // as the navigation button.
            findViewById<Toolbar>(ViewIds.toolbar).findViewsWithText(potentialViews, currentNavigationContentDescription, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION)
            var navigationButton: View? = null
            // Stays null when nothing matched, for example when the toolbar shows no navigation
            // icon.
            if (potentialViews.size > 0) navigationButton = potentialViews[0]
            if (!hadContentDescription) findViewById<Toolbar>(ViewIds.toolbar).navigationContentDescription=null //Don't leave any temporary stuff
            return navigationButton
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_connections)

        EventDispatcher.getInstance().addInviteListener(this)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        findViewById<LinearLayout>(ViewIds.actionBarContainer).addView(layoutInflater.inflate(R.layout.view_actionbar_my_connections, findViewById(ViewIds.actionBarContainer), false))

        actionBarView = navigationButton
        val customId: Long? = ThemeDrawables.getCustomOrganizationId(MobifyApplication.getInstance())
        // Precedence is custom id, then restricted organization, then aggregated organization,
        // then every active organization whose m_custom_app is 0.
        if (customId != null) {
            val where = "m_status=? and id=?"
            val args = arrayOf("active", customId.toString())
            organizations = SugarRecord.find(Organization::class.java, where, args, null, "m_name ASC", null)
        } else {
            if (resources.getBoolean(R.bool.hasRestrictOrganization)) {
                val where = "m_status=? and id=?"
                val args = arrayOf("active", resources.getInteger(R.integer.restrictedOrganizationId).toString())
                organizations = SugarRecord.find(Organization::class.java, where, args, null, "m_name ASC", null)
            } else if (resources.getBoolean(R.bool.hasAggregateOrganization)) {
                val where = "m_status=? and id=?"
                val args = arrayOf("active", resources.getInteger(R.integer.aggregatedOrganizationId).toString())
                organizations = SugarRecord.find(Organization::class.java, where, args, null, "m_name ASC", null)
            } else {
                val where = "m_status=? and m_custom_app=0"
                val args = arrayOf("active")
                organizations = SugarRecord.find(Organization::class.java, where, args, null, "m_name ASC", null)
            }
        }
        // Without an active organization there is no connection to show.
        if (organizations.isEmpty()) { finish(); return }

       // The change button and its divider appear only when there is more than one organization to
       // pick from.
       if (organizations.size <= 1) {
            findViewById<CustomTextView>(ViewIds.changeOrganizationButton).setVisibility(View.GONE)
            findViewById<View>(ViewIds.changeOrganizationDivider).visibility=View.GONE
        } else {
            findViewById<CustomTextView>(ViewIds.changeOrganizationButton).setVisibility(View.VISIBLE)
            findViewById<View>(ViewIds.changeOrganizationDivider).visibility=View.VISIBLE
        }

        // Opening the picker hides the content with INVISIBLE and shows the close item;
        // onOptionsItemSelected and onOrganizationSelected reverse this.
        findViewById<CustomTextView>(ViewIds.changeOrganizationButton).setOnClickListener { view ->
            findViewById<RelativeLayout>(ViewIds.organizationPickerLayout).setVisibility(View.VISIBLE)
            findViewById<LinearLayout>(ViewIds.contentLayout).setVisibility(View.INVISIBLE)
            closeMenuItem?.setVisible(true)
        }

        val preferences = MobifyApplication.getInstance().getSharedPreferences("LoginPersistence", Context.MODE_PRIVATE)
        val selectedOrganizationId: Long
        // A custom id overrides the stored choice; with neither, the first organization by name is
        // the default.
        if (customId != null){
            selectedOrganizationId = customId
        } else{
            selectedOrganizationId = preferences.getLong("CONNECTIONS_ORG_SELECTED", organizations.get(0).id)
        }


        val layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        findViewById<RecyclerView>(ViewIds.organizationsRecyclerView).setLayoutManager(layoutManager)
        // The adapter gets the id so it can mark the current organization in the list.
        adapter = OrganizationAdapter(this, organizations, selectedOrganizationId)
        findViewById<RecyclerView>(ViewIds.organizationsRecyclerView).setAdapter(adapter)

        // If the stored id no longer matches an active organization, the first one is saved and
        // selected, e.g. stored 7 is gone and the first id is 3, so 3 is saved and bound. When the
        // missing id already is the first, no retry happens and the activity finishes below.
        if (!selectOrganizationById(selectedOrganizationId)) {
            if (selectedOrganizationId != organizations.get(0).id) {
                preferences.edit().putLong("CONNECTIONS_ORG_SELECTED", organizations[0].id).apply()
                selectOrganizationById(organizations[0].id!!)
            }
        }

        if (selectedOrganization == null) {
            finish()
        } else {
            setupTabs(connectionsTabIndex)
            // With an invitation total of 0, setupTabs shows no tabs and the invitation fragment
            // is shown on its own.
            showTabFragment(if (selectedOrganization!!.invitationTotal == 0) invitationTabIndex else connectionsTabIndex)
        }
    }

    /**
     * Rebuilds the tab bar for the current organization; tabs are shown only when its invitation
     * total is positive.
     */
    private fun setupTabs(selectedIndex: Int) {
        // Clearing first keeps repeated calls from onOrganizationSelected from stacking duplicate
        // tabs.
        findViewById<TabLayout>(R.id.tabs).removeAllTabs()
        if (selectedOrganization == null || selectedOrganization!!.invitationTotal <= 0) {
            setHasTabs(false)
            return
        }

        val tabConnections = findViewById<TabLayout>(R.id.tabs).newTab().setText(getString(R.string.my_connections_connections))
        val tabInvitations = findViewById<TabLayout>(R.id.tabs).newTab().setText(getString(R.string.my_connections_invitation))

        findViewById<TabLayout>(R.id.tabs).addTab(tabConnections, connectionsTabIndex)
        findViewById<TabLayout>(R.id.tabs).addTab(tabInvitations, invitationTabIndex)
        findViewById<TabLayout>(R.id.tabs).addOnTabSelectedListener(this)

        if (selectedIndex == connectionsTabIndex) tabConnections.select() else tabInvitations.select()
        setHasTabs(true)
    }

    /**
     * Swaps the fragment for the given tab index into the container for the selected organization.
     */
    private fun showTabFragment(index: Int) {
        if (index == connectionsTabIndex) {
            currentFragment = MyConnectionsFragment.newInstance(selectedOrganization)
        } else if (index == invitationTabIndex) {
            currentFragment = InvitationFragment.newInstance(selectedOrganization)
        }

        // Only true when no fragment has been created yet and the index matched neither tab.
        if (currentFragment == null) {
            finish()
            return
        }

        supportFragmentManager.beginTransaction().replace(R.id.container, currentFragment!!).commit()
    }

    override fun onDestroy() {
        // Balances the addInviteListener call in onCreate so the dispatcher stops calling back
        // into a destroyed activity.
        EventDispatcher.getInstance().removeInviteListener(this)
        super.onDestroy()
    }

    /**
     * Re-reads the organization from the database so only active ones can be selected; on a miss
     * selectedOrganization becomes null and false is returned.
     */
    private fun selectOrganizationById(id: Long): Boolean {
        val where = "m_status=? and id=?"
        val args = arrayOf("active", id.toString())
        val user = SugarRecord.find(Organization::class.java, where, *args).firstOrNull()
        selectedOrganization = user
        selectedOrganization?.let { bindOrganization(it) }
        return selectedOrganization != null
    }

    /**
     * Fills the header from the organization: avatar, name and the four counters.
     */
    private fun bindOrganization(organization: Organization) {
        val preferences = MobifyApplication.getInstance().getSharedPreferences("LoginPersistence", Context.MODE_PRIVATE)

        // The light grey color serves as the placeholder while loading and as the fallback if the
        // avatar fails to load.
        Picasso.with(this@MyConnectionsActivity).load(organization.avatar).placeholder(R.color.textLightGrey).error(R.color.textLightGrey).into(findViewById<CircleImageView>(ViewIds.organizationAvatar))

        findViewById<TextView>(ViewIds.organizationName).setText(organization.name)

        // Every bind persists the id, including binds from onInvitesReceived, so the next launch
        // reopens the last organization shown.
        preferences.edit().putLong("CONNECTIONS_ORG_SELECTED", organization.id!!).apply()

        // "%,d" groups digits for the default locale, so 12345 shows as "12,345" in English.
        findViewById<TextView>(ViewIds.connectionsTotalText).setText(String.format(Locale.getDefault(), "%,d", organization.invitationTotal))

        // The singular label is used only when the total is exactly 1; 0 and larger totals take
        // the plural one.
        findViewById<TextView>(ViewIds.connectionsTotalLabel).setText(getString(if (organization.invitationTotal == 1) R.string.my_connections_connection else R.string.my_connections_connection_many))

        findViewById<TextView>(ViewIds.invitationCountText).setText(String.format(Locale.getDefault(), "%,d", organization.invitationCount))

        findViewById<TextView>(ViewIds.invitationSecondCountText).setText(String.format(Locale.getDefault(), "%,d", organization.invitationSecondCount))

        findViewById<TextView>(ViewIds.invitationPerformanceText).setText(String.format(Locale.getDefault(), "%,d", organization.invitationPerformance))
    }

    /**
     * Takes the organization from the event without re-checking its status and rebinds only the
     * header; tabs and fragment stay as they are. A null organization is ignored.
     */
    override fun onInvitesReceived(organization: Organization?, connections: MutableList<AccountInvitation>?) {
        organization?.let {
            selectedOrganization = it
            bindOrganization(it)
        }
    }

    /**
     * Runs when the user picks an entry in the picker; it re-selects from the database, closes the
     * picker and rebuilds tabs and fragment as onCreate does.
     */
    override fun onOrganizationSelected(organization: Organization) {
        selectOrganizationById(organization.id!!)
        adapter?.setSelectedOrganizationId(organization.id!!)
        findViewById<RelativeLayout>(ViewIds.organizationPickerLayout).setVisibility(View.INVISIBLE)
        findViewById<LinearLayout>(ViewIds.contentLayout).setVisibility(View.VISIBLE)
        closeMenuItem?.setVisible(false)
        // The picked organization may have become inactive since the list was loaded, in which
        // case the activity closes.
        if (selectedOrganization == null) {
            finish()
        } else {
            setupTabs(connectionsTabIndex)
            showTabFragment(if (selectedOrganization!!.invitationTotal == 0) invitationTabIndex else connectionsTabIndex)
        }
    }

    /**
     * Refresh loads leave the spinner hidden; only first loads show it, and onInvitesRefreshed
     * hides it again.
     */
    override fun onInvitesLoading(refreshing: Boolean) { if (!refreshing) showLoadingSpinner() }

    override fun onInvitesChanged() {}

    override fun onInvitesRefreshed() = hideLoadingSpinner()

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.context, menu)

        // The close item is tinted with the theme accent and starts hidden until the picker is
        // opened.
        closeMenuItem = menu?.findItem(R.id.close)
        var iconDrawable = closeMenuItem?.icon
        iconDrawable?.setColorFilter(ThemeDrawables.getThemeColor(this, R.color.colorAccent), PorterDuff.Mode.SRC_IN)
        closeMenuItem?.setVisible(false)

        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Closing restores the content without changing the selected organization.
        if (item.getItemId() == R.id.close) {
            findViewById<RelativeLayout>(ViewIds.organizationPickerLayout).setVisibility(View.INVISIBLE)
            findViewById<LinearLayout>(ViewIds.contentLayout).setVisibility(View.VISIBLE)
            closeMenuItem?.setVisible(false)
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Positions map directly to connectionsTabIndex and invitationTabIndex because setupTabs adds
     * the tabs at those indices.
     */
    override fun onTabSelected(tab: TabLayout.Tab?) { if (tab != null) showTabFragment(tab.position) }

    override fun onTabUnselected(tab: TabLayout.Tab?) {}

    override fun onTabReselected(tab: TabLayout.Tab?) {}
}
