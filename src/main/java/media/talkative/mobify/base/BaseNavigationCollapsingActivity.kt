/*
 * Fills the collapsing toolbar with a ranking navigation strip. After the layout is set, initData
 * inflates a horizontal list of rankings, the user avatar and an account button into the toolbar
 * container. getRankings queries the local models for organizations, each one's first opened
 * ranking, that ranking's first ranking account and the organization's badges. It builds one
 * RankingPlaces per organization that has both a ranking and an account, then sorts them. Between
 * onCreate and onDestroy the activity is registered with EventDispatcher, and profile or ranking
 * change events reload the avatar or rebuild the list on the UI thread.
 */
package media.talkative.mobify.base

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ids.ViewIds
import app.navigation.RankingAdapter
import app.util.ThemeDrawables
import br.com.cni.talkative.R
import com.squareup.picasso.Picasso
import de.hdodenhof.circleimageview.CircleImageView
import profile.ProfileListener
import ranking.RankingListener
import media.talkative.mobify.components.CustomButton
import media.talkative.mobify.models.Badge
import media.talkative.mobify.models.Organization
import media.talkative.mobify.models.Ranking
import media.talkative.mobify.models.RankingAccount
import media.talkative.mobify.models.RankingPlaces
import media.talkative.mobify.views.account.MyAccountActivity
import media.talkative.mobify.views.ranking.RankingActivity
import events.EventDispatcher

