/*
 * Shows the details of one organization that arrives in the launching intent, and keeps the screen
 * current while it is open. onCreate reads the organization, builds the toolbar, renders the
 * screen once, and then registers as an organization listener; onDestroy removes that
 * registration. renderOrganization fills in the text, HTML content, avatar, tags and channel
 * links, and sets the action button's text, enabled state, style and click handler from the
 * organization's status. The switched and updated callbacks replace the held organization and
 * render again. The button's click handlers only call the repository; they do not re-render the
 * screen themselves.
 */
package media.talkative.mobify.views.organization

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.Button

import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat

import br.com.cni.talkative.R

import com.squareup.picasso.Picasso

import events.EventDispatcher

import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView

import organizations.OrganizationListener

import media.talkative.mobify.base.BaseCollapsingToolbarActivity
import media.talkative.mobify.base.MobifyApplication
import media.talkative.mobify.models.Organization

import app.account.OrganizationRepository

import app.util.StringUtils

class OrganizationDetailActivity : BaseCollapsingToolbarActivity(), OrganizationListener {

    /**
     * Assigned in onCreate before anything reads it, and replaced by the switched and updated
     * callbacks; every render step reads from this field.
     */
    private lateinit var organization: Organization

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_organization_detail)
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)

        // The cast throws if the extra is missing or is not an Organization, so the activity
        // cannot start without it. It must be assigned before setupToolbar and renderOrganization,
        // because both of them read it.
        organization = intent.getSerializableExtra("organization_param") as Organization

        setupToolbar()
        renderOrganization()

        // Registration comes after the first render, so callbacks only ever re-render a screen
        // that is already built; onDestroy removes it again.
        EventDispatcher.getInstance().addOrganizationListener(this)
    }

    override fun onDestroy() {
        // Unregistering before super.onDestroy means no later dispatcher callback tries to
        // re-render this activity's views.
        EventDispatcher.getInstance().removeOrganizationListener(this)
        super.onDestroy()
    }

    private fun setupToolbar() {
        val actionBar = supportActionBar
        if (actionBar != null) {
            // Runs only when a support action bar exists. Inflating with attachToRoot false and
            // then calling addView attaches the custom content exactly once per call.
            findViewById<ViewGroup>(R.id.layoutActionBarContentId).addView(layoutInflater.inflate(R.layout.view_actionbar_organization, findViewById<ViewGroup>(R.id.layoutActionBarContentId), false))
            actionBar.setDisplayHomeAsUpEnabled(true)
            setToolbarTitle(organization.name)
        }
    }

    /**
     * The card is hidden first, so null or empty tags leave it hidden even if an earlier render
     * showed it. Each comma becomes two spaces, so "health,sports" is shown as "health  sports".
     */
    private fun showTags(tags: String?) {
        findViewById<View>(R.id.cardViewTags).visibility = View.GONE
        if (!tags.isNullOrEmpty()) {
            findViewById<TextView>(R.id.textViewTags).setText(tags.replace(",", "  "))
            findViewById<View>(R.id.cardViewTags).visibility = View.VISIBLE
        }
    }

    /**
     * White text with a white-tinted icon on the left. The drawable is wrapped so DrawableCompat
     * can tint it, and the icon is skipped if the resource resolves to null.
     */
    private fun styleEnterButton(button: Button) {
        button.setBackgroundResource(R.drawable.btn_rounded_dafault)
        button.setTextColor(button.context.resources.getColor(android.R.color.white))
        val enterIcon = ContextCompat.getDrawable(button.context, R.drawable.ic_enter)
        if (enterIcon != null) {
            val drawable = DrawableCompat.wrap(enterIcon)
            DrawableCompat.setTint(drawable, ContextCompat.getColor(button.context, android.R.color.white))
            button.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null)
        }
    }

    /**
     * Text and icon colors are read from isEnabled at call time, so callers must set isEnabled
     * first. Enabled gives green, disabled gives light grey, and the icon sits on the right.
     */
    private fun styleExitButton(button: Button) {
        button.setBackgroundResource(R.drawable.btn_white_noborder)
        button.setTextColor(button.context.resources.getColor(if (button.isEnabled) R.color.greenTalkative else R.color.textLightGrey))
        val exitIcon = ContextCompat.getDrawable(button.context, R.drawable.ic_exit)
        if (exitIcon != null) {
            val drawable = DrawableCompat.wrap(exitIcon)
            DrawableCompat.setTint(drawable, ContextCompat.getColor(button.context, if (button.isEnabled) R.color.greenTalkative else R.color.textLightGrey))
            button.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null)
        }
    }

    /**
     * Clears every compound drawable, so an enter or exit icon from an earlier render does not
     * stay on the waiting button.
     */
    private fun styleNeutralButton(button: Button) {
        button.setBackgroundResource(R.drawable.btn_rounded_dafault)
        button.setTextColor(button.context.resources.getColor(android.R.color.white))
        button.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
    }

    /**
     * startActivity throws when no installed app can handle the URI; that exception lands in the
     * catch below, so a tap on a bad link does nothing.
     */
    private fun createLinkListener(url: String): View.OnClickListener {
        return View.OnClickListener {
            try {
                val intent = Intent(Intent.ACTION_VIEW).setData(Uri.parse(url))
                startActivity(intent)
            } catch (e: Exception) {
                // Failures to open the link are ignored.
            }
        }
    }

    /**
     * The container is emptied first so that repeated renders do not duplicate rows. Each
     * non-empty field adds one row, always in the order Facebook, Instagram, Twitter, YouTube,
     * site. For example, only instagram and site set gives two rows and a visible wrapper.
     */
    private fun addChannelLinks() {
        findViewById<ViewGroup>(R.id.layoutChannelsContainer).removeAllViews()
        var hasAnyLink = false

        if (StringUtils.isNotEmpty(organization.facebook)) {
            hasAnyLink = true
            val view = layoutInflater.inflate(R.layout.item_organization_channel, findViewById<ViewGroup>(R.id.layoutChannelsContainer), false)
            view.findViewById<ImageView>(R.id.imageViewChannel).setImageResource(R.drawable.ic_channel_facebook)
            view.findViewById<TextView>(R.id.textViewChannelName).text = getString(R.string.channel_facebook)
            view.setOnClickListener(createLinkListener(organization.facebook))
            findViewById<ViewGroup>(R.id.layoutChannelsContainer).addView(view)
        }

        if (StringUtils.isNotEmpty(organization.instagram)) {
            hasAnyLink = true
            val view = layoutInflater.inflate(R.layout.item_organization_channel, findViewById<ViewGroup>(R.id.layoutChannelsContainer), false)
            view.findViewById<ImageView>(R.id.imageViewChannel).setImageResource(R.drawable.ic_channel_instagram)
            view.findViewById<TextView>(R.id.textViewChannelName).text = getString(R.string.channel_instagram)
            view.setOnClickListener(createLinkListener(organization.instagram))
            findViewById<ViewGroup>(R.id.layoutChannelsContainer).addView(view)
        }

        if (StringUtils.isNotEmpty(organization.twitter)) {
            hasAnyLink = true
            val view = layoutInflater.inflate(R.layout.item_organization_channel, findViewById<ViewGroup>(R.id.layoutChannelsContainer), false)
            view.findViewById<ImageView>(R.id.imageViewChannel).setImageResource(R.drawable.ic_channel_twitter)
            view.findViewById<TextView>(R.id.textViewChannelName).text = getString(R.string.channel_twitter)
            view.setOnClickListener(createLinkListener(organization.twitter))
            findViewById<ViewGroup>(R.id.layoutChannelsContainer).addView(view)
        }

        if (StringUtils.isNotEmpty(organization.youtube)) {
            hasAnyLink = true
            val view = layoutInflater.inflate(R.layout.item_organization_channel, findViewById<ViewGroup>(R.id.layoutChannelsContainer), false)
            view.findViewById<ImageView>(R.id.imageViewChannel).setImageResource(R.drawable.ic_channel_youtube)
            view.findViewById<TextView>(R.id.textViewChannelName).text = getString(R.string.channel_youtube)
            view.setOnClickListener(createLinkListener(organization.youtube))
            findViewById<ViewGroup>(R.id.layoutChannelsContainer).addView(view)
        }

        if (StringUtils.isNotEmpty(organization.site)) {
            hasAnyLink = true
            val view = layoutInflater.inflate(R.layout.item_organization_channel, findViewById<ViewGroup>(R.id.layoutChannelsContainer), false)
            view.findViewById<ImageView>(R.id.imageViewChannel).setImageResource(R.drawable.ic_channel_site)
            view.findViewById<TextView>(R.id.textViewChannelName).text = getString(R.string.channel_site)
            view.setOnClickListener(createLinkListener(organization.site))
            findViewById<ViewGroup>(R.id.layoutChannelsContainer).addView(view)
        }

        // With no non-empty link, the whole channel section is hidden rather than shown empty.
        findViewById<View>(R.id.layoutChannelsWrapper).visibility = if (hasAnyLink) View.VISIBLE else View.GONE
    }

    /**
     * Called from onCreate and from the switched and updated callbacks. Every view it touches is
     * set on each call, including visibilities and the click handler, so running it again fully
     * reflects the new organization.
     */
    private fun renderOrganization() {
        findViewById<TextView>(R.id.textViewTitle).text = organization.name
        findViewById<TextView>(R.id.textViewSubtitle).text = organization.subtitle
        findViewById<TextView>(R.id.textViewDescription).text = organization.description

        // Empty subtitle or description views are collapsed instead of leaving blank space.
        findViewById<TextView>(R.id.textViewSubtitle).visibility = if (StringUtils.isNotEmpty(organization.subtitle)) View.VISIBLE else View.GONE
        findViewById<TextView>(R.id.textViewDescription).visibility = if (StringUtils.isNotEmpty(organization.description)) View.VISIBLE else View.GONE


        if (StringUtils.isNotEmpty(organization.content)){
            var text = "<link rel=\"stylesheet\" type=\"text/css\" href=\"publishing.css\" />"

            text += organization.content

            findViewById<WebView>(R.id.webView).loadDataWithBaseURL("file:///android_asset/", text, "text/html", "UTF-8", null)


            findViewById<View>(R.id.materialCardViewDetail).visibility = View.VISIBLE
        } else {
            findViewById<View>(R.id.materialCardViewDetail).visibility = View.GONE
        }

        val entryOrganizationId: Int

        // A boolean resource picks the mode. Restricted mode hides the button and divider, though
        // the button is still configured below. Each mode reads its own integer resource as the
        // entry organization id.
        if (MobifyApplication.getInstance().resources.getBoolean(R.bool.hasRestrictOrganization)) {
            findViewById<Button>(R.id.button_action).visibility = View.GONE
            findViewById<View>(R.id.dummyDivider).visibility = View.GONE

            entryOrganizationId = MobifyApplication.getInstance().resources.getInteger(R.integer.restrictedOrganizationId)
        } else {
            findViewById<Button>(R.id.button_action).visibility = View.VISIBLE
            findViewById<View>(R.id.dummyDivider).visibility = View.VISIBLE

            entryOrganizationId =  MobifyApplication.getInstance().resources.getInteger(R.integer.defaultOrganizationId)

        }

        // The pending, queue and fallback branches set no handler, so this clear keeps them from
        // inheriting one from an earlier render.
        findViewById<Button>(R.id.button_action).setOnClickListener(null)

        val onClickLeaveListener = View.OnClickListener {
            OrganizationRepository.getInstance().deactivateOrganization(organization)
        }

        val onClickBillboardListener = View.OnClickListener {
            OrganizationRepository.getInstance().activateOrganization(organization)
        }

        // A null status and "inactive" both give an enabled enter button that activates the
        // organization, with the invite text when the type is "close". "active" or an empty status
        // gives a leave button. "pending" and "queue" give a disabled waiting button, and any
        // other status gives a disabled exit-style button.
        when (organization.status) {
            null -> {
                findViewById<Button>(R.id.button_action).isEnabled = true
                findViewById<Button>(R.id.button_action).setOnClickListener(onClickBillboardListener)
                styleEnterButton(findViewById<Button>(R.id.button_action))
                if (organization.type == "close") {
                    findViewById<Button>(R.id.button_action).text = getString(R.string.organization_state_invite)
                } else {
                    findViewById<Button>(R.id.button_action).text = getString(R.string.organization_state_get_in)
                }
            }
            "active", "" -> {
                // The entry organization cannot be left
                findViewById<Button>(R.id.button_action).isEnabled = organization.id != entryOrganizationId.toLong()
                findViewById<Button>(R.id.button_action).text = getString(R.string.exit)
                findViewById<Button>(R.id.button_action).setOnClickListener(onClickLeaveListener)
                // Styled after isEnabled is set. If the entry id resource is 5, an organization
                // with id 5 gets a grey, disabled exit button, while id 7 gets a green, enabled
                // one.
                styleExitButton(findViewById<Button>(R.id.button_action))
            }
            "inactive" -> {
                findViewById<Button>(R.id.button_action).isEnabled = true
                findViewById<Button>(R.id.button_action).setOnClickListener(onClickBillboardListener)
                styleEnterButton(findViewById<Button>(R.id.button_action))
                if (organization.type == "close") {
                    findViewById<Button>(R.id.button_action).text = getString(R.string.organization_state_invite)
                } else {
                    findViewById<Button>(R.id.button_action).text = getString(R.string.organization_state_get_in)
                }
            }
            "pending", "queue" -> {
                // Disabled and left without a handler, relying on the earlier
                // setOnClickListener(null).
                findViewById<Button>(R.id.button_action).isEnabled = false
                findViewById<Button>(R.id.button_action).text = getString(R.string.organization_state_waiting)
                styleNeutralButton(findViewById<Button>(R.id.button_action))
            }
            else -> {
                findViewById<Button>(R.id.button_action).isEnabled = false
                findViewById<Button>(R.id.button_action).text = getString(R.string.exit)
                styleExitButton(findViewById<Button>(R.id.button_action))
            }
        }

        // Picasso loads the avatar asynchronously and shows the item_talkative drawable if the
        // load fails.
        Picasso.with(this)
                .load(organization.avatar)
                .error(R.drawable.item_talkative)
                .into(findViewById<ImageView>(R.id.circleImageViewAvatar))
        showTags(organization.tags)
        // Rebuilds the channel rows from the current organization on every render.
        addChannelLinks()
    }

    /**
     * Replaces the held organization and redraws everything from it.
     */
    override fun onOrganizationSwitched(organization: Organization) {
        this.organization = organization
        renderOrganization()
    }

    /**
     * Handled the same way as a switch: store the organization, then render it all again.
     */
    override fun onOrganizationUpdated(organization: Organization) {
        this.organization = organization
        renderOrganization()
    }

    /**
     * Intentionally left without action; the screen only reacts to callbacks that carry an
     * organization.
     */
    override fun onOrganizationChanged() {
    }

    /**
     * Shows the spinner while organizations are reset, and onOrganizationsClosed hides it again.
     */
    override fun onOrganizationsReset() {
        showLoadingSpinner()
    }

    override fun onOrganizationsClosed() {
        hideLoadingSpinner()
    }

    /**
     * No action is taken here.
     */
    override fun onOrganizationsRefreshed() {
    }

    companion object
}
