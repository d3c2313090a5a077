/*
 * Feeds a RecyclerView with one header row at position 0 followed by one card per organization
 * taken from a filtered view of the data. filter, setOrganizations and updateOrganizationStatus
 * change the backing lists and then redraw every row, header included. When a card is bound, the
 * organization's status picks the action button's label, enabled state, style and click handler.
 * The enter and exit handlers read the organization from the button's tag, while the details and
 * badge taps read the organization stored on the view holder. All taps are passed on to
 * OrganizationListener.
 */
package app.organization

import android.annotation.SuppressLint
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import br.com.cni.talkative.R
import com.squareup.picasso.Picasso
import de.hdodenhof.circleimageview.CircleImageView
import app.ids.ViewIds
import java.util.Locale
import media.talkative.mobify.base.MobifyApplication
import media.talkative.mobify.components.CustomButton
import media.talkative.mobify.components.CustomRelativeLayout
import media.talkative.mobify.models.Badge
import media.talkative.mobify.models.Organization
import app.util.StringUtils
import app.util.ThemeDrawables

/**
 * The dataset passed in is kept by reference, not copied, so both backing fields start out
 * pointing at the same list instance.
 */
class OrganizationAdapter(dataset: ArrayList<Organization>,
                          private val listener: OrganizationListener) : RecyclerView.Adapter<OrganizationAdapter.OrganizationViewHolder>() {

    private var organizations = dataset
    /**
     * This stays the same instance as organizations until filter runs with a non-null search and
     * builds a new list. Even then it holds the same Organization objects, so a status change made
     * through organizations shows up here too.
     */
    private var filteredOrganizations = dataset
    /**
     * Read once at construction. In restricted mode the restricted id is used, otherwise the
     * default id. Binding uses it to disable the exit button of that one organization.
     */
    private var defaultOrganizationId = if (MobifyApplication.getInstance()
            .resources.getBoolean(R.bool.hasRestrictOrganization))
                MobifyApplication.getInstance().resources.getInteger(R.integer.restrictedOrganizationId)
            else
                MobifyApplication.getInstance().resources.getInteger(R.integer.defaultOrganizationId)

    // First row is the header
    override fun getItemCount(): Int = filteredOrganizations.size + 1

    /**
     * Type 0 is the header and type 1 is a card. The same values pick the layout in
     * onCreateViewHolder and decide whether the view holder wires its click handlers.
     */
    override fun getItemViewType(position: Int): Int = if (position == 0) 0 else 1

    /**
     * Enter style: white text on the rounded background, with ic_enter tinted white and placed on
     * the left side of the button.
     */
    private fun styleEnterButton(bt: Button) {
        bt.setBackgroundResource(R.drawable.btn_rounded_dafault)
        bt.setTextColor(bt.context.resources.getColor(android.R.color.white))

        // Seta a cor do icone
        val drawable = androidx.core.content.ContextCompat.getDrawable(bt.context, R.drawable.ic_enter)
        if (drawable != null) {
            val drawableMutate = androidx.core.graphics.drawable.DrawableCompat.wrap(drawable)
            androidx.core.graphics.drawable.DrawableCompat.setTint(drawableMutate, androidx.core.content.ContextCompat.getColor(bt.context, android.R.color.white))
            bt.setCompoundDrawablesWithIntrinsicBounds(drawableMutate, null, null, null)
        }
    }

    /**
     * The text and icon colours depend on isEnabled, so the caller must set the enabled state
     * before calling this. The exit icon is placed on the right side and tinted with the primary
     * colour, or light grey when the button is disabled.
     */
    private fun styleExitButton(bt: Button) {
        bt.setBackgroundResource(R.drawable.btn_white_noborder)
        bt.setTextColor(bt.context.resources.getColor(if (bt.isEnabled) R.color.greenTalkative else R.color.textLightGrey))

        // Seta a cor do icone
        val drawable = androidx.core.content.ContextCompat.getDrawable(bt.context, R.drawable.ic_exit)
        if (drawable != null) {
            val drawableMutate = androidx.core.graphics.drawable.DrawableCompat.wrap(drawable)
            androidx.core.graphics.drawable.DrawableCompat.setTint(drawableMutate, if (bt.isEnabled) ThemeDrawables.getPrimaryColor(bt.context) else androidx.core.content.ContextCompat.getColor(bt.context, R.color.textLightGrey))
            bt.setCompoundDrawablesWithIntrinsicBounds(null, null, drawableMutate, null)
        }
    }

    /**
     * Removing the compound drawables clears any enter or exit icon left on a recycled button.
     */
    private fun styleWaitingButton(bt: Button) {
        bt.setBackgroundResource(R.drawable.btn_rounded_dafault)
        bt.setTextColor(bt.context.resources.getColor(android.R.color.white))
        bt.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
    }

    /**
     * A null search restores the full list. Otherwise each field is checked with a
     * case-insensitive substring match, and null tags, subtitle or description count as no match.
     * For example, the search "AB" matches the name "Lab Team", because "lab team" contains "ab".
     * An empty search matches every name, so it yields a new list holding all organizations.
     */
    @Synchronized
    fun filter(search: String?) {
        if (search != null) {
            filteredOrganizations = ArrayList()
            organizations.forEach { o: Organization ->
                val matchName = o.name.lowercase().contains(search.lowercase())
                val matchTags = if (o.tags != null) o.tags.lowercase().contains(search.lowercase()) else false
                val matchSubtitle = if (o.subtitle != null) o.subtitle.lowercase().contains(search.lowercase()) else false
                val matchDescription = if (o.description != null) o.description.lowercase().contains(search.lowercase()) else false
                if (matchName || matchTags || matchSubtitle || matchDescription) {
                    filteredOrganizations.add(o)
                }
            }
        } else {
            filteredOrganizations = organizations
        }
        notifyDataSetChanged()
    }

    @SuppressLint("ResourceType")
    override fun onBindViewHolder(holder: OrganizationViewHolder, position: Int) {
        val type = getItemViewType(position)
        when (type) {
            0 -> {
                // Unequal sizes mean a filter is narrowing the list, so a result count is shown. A
                // search that matches every organization shows the plain title instead.
                if (filteredOrganizations.size != organizations.size) {
                    val resultsMessage: String
                    val limitForUseSPlural = 1
                    // The singular format is used only for exactly one result. Zero results and
                    // two or more both use the plural format.
                    resultsMessage = if (filteredOrganizations.size == limitForUseSPlural) holder.itemView.context.getString(R.string.orgs_search_results_fmt_s) else holder.itemView.context.getString(R.string.orgs_search_results_fmt)
                    // Strips '#' and alpha from the color string
                    val colorHexadecimal = holder.itemView.context.resources.getString(R.color.textDarkGrey).substring(3)
                    // The format receives the colour string first and the result count second, and
                    // the resulting text is then parsed as HTML.
                    val messageText = String.format(resultsMessage, colorHexadecimal, filteredOrganizations.size)
                    // The Html.fromHtml overload that takes flags exists only from API 24. Older
                    // devices use the single-argument form.
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                        holder.itemView.findViewById<TextView>(ViewIds.text_header).text = Html.fromHtml(messageText, Html.FROM_HTML_MODE_LEGACY)
                    } else {
                        holder.itemView.findViewById<TextView>(ViewIds.text_header).text = Html.fromHtml(messageText)
                    }
                } else {
                    if (holder.itemView.findViewById<TextView>(ViewIds.text_header).context.resources.getBoolean(R.bool.hasRestrictOrganization)) {
                        holder.itemView.findViewById<TextView>(ViewIds.text_header).text = holder.itemView.context.getString(R.string.my_invitations)
                    } else {
                        holder.itemView.findViewById<TextView>(ViewIds.text_header).text = holder.itemView.context.getString(R.string.my_organizations)
                    }
                }
                // An item count of 1 means only the header row exists and there are no cards. In
                // that case the header text is hidden and the empty-state text is shown.
                holder.itemView.findViewById<TextView>(ViewIds.text_header).visibility = if (itemCount == 1) View.GONE else View.VISIBLE
                holder.itemView.findViewById<TextView>(ViewIds.text_empty).visibility = if (itemCount == 1) View.VISIBLE else View.GONE
            }
            1 -> {
                // Subtract one because the header occupies adapter position 0. For example,
                // adapter position 3 maps to list index 2.
                val organization = filteredOrganizations[position - 1]
                // The details and badge click lambdas, created once in the view holder's init,
                // read this field at click time.
                holder.organization = organization
                val isEnterState: Boolean
                // In restricted mode the button is hidden but is still configured below.
                holder.itemView.findViewById<CustomButton>(ViewIds.button_action).visibility = if (MobifyApplication.getInstance().resources.getBoolean(R.bool.hasRestrictOrganization)) View.GONE else View.VISIBLE

                holder.itemView.findViewById<CustomButton>(ViewIds.button_action).tag = organization
                // A recycled holder may still carry the enter or exit listener from another
                // organization. The waiting branch and the unknown-status branch set no new
                // listener, so clearing it here is what leaves them with none.
                holder.itemView.findViewById<CustomButton>(ViewIds.button_action).setOnClickListener(null)
                when (organization.status) {
                    // Not a member yet. A "close" organization shows the invite label and any
                    // other type shows the get-in label. Score and badges are not shown.
                    null, "inactive" -> {
                        holder.itemView.findViewById<CustomButton>(ViewIds.button_action).isEnabled = true
                        holder.itemView.findViewById<CustomButton>(ViewIds.button_action).setOnClickListener(enterClickListener)
                        styleEnterButton(holder.itemView.findViewById<CustomButton>(ViewIds.button_action))
                        if (organization.type == "close") {
                            holder.itemView.findViewById<CustomButton>(ViewIds.button_action).text = MobifyApplication.getInstance().getString(R.string.organization_state_invite)
                        } else {
                            holder.itemView.findViewById<CustomButton>(ViewIds.button_action).text = MobifyApplication.getInstance().getString(R.string.organization_state_get_in)
                        }
                        isEnterState = false
                    }
                    "pending", "queue" -> {
                        holder.itemView.findViewById<CustomButton>(ViewIds.button_action).isEnabled = false
                        holder.itemView.findViewById<CustomButton>(ViewIds.button_action).text = MobifyApplication.getInstance().getString(R.string.organization_state_waiting)
                        styleWaitingButton(holder.itemView.findViewById<CustomButton>(ViewIds.button_action))
                        isEnterState = false
                    }
                    "", "active" -> {
                        holder.itemView.findViewById<CustomButton>(ViewIds.button_action).isEnabled = organization.id != defaultOrganizationId.toLong()
                        holder.itemView.findViewById<CustomButton>(ViewIds.button_action).text = MobifyApplication.getInstance().getString(R.string.exit)
                        holder.itemView.findViewById<CustomButton>(ViewIds.button_action).setOnClickListener(exitClickListener)
                        styleExitButton(holder.itemView.findViewById<CustomButton>(ViewIds.button_action))
                        isEnterState = true
                    }
                    else -> {
                        holder.itemView.findViewById<CustomButton>(ViewIds.button_action).isEnabled = false
                        holder.itemView.findViewById<CustomButton>(ViewIds.button_action).text = MobifyApplication.getInstance().getString(R.string.exit)
                        styleExitButton(holder.itemView.findViewById<CustomButton>(ViewIds.button_action))
                        isEnterState = true
                    }
                }
                // Score and badges are bound only in the member states. In the other states the
                // score row is hidden and the badges row is left untouched.
                holder.itemView.findViewById<LinearLayout>(ViewIds.layout_score).visibility = if (isEnterState) View.VISIBLE else View.GONE
                if (isEnterState) {
                    var points = 0
                    try {
                        // Any exception from parsing leaves points at 0. For example, "12" gives
                        // 12, while "abc" gives 0.
                        points = Integer.valueOf(organization.points)
                    } catch (ignored: Exception) {
                    }
                    holder.itemView.findViewById<TextView>(ViewIds.text_score).text = String.format(holder.itemView.findViewById<TextView>(ViewIds.text_score).context.getString(R.string.new_score_short), points)
                    bindBadges(holder, organization.badges)
                }
                holder.itemView.findViewById<TextView>(ViewIds.text_name).text = organization.name
                holder.itemView.findViewById<TextView>(ViewIds.text_subtitle).text = organization.subtitle
                // Subtitle and description are hidden when StringUtils.isNotEmpty is false for
                // them, so no blank line takes up space.
                holder.itemView.findViewById<TextView>(ViewIds.text_subtitle).visibility = if (StringUtils.isNotEmpty(organization.subtitle)) View.VISIBLE else View.GONE
                holder.itemView.findViewById<TextView>(ViewIds.text_description).text = organization.description
                holder.itemView.findViewById<TextView>(ViewIds.text_description).visibility = if (StringUtils.isNotEmpty(organization.description)) View.VISIBLE else View.GONE
                // Picasso loads the avatar and falls back to item_talkative on error. A null or
                // empty avatar sets that drawable directly, without any request.
                if (organization.avatar != null && organization.avatar.isNotEmpty()) {
                    Picasso.with(holder.itemView.findViewById<CircleImageView>(ViewIds.img_avatar).context).load(organization.avatar).error(R.drawable.item_talkative).into(holder.itemView.findViewById<CircleImageView>(ViewIds.img_avatar))
                } else {
                    holder.itemView.findViewById<CircleImageView>(ViewIds.img_avatar).setImageResource(R.drawable.item_talkative)
                }
                // When there are no details, the details button is replaced by two spacer views,
                // so exactly one of the two arrangements is visible.
                holder.itemView.findViewById<CustomButton>(ViewIds.button_details).visibility = if (organization.hasDetails()) View.VISIBLE else View.GONE
                holder.itemView.findViewById<View>(ViewIds.view_no_details1).visibility = if (organization.hasDetails()) View.GONE else View.VISIBLE
                holder.itemView.findViewById<View>(ViewIds.view_no_details2).visibility = if (organization.hasDetails()) View.GONE else View.VISIBLE
            }
        }
    }

    /**
     * viewType is passed on so the view holder wires its click handlers only for cards.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OrganizationViewHolder {
        val from = LayoutInflater.from(parent.context)
        val view: View = from.inflate((if (viewType == 0) R.layout.item_header_organization else R.layout.card_profile_organization), parent, false)
        return OrganizationViewHolder(listener, view, viewType)
    }

    /**
     * Both fields are set to the new list, which drops any active filter. A search has to be
     * applied again by calling filter.
     */
    fun setOrganizations(organizations: ArrayList<Organization>) {
        this.organizations = organizations
        filteredOrganizations = organizations
        notifyDataSetChanged()
    }

    /**
     * Only the first organization with a matching id gets the new status, and no other field is
     * copied. The filtered list shares these objects, so it reflects the change as well. If no id
     * matches, the rows are still redrawn.
     */
    fun updateOrganizationStatus(organization: Organization) {
        for (item in organizations) {
            if (item.id == organization.id) {
                item.status = organization.status
                break
            }
        }
        notifyDataSetChanged()
    }

    /**
     * There are three badge slots, and any extra badges show as a count. For example, 5 badges
     * fill slots 0 to 2 and show "+2". A null or empty list makes the row INVISIBLE rather than
     * GONE, so it keeps its space.
     */
    private fun bindBadges(holder: OrganizationViewHolder, badges: List<Badge>?) {
        if (badges != null && badges.isNotEmpty()) {
            holder.itemView.findViewById<LinearLayout>(ViewIds.layout_badges).visibility = View.VISIBLE
            bindBadge(0, badges, holder.itemView.findViewById(ViewIds.img_badge1))
            bindBadge(1, badges, holder.itemView.findViewById(ViewIds.img_badge2))
            bindBadge(2, badges, holder.itemView.findViewById(ViewIds.img_badge3))
            if (badges.size > 3) {
                holder.itemView.findViewById<CustomRelativeLayout>(ViewIds.layout_more_badges).visibility = View.VISIBLE
                holder.itemView.findViewById<TextView>(ViewIds.text_more_badges).text = String.format(Locale.getDefault(), "+%d", badges.size - 3)
            } else {
                holder.itemView.findViewById<CustomRelativeLayout>(ViewIds.layout_more_badges).visibility = View.GONE
            }
        } else {
            holder.itemView.findViewById<LinearLayout>(ViewIds.layout_badges).visibility = View.INVISIBLE
        }
    }

    /**
     * Any pending Picasso request for this view is cancelled first, so an image loading for a
     * recycled row cannot land on this one. The view then shows grey until the badge image loads.
     * An index past the end of the list hides the slot but keeps its space.
     */
    private fun bindBadge(i: Int, badges: List<Badge>, imageView: CircleImageView) {
        if (badges.size > i) {
            val badge = badges[i]
            imageView.visibility = View.VISIBLE
            Picasso.with(imageView.context).cancelRequest(imageView)
            imageView.setImageResource(R.color.textLightGrey)
            if (badge.badgeType != null && badge.badgeType.image != null && badge.badgeType.image.isNotEmpty()) {
                Picasso.with(imageView.context).load(badge.badgeType.image).error(R.color.textLightGrey).placeholder(R.color.textLightGrey).into(imageView)
            }
        } else {
            imageView.visibility = View.INVISIBLE
        }
    }

    /**
     * onEnter and onExit come from the action button, onDetails from the details button, and
     * onOpen from a tap on the badges row.
     */
    interface OrganizationListener {
        fun onExit(organization: Organization)
        fun onDetails(organization: Organization)
        fun onOpen(organization: Organization)
        fun onEnter(organization: Organization)
    }

    /**
     * The header holder never gets an organization and wires no handlers. For a card holder, the
     * lateinit field must be set in onBindViewHolder before any tap occurs.
     */
    class OrganizationViewHolder(listener: OrganizationListener, itemView: View, viewType: Int) : RecyclerView.ViewHolder(itemView) {
        lateinit var organization: Organization

        init {
            if (viewType == 1) {
                this.itemView.findViewById<CustomButton>(ViewIds.button_details).setOnClickListener { v ->
                    listener.onDetails(this.organization)
                }
                this.itemView.findViewById<LinearLayout>(ViewIds.layout_badges).setOnClickListener { listener.onOpen(this.organization) }
            }
        }
    }

    /**
     * One instance of each listener serves every row, and it identifies the organization by the
     * tag set on the button during binding.
     */
    private val enterClickListener = View.OnClickListener {
        val organization = it.tag as Organization
        listener.onEnter(organization)
    }

    /**
     * This listener is attached only to buttons in the member ("" or "active") state, and it reads
     * the organization from the tag in the same way.
     */
    private val exitClickListener = View.OnClickListener {

        val organization = it.tag as Organization

        listener.onExit(organization)
    }

    companion object
}