abstract class BaseNavigationCollapsingActivity : BaseCollapsingToolbarActivity(), ProfileListener,
    RankingListener, RankingAdapter.RankingClickListener {
    /**
     * Set only in initData, so loadRankings, and with it onRankingChanged, throws if it runs
     * before setContentView has called initData.
     */
    private lateinit var mAdapter: RankingAdapter

    fun initData() {
        // Inflate ranking navigation
        val containerView = findViewById<LinearLayout>(ViewIds.toolbarContainer)
        // Inflated without attaching, so the view takes the container's layout params, then added
        // explicitly.
        layoutInflater.inflate(R.layout.view_actionbar_navigation, containerView, false)
            .also { containerView.addView(it) }

        // Setup rankings recycler
        val layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        findViewById<RecyclerView>(ViewIds.recycler).layoutManager = layoutManager
        mAdapter = RankingAdapter(this, mutableListOf())
        findViewById<RecyclerView>(ViewIds.recycler).adapter = mAdapter
        // With no login the ranking list stays empty and no avatar is loaded, but the account
        // button is still wired below.
        MobifyApplication.getInstance().login?.apply {
            account.profile.apply {
                // When avatar is null, the avatar view keeps whatever image the layout gives
                // it.
                if (avatar != null) {
                    Picasso
                        .with(this@BaseNavigationCollapsingActivity)
                        .load(avatar)
                        .placeholder(R.drawable.item_user)
                        .into(findViewById<CircleImageView>(ViewIds.avatar))
                }
            }
            // Update rankings
            loadRankings()
        }

        // Button account click
        findViewById<CustomButton>(ViewIds.actionButton).setOnClickListener {
            val intent = Intent(this, MyAccountActivity::class.java)
            startActivity(intent)
        }
    }

    private fun getRankings(): ArrayList<RankingPlaces> {
        val rankingPlaces = arrayListOf<RankingPlaces>()
        // The organization filter has three cases in priority order: a custom organization id;
        // then the restricted id from resources when hasRestrictOrganization is true; otherwise
        // every active organization not marked as a custom app. Each case sorts by name.
        val organizationId = ThemeDrawables.getCustomOrganizationId(
            MobifyApplication.getInstance()
        )
        val organizations = when {
            organizationId != null -> {
                Organization.find(
                    Organization::class.java,
                    "m_status=? and id=?",
                    arrayOf("active", organizationId.toString()),
                    null,
                    "m_name ASC",
                    null
                )
            }
            resources.getBoolean(R.bool.hasRestrictOrganization) -> {
                Organization.find(
                    Organization::class.java,
                    "m_status=? and id=?",
                    arrayOf("active", resources.getInteger(R.integer.restrictedOrganizationId).toString()),
                    null,
                    "m_name ASC",
                    null
                )
            }
            else -> {
                Organization.find(
                    Organization::class.java,
                    "m_status=? and m_custom_app=0",
                    arrayOf("active"),
                    null,
                    "m_name ASC",
                    null
                )
            }
        }

        // An exception while building one organization's places is logged and skips only that
        // organization; the rest are still built, sorted and returned.
        organizations.forEach { organization ->
            try {
                // A RankingPlaces is added only when the organization has an opened ranking and
                // that ranking has a ranking account. Otherwise the organization is left out
                // without any log.
                RankingPlaces().apply {
                    val rankings = Ranking.find(
                        Ranking::class.java,
                        "m_organization = ? and m_status = ?",
                        organization.id.toString(),
                        "opened"
                    )

                    if (rankings.isNotEmpty()) {
                        // Only the first opened ranking, and below it the first ranking account,
                        // is used, in whatever order the query returns them.
                        val ranking = rankings[0]

                        val rankingAccounts = RankingAccount.find(
                            RankingAccount::class.java,
                            "m_ranking = ?",
                            ranking.id.toString()
                        )

                        if (rankingAccounts.isNotEmpty()) {
                            val rankingAccount = rankingAccounts[0]

                            this.organization = organization
                            this.ranking = ranking
                            this.rankingAccount = rankingAccount
                            // A null accounts list throws here, and the catch below turns that
                            // into skipping this organization.
                            this.places.addAll(rankingAccount.accounts!!)

                            // Badges
                            var badgesMap = HashMap<String, MutableList<Badge>>()
                            val badges = Badge.find(
                                Badge::class.java,
                                "m_organization = ?",
                                organization.id.toString()
                            )
                            badges.forEach { badge ->
                                if (badge.badgeType?.badge != null) {
                                    val id = badge.badgeType?.badge?.split("-")
                                        ?.dropLastWhile { it.isEmpty() }
                                        ?.toTypedArray()
                                    if (id?.isNotEmpty() == true) {
                                        // The key is the second segment when there are three or
                                        // more segments, and the first one otherwise: "x-y-z" is
                                        // grouped under "y", while "x-y" and "x" are grouped under
                                        // "x".
                                        val key = id[if (id.size > 2) 1 else 0]
                                        var list = badgesMap[key]
                                        if (list == null) {
                                            list = mutableListOf()
                                            badgesMap[key] = list
                                        }
                                        list.add(badge)
                                    }
                                }
                            }
                            // badges keeps the full list, including badges with no badge type,
                            // which badgesMap leaves out.
                            this.badges = badges
                            this.badgesMap = badgesMap

                            rankingPlaces.add(this)
                        }
                    }
                }
            } catch (ex: Exception) {
                Log.e("BaseNavigation", "Failed to build ranking places for organization", ex)
            }
        }

        // Ordered by RankingPlaces' own natural ordering.
        rankingPlaces.sort()

        return rankingPlaces
    }

    private fun loadRankings() {
        // Replaces the whole dataset. The database queries run on the calling thread, which is the
        // UI thread for both callers.
        mAdapter.setDataset(getRankings())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Paired with the removals in onDestroy, so the dispatcher holds this activity only while
        // it exists.
        EventDispatcher.getInstance().addProfileListener(this)
        EventDispatcher.getInstance().addRankingListener(this)
    }

    override fun onDestroy() {
        EventDispatcher.getInstance().removeProfileListener(this)
        EventDispatcher.getInstance().removeRankingListener(this)

        super.onDestroy()
    }

    override fun setContentView(layoutResID: Int) {
        super.setContentView(layoutResID)

        // Runs after the parent has set up the toolbar, when the container, recycler and avatar
        // views from the layout already exist.
        initData()
    }

    // Click listeners
    override fun onNavigationRankingClick(rankingPlaces: RankingPlaces) {
        val intent = Intent(this, RankingActivity::class.java).apply {
            // Opens RankingActivity on its first tab for this ranking's id.
            putExtra("tab_initial_param", 0)
            putExtra("from_notification", true)
            putExtra("ranking_id", rankingPlaces.ranking.id.toLong())
        }
        startActivity(intent)
    }

    override fun onProfileChanged() {
        // runOnUiThread runs at once when already on the UI thread and posts otherwise, so the
        // view update happens there whichever thread sends the event.
        runOnUiThread {
            MobifyApplication.getInstance().login?.apply {
                account.profile.apply {
                    if (avatar != null) {
                        Picasso.with(this@BaseNavigationCollapsingActivity)
                            .load(avatar)
                            .placeholder(R.drawable.item_user)
                            .into(findViewById<CircleImageView>(ViewIds.avatar))
                    }
                }
            }
        }
    }

    override fun onRankingChanged() {
        runOnUiThread {
            loadRankings()
        }
    }
}
