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

import kotlinx.android.synthetic.main.activity_organization_detail.*
import kotlinx.android.synthetic.main.item_organization_channel.view.*

import organizations.OrganizationListener

import media.talkative.mobify.base.BaseCollapsingToolbarActivity
import media.talkative.mobify.base.MobifyApplication
import media.talkative.mobify.models.Organization

import app.account.OrganizationRepository

import util.StringUtils

class OrganizationDetailActivity : BaseCollapsingToolbarActivity(), OrganizationListener {

    private lateinit var organization: Organization

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_organization_detail)
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)

        organization = intent.getSerializableExtra("organization_param") as Organization

        setupToolbar()
        renderOrganization()

        EventDispatcher.getInstance().addOrganizationListener(this)
    }

    override fun onDestroy() {
        EventDispatcher.getInstance().removeOrganizationListener(this)
        super.onDestroy()
    }

    private fun setupToolbar() {
        val actionBar = supportActionBar
        if (actionBar != null) {
            layoutActionBarContentId.addView(layoutInflater.inflate(R.layout.view_actionbar_organization, layoutActionBarContentId, false))
            actionBar.s(true)
            setToolbarTitle(organization.name)
        }
    }

    private fun showTags(tags: String?) {
        cardViewTags.visibility = View.GONE
        if (!tags.isNullOrEmpty()) {
            textViewTags.setText(tags.replace(",", "  "))
            cardViewTags.visibility = View.VISIBLE
        }
    }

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

    private fun styleNeutralButton(button: Button) {
        button.setBackgroundResource(R.drawable.btn_rounded_dafault)
        button.setTextColor(button.context.resources.getColor(android.R.color.white))
        button.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
    }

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

    private fun addChannelLinks() {
        layoutChannelsContainer.removeAllViews()
        var hasAnyLink = false

        if (StringUtils.isNotEmpty(organization.facebook)) {
            hasAnyLink = true
            val view = layoutInflater.inflate(R.layout.item_organization_channel, layoutChannelsContainer, false)
            view.imageViewChannel.setImageResource(R.drawable.ic_channel_facebook)
            view.textViewChannelName.text = getString(R.string.channel_facebook)
            view.setOnClickListener(createLinkListener(organization.facebook))
            layoutChannelsContainer.addView(view)
        }

        if (StringUtils.isNotEmpty(organization.instagram)) {
            hasAnyLink = true
            val view = layoutInflater.inflate(R.layout.item_organization_channel, layoutChannelsContainer, false)
            view.imageViewChannel.setImageResource(R.drawable.ic_channel_instagram)
            view.textViewChannelName.text = getString(R.string.channel_instagram)
            view.setOnClickListener(createLinkListener(organization.instagram))
            layoutChannelsContainer.addView(view)
        }

        if (StringUtils.isNotEmpty(organization.twitter)) {
            hasAnyLink = true
            val view = layoutInflater.inflate(R.layout.item_organization_channel, layoutChannelsContainer, false)
            view.imageViewChannel.setImageResource(R.drawable.ic_channel_twitter)
            view.textViewChannelName.text = getString(R.string.channel_twitter)
            view.setOnClickListener(createLinkListener(organization.twitter))
            layoutChannelsContainer.addView(view)
        }

        if (StringUtils.isNotEmpty(organization.youtube)) {
            hasAnyLink = true
            val view = layoutInflater.inflate(R.layout.item_organization_channel, layoutChannelsContainer, false)
            view.imageViewChannel.setImageResource(R.drawable.ic_channel_youtube)
            view.textViewChannelName.text = getString(R.string.channel_youtube)
            view.setOnClickListener(createLinkListener(organization.youtube))
            layoutChannelsContainer.addView(view)
        }

        if (StringUtils.isNotEmpty(organization.site)) {
            hasAnyLink = true
            val view = layoutInflater.inflate(R.layout.item_organization_channel, layoutChannelsContainer, false)
            view.imageViewChannel.setImageResource(R.drawable.ic_channel_site)
            view.textViewChannelName.text = getString(R.string.channel_site)
            view.setOnClickListener(createLinkListener(organization.site))
            layoutChannelsContainer.addView(view)
        }

        layoutChannelsWrapper.visibility = if (hasAnyLink) View.VISIBLE else View.GONE
    }

    private fun renderOrganization() {
        textViewTitle.text = organization.name
        textViewSubtitle.text = organization.subtitle
        textViewDescription.text = organization.description

        textViewSubtitle.visibility = if (StringUtils.isNotEmpty(organization.subtitle)) View.VISIBLE else View.GONE
        textViewDescription.visibility = if (StringUtils.isNotEmpty(organization.description)) View.VISIBLE else View.GONE


        if (StringUtils.isNotEmpty(organization.content)){
            var text = "<link rel=\"stylesheet\" type=\"text/css\" href=\"publishing.css\" />"

            text += organization.content

            webView.loadDataWithBaseURL("file:///android_asset/", text, "text/html", "UTF-8", null)


            materialCardViewDetail.visibility = View.VISIBLE
        } else {
            materialCardViewDetail.visibility = View.GONE
        }

        val entryOrganizationId: Int

        if (MobifyApplication.getInstance().resources.getBoolean(R.bool.hasRestrictOrganization)) {
            button_action.visibility = View.GONE
            dummyDivider.visibility = View.GONE

            entryOrganizationId = MobifyApplication.getInstance().resources.getInteger(R.integer.restrictedOrganizationId)
        } else {
            button_action.visibility = View.VISIBLE
            dummyDivider.visibility = View.VISIBLE

            entryOrganizationId =  MobifyApplication.getInstance().resources.getInteger(R.integer.defaultOrganizationId)

        }

        button_action.setOnClickListener(null)

        val onClickLeaveListener = View.OnClickListener {
            OrganizationRepository.getInstance().deactivateOrganization(organization)
        }

        val onClickBillboardListener = View.OnClickListener {
            OrganizationRepository.getInstance().activateOrganization(organization)
        }

        when (organization.status) {
            null -> {
                button_action.isEnabled = true
                button_action.setOnClickListener(onClickBillboardListener)
                styleEnterButton(button_action)
                if (organization.type == "close") {
                    button_action.text = getString(R.string.organization_state_invite)
                } else {
                    button_action.text = getString(R.string.organization_state_get_in)
                }
            }
            "active", "" -> {
                // The entry organization cannot be left
                button_action.isEnabled = organization.id != entryOrganizationId.toLong()
                button_action.text = getString(R.string.exit)
                button_action.setOnClickListener(onClickLeaveListener)
                styleExitButton(button_action)
            }
            "inactive" -> {
                button_action.isEnabled = true
                button_action.setOnClickListener(onClickBillboardListener)
                styleEnterButton(button_action)
                if (organization.type == "close") {
                    button_action.text = getString(R.string.organization_state_invite)
                } else {
                    button_action.text = getString(R.string.organization_state_get_in)
                }
            }
            "pending", "queue" -> {
                button_action.isEnabled = false
                button_action.text = getString(R.string.organization_state_waiting)
                styleNeutralButton(button_action)
            }
            else -> {
                button_action.isEnabled = false
                button_action.text = getString(R.string.exit)
                styleExitButton(button_action)
            }
        }

        Picasso.with(this)
                .load(organization.avatar)
                .c(R.drawable.item_talkative)
                .into(circleImageViewAvatar)
        showTags(organization.tags)
        addChannelLinks()
    }

    override fun onOrganizationSwitched(organization: Organization) {
        this.organization = organization
        renderOrganization()
    }

    override fun onOrganizationUpdated(organization: Organization) {
        this.organization = organization
        renderOrganization()
    }

    override fun onOrganizationChanged() {
    }

    override fun onOrganizationsReset() {
        showLoadingSpinner()
    }

    override fun onOrganizationsClosed() {
        hideLoadingSpinner()
    }

    override fun onOrganizationsRefreshed() {
    }

    companion object
}
