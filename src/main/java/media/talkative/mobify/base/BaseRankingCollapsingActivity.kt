/*
 * Fills the collapsing toolbar container with an organization's ranking summary: avatar, name,
 * organization score, the user's ranking score and up to three badge images. loadRankingData
 * stores its three arguments in fields and renders them, with fallbacks for missing values. It
 * then calls loadBadges, which reads the stored badges and shows three slots, plus an extra frame
 * when there are more. enableBadgesClick and disableBadgesClick turn on and off the tap that opens
 * OrgAchievementsActivity with the stored rankingPlaces.
 */
package media.talkative.mobify.base

import android.content.Intent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import app.ids.ViewIds
import br.com.cni.talkative.R
import com.squareup.picasso.Picasso
import de.hdodenhof.circleimageview.CircleImageView
import media.talkative.mobify.components.CustomRelativeLayout
import media.talkative.mobify.components.CustomTextView
import media.talkative.mobify.models.Badge
import media.talkative.mobify.models.Organization
import media.talkative.mobify.models.RankingPlaces
import media.talkative.mobify.views.achievement.OrgAchievementsActivity

abstract class BaseRankingCollapsingActivity : BaseCollapsingToolbarActivity() {
    private var rankingPlaces: RankingPlaces? = null
    private var organization: Organization? = null
    private var badges: List<Badge>? = null

    fun loadRankingData(
        rankingPlaces: RankingPlaces?,
        organization: Organization?,
        badges: List<Badge>?
    ) {
        val containerView = findViewById<LinearLayout>(ViewIds.toolbarContainer)
        // Each call inflates and appends another copy of the ranking view to the container.
        layoutInflater.inflate(R.layout.view_actionbar_ranking, containerView, false)
            .also { containerView.addView(it) }

        // Stored first, because loadBadges and the badge click read these fields rather than the
        // arguments.
        this.rankingPlaces = rankingPlaces
        this.organization = organization
        this.badges = badges

        // Organization details
        organization?.avatar?.apply {
            // A null avatar and an empty avatar both fall back to a grey background instead of an
            // image.
            if (isNotEmpty()) {
                Picasso.with(this@BaseRankingCollapsingActivity).load(this)
                    .into(findViewById<CircleImageView>(ViewIds.orgAvatar))
            } else {
                findViewById<CircleImageView>(ViewIds.orgAvatar).setBackgroundColor(
                    resources.getColor(R.color.textLightGrey)
                )
            }
        } ?: run {
            findViewById<CircleImageView>(ViewIds.orgAvatar).setBackgroundColor(
                resources.getColor(R.color.textLightGrey)
            )
        }
        organization?.name?.apply {
            if (isNotEmpty()) {
                findViewById<TextView>(ViewIds.orgName).text = this
            } else {
                findViewById<TextView>(ViewIds.orgName).text = "---"
            }
        } ?: run {
            findViewById<TextView>(ViewIds.orgName).text = "---"
        }

        // Score details
        val organizationScore = try {
            // Any exception while converting points leaves the score at 0, and so does a null
            // organization or null points.
            organization?.points?.toInt() ?: 0
        } catch (ex: Exception) {
            0
        }
        findViewById<TextView>(ViewIds.scoreValue).text =
            String.format(getString(R.string.new_score_short), organizationScore)

        // Ranking
        findViewById<LinearLayout>(ViewIds.rankingLayout).visibility =
            if (rankingPlaces != null) View.VISIBLE else View.GONE

        // The ranking score is filled in only when rankingPlaces is present; otherwise the ranking
        // layout above has already been hidden.
        rankingPlaces?.also {
            val rankingScore = try {
                rankingPlaces.rankingAccount?.points?.toInt() ?: 0
            } catch (ex: Exception) {
                0
            }
            findViewById<CustomTextView>(ViewIds.rankingScore).text =
                String.format(getString(R.string.new_score_short), rankingScore)
        }

        loadBadges()
    }

    fun enableBadgesClick() {
        // Badges click
        findViewById<LinearLayout>(ViewIds.badgesLayout).setOnClickListener {
            val intent = Intent(this, OrgAchievementsActivity::class.java).apply {
                // The field is read at tap time, so the intent carries whatever loadRankingData
                // stored last.
                putExtra("ranking_place_param", rankingPlaces)
            }
            startActivity(intent)
        }
    }

    fun disableBadgesClick() {
        findViewById<LinearLayout>(ViewIds.badgesLayout).setOnClickListener(null)
    }

    private fun loadBadge(position: Int, badgeImage: CircleImageView) {
        // Hides the slot when position is past the end. With two badges, lastIndex is 1, so
        // position 2 is hidden.
        if (badges == null || badges?.lastIndex ?: 0 < position) {
            badgeImage.visibility = View.GONE
            return
        }
        badges?.get(position)?.apply {
            badgeImage.visibility = View.VISIBLE
            // The grey fill stays when the badge type has no image URL; otherwise Picasso also
            // uses it as the placeholder and on error.
            badgeImage.setImageResource(R.color.textLightGrey)

            val imageUrl = badgeType?.image
            if (!imageUrl.isNullOrEmpty()) {
                Picasso.with(this@BaseRankingCollapsingActivity)
                    .load(badges?.get(position)?.badgeType?.image)
                    .placeholder(R.color.textLightGrey).error(R.color.textLightGrey).into(badgeImage)
            }
        }
    }

    private fun loadBadges() {
        if (badges.isNullOrEmpty()) {
            // INVISIBLE rather than GONE keeps the badge row's space while the no-badge text is
            // shown.
            findViewById<LinearLayout>(ViewIds.badgesLayout).visibility = View.INVISIBLE
            findViewById<TextView>(ViewIds.badgeText).visibility = View.VISIBLE
        } else {
            findViewById<LinearLayout>(ViewIds.badgesLayout).visibility = View.VISIBLE
            enableBadgesClick()

            findViewById<TextView>(ViewIds.badgeText).visibility = View.INVISIBLE

            // Badge 1
            loadBadge(0, findViewById(ViewIds.badge1))
            // Badge 2
            loadBadge(1, findViewById(ViewIds.badge2))
            // Badge 3
            loadBadge(2, findViewById(ViewIds.badge3))
            // More than three badges, for example five, shows the first three images plus the
            // extra frame.
            if ((badges?.size ?: 0) > 3) {
                findViewById<CustomRelativeLayout>(ViewIds.badgeFrame).visibility = View.VISIBLE
            } else {
                findViewById<CustomRelativeLayout>(ViewIds.badgeFrame).visibility = View.GONE
            }
        }
    }
}
