/*
 * Shows the account menu as a list of four entries and opens the matching profile screen when one
 * is tapped. onCreate builds a NavigationAdapter from the menu title, buildMenuItems and this
 * activity as listener, then binds it to a vertical list. onNavigate maps the tapped item's id
 * back to an activity class.
 */
package media.talkative.mobify.views.account

import app.navigation2.NavigationAdapter
import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import br.com.cni.talkative.R
import app.ids.ViewIds
import media.talkative.mobify.activities.ProfileMyDataActivity
import media.talkative.mobify.activities.ProfileNetworksActivity
import media.talkative.mobify.activities.ProfileNotificationsActivity
import media.talkative.mobify.activities.ProfileUpdatePasswordActivity
import media.talkative.mobify.base.BaseAccountCollapsingActivity
import app.navigation.NavigationItem

class MyAccountActivity : BaseAccountCollapsingActivity(), NavigationAdapter.OnNavigationListener {

    private lateinit var adapter: NavigationAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_account)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        this.adapter = NavigationAdapter(
            getString(R.string.title_my_account),
            buildMenuItems(),
            this
        )

        findViewById<RecyclerView>(ViewIds.menuList).layoutManager = LinearLayoutManager(this)

        findViewById<RecyclerView>(ViewIds.menuList).adapter = adapter
    }

    /**
     * Each item's first argument is a string resource that also serves as its id. onNavigate
     * matches on these same resources, so a new entry needs a matching branch there or it opens
     * nothing.
     */
    fun buildMenuItems(): ArrayList<NavigationItem> {
        return arrayListOf(
            NavigationItem(R.string.title_my_data, R.drawable.ic_item_members, null),
            NavigationItem(R.string.password_update, R.drawable.ic_item_password, null),
            NavigationItem(R.string.networks, R.drawable.ic_item_networks, null),
            NavigationItem(R.string.notifications, R.drawable.ic_item_notifications, null)
        )
    }

    override fun onNavigate(navitagion: NavigationItem) {
        // An id with no branch yields null, and the tap then starts no activity.
        val toActivity = when (navitagion.id) {
            R.string.title_my_data -> ProfileMyDataActivity::class.java
            R.string.password_update -> ProfileUpdatePasswordActivity::class.java
            R.string.networks -> ProfileNetworksActivity::class.java
            R.string.notifications -> ProfileNotificationsActivity::class.java
            else -> null
        }

        if (toActivity != null) {
            val intent = Intent(this, toActivity)
            startActivity(intent)
        }
    }
}
