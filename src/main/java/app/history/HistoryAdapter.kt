/*
 * Shows a paged list of history entries in a RecyclerView, one card per entry plus an optional
 * trailing loading row. Each History carries a type string and a JSON payload in obj:
 * getItemViewType maps the type to a view type, onCreateViewHolder inflates the matching layout,
 * and onBindViewHolder decodes the payload with Gson into Access, Badge, Wololo or NewNotification
 * to fill the card. The dataset list and the hasNext flag are the shared state; appendItems grows
 * the list, replaces the flag and redraws everything. Timestamps are parsed as GMT and shown as
 * today, yesterday or day of month, plus the time. Taps on some notification cards forward ids to
 * the ActivityListener.
 */
package app.history

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.LightingColorFilter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.recyclerview.widget.RecyclerView
import app.account.CommentActions
import app.ids.ViewIds
import app.listener.ActivityListener
import app.util.DateUtils
import br.com.cni.talkative.R
import com.google.gson.Gson
import com.squareup.picasso.Picasso
import de.hdodenhof.circleimageview.CircleImageView
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone
import media.talkative.mobify.models.Access
import media.talkative.mobify.models.Badge
import media.talkative.mobify.models.History
import media.talkative.mobify.models.NewNotification
import media.talkative.mobify.models.Organization
import media.talkative.mobify.models.Task
import media.talkative.mobify.models.Wololo

/**
 * dataset is the caller's ArrayList and appendItems adds to that same list. hasNext decides
 * whether one extra loading row follows the last entry.
 */
class HistoryAdapter(private val dataset: ArrayList<History>, private var hasNext: Boolean, private val listener: ActivityListener)
    : RecyclerView.Adapter<HistoryAdapter.HistoryViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HistoryViewHolder {
        // Any view type not listed here, which includes LOADING, inflates the loading view.
        val cardLayout = when (viewType) {
            ViewTypes.ACCESS -> R.layout.card_history_access
            ViewTypes.BADGE -> R.layout.card_history_badge
            ViewTypes.POINTS -> R.layout.card_history_wololo
            ViewTypes.NEW_NOTIFICATION -> R.layout.card_history_new_notification
            ViewTypes.NEWER -> R.layout.card_header_newer
            ViewTypes.OLDER -> R.layout.card_header_older
            else -> R.layout.view_loading
        }
        val view = LayoutInflater.from(parent.context).inflate(cardLayout, parent, false)
        // Points cards get the thunderclap icon tinted once, when the holder is created, not on
        // every bind. The LightingColorFilter multiplies by white, which keeps the source colours,
        // and adds yellowGold on top.
        if (viewType == ViewTypes.POINTS) {
            val thunderIcon = ContextCompat.getDrawable(parent.context, R.drawable.ic_thunderclap)
            if (thunderIcon != null) {
                val wrappedIcon = DrawableCompat.wrap(thunderIcon)
                val filter = LightingColorFilter(Color.WHITE, ContextCompat.getColor(view.context, R.color.yellowGold))
                wrappedIcon.colorFilter = filter
                view.findViewById<ImageView>(ViewIds.thunderIcon).setImageDrawable(wrappedIcon)
            }
        }
        return HistoryViewHolder(view)
    }

    override fun onBindViewHolder(holder: HistoryViewHolder, position: Int) {
        val type: Int = getItemViewType(position)
        // NEWER, OLDER and LOADING rows have nothing to bind, because their layouts are static
        // headers or the loading view.
        when (type) {
            ViewTypes.ACCESS -> bindAccessItem(holder, position)
            ViewTypes.BADGE -> bindBadgeItem(holder, position)
            ViewTypes.POINTS -> bindWololoItem(holder, position)
            ViewTypes.NEW_NOTIFICATION -> bindNotificationItem(holder, position)
        }
    }

    override fun getItemCount(): Int {
        // The extra slot is the loading row. For example, 20 entries with hasNext true give 21
        // items, and position 20 becomes LOADING.
        return dataset.size + when (hasNext) {
            true -> 1
            false -> 0
        }
    }

    override fun getItemViewType(position: Int): Int {
        // Positions past the end of dataset are the loading row. An unrecognised type string also
        // maps to LOADING, so such an entry shows the loading view where its card would be.
        return if (position >= dataset.size) ViewTypes.LOADING
            else when (dataset[position].type) {
                "access" -> ViewTypes.ACCESS
                "badge" -> ViewTypes.BADGE
                "wololo" -> ViewTypes.POINTS
                "newer" -> ViewTypes.NEWER
                "older" -> ViewTypes.OLDER
                "notification" -> ViewTypes.NEW_NOTIFICATION
                "new_badge" -> ViewTypes.NEW_NOTIFICATION
                "new_rumor" -> ViewTypes.NEW_NOTIFICATION
                "new_contact" -> ViewTypes.NEW_NOTIFICATION
                "new_ranking" -> ViewTypes.NEW_NOTIFICATION
                "new_task" -> ViewTypes.NEW_NOTIFICATION
                "new_post" -> ViewTypes.NEW_NOTIFICATION
                "task_succeeded" -> ViewTypes.NEW_NOTIFICATION
                "reply_comment" -> ViewTypes.NEW_NOTIFICATION
                "task_failed" -> ViewTypes.NEW_NOTIFICATION
                "end_ranking" -> ViewTypes.NEW_NOTIFICATION
                else -> ViewTypes.LOADING
            }
    }

    private fun bindAccessItem(holder: HistoryViewHolder, position: Int) {
        val item: History = dataset[position]
        // The payload is decoded again on every bind. Gson throws if obj is malformed JSON.
        val access: Access = Gson().fromJson<Access>(item.obj, Access::class.java)
        val context: Context = holder.view.context
        // When createdAt is null the date view is left as it was.
        if (access.createdAt != null) {
            holder.itemView.findViewById<TextView>(ViewIds.dateText)?.text = formatDate(context, access.createdAt!!, false)
        }
        // The format receives the access day count and the app name.
        holder.itemView.findViewById<TextView>(ViewIds.textView)?.text = String.format(context.getString(R.string.fmt_history_access_description), access.days, context.getString(R.string.app_name))
        holder.itemView.findViewById<TextView>(ViewIds.pointsText)?.text = String.format(context.getString(R.string.fmt_history_points), access.points)
    }

    private fun bindBadgeItem(holder: HistoryViewHolder, position: Int) {
        val item: History = dataset[position]
        val badge: Badge = Gson().fromJson<Badge>(item.obj, Badge::class.java)
        val context: Context = holder.view.context
        val organization: Organization? = badge.organizationObj
        holder.itemView.findViewById<TextView>(ViewIds.badgeDate)?.text = formatDate(context, badge.createdAt, false)
        holder.itemView.findViewById<TextView>(ViewIds.badgeText)?.text = String.format(context.getString(R.string.fmt_history_badge_description), badge.badgeType.name, context.getString(R.string.app_name))

        // A null or blank badge image shows the grey colour resource instead. Picasso falls back
        // to the same resource if loading fails.
        if (badge.badgeType.image == null || badge.badgeType.image.isBlank()) {
            holder.itemView.findViewById<CircleImageView>(ViewIds.badgeIcon)?.setImageResource(R.color.textLightGrey)
        } else {
            Picasso.with(context).load(badge.badgeType.image).error(R.color.textLightGrey)
                    .into(holder.itemView.findViewById<CircleImageView>(ViewIds.badgeIcon))
        }
        if (organization != null) {
            Picasso.with(holder.itemView.context).load(organization.avatar).error(R.drawable.item_talkative)
                    .into(holder.itemView.findViewById<CircleImageView>(ViewIds.badgeImage))
        } else {
            // Resource 0 clears the image, so a recycled row does not keep another organization's
            // avatar.
            holder.itemView.findViewById<CircleImageView>(ViewIds.badgeImage)?.setImageResource(0)
        }
    }

    private fun bindNotificationItem(holder: HistoryViewHolder, position: Int) {
        val item: History = dataset[position]
        val notification: NewNotification = Gson().fromJson<NewNotification>(item.obj, NewNotification::class.java)
        val context: Context = holder.view.context
        // Notification dates come from the History item's sentAt, not from the payload. They are
        // parsed with the millisecond pattern (isNewNotification is true).
        if (item.sentAt != null) {
            holder.itemView.findViewById<TextView>(ViewIds.newNotificationDate)?.text = formatDate(context, item.sentAt!!, true)
        }
        holder.itemView.findViewById<TextView>(ViewIds.newNotificationTitle)?.text = notification.title

        // Only these three notification types open something on tap; any other clears the listener a
        // recycled row may hold.
        when (item.type) {
            "new_task" -> holder.itemView.setOnClickListener { openTaskFromNotification(notification, it) }
            "new_post" -> holder.itemView.setOnClickListener { openPostFromNotification(notification, it) }
            "reply_comment" -> holder.itemView.setOnClickListener { openReplyFromNotification(notification, it) }
            else -> holder.itemView.setOnClickListener(null)
        }
    }

    private fun openTaskFromNotification(notification: NewNotification, view: View) {
        listener.onShowTask(notification.objectId)
    }

    private fun openPostFromNotification(notification: NewNotification, view: View) {
        listener.onShowPost(notification.objectId)
    }

    /**
     * The notification's objectType selects the comment screen. Any other objectType leaves type
     * null, so the tap does nothing.
     */
    private fun openReplyFromNotification(notification: NewNotification, view: View) {
        val type: CommentActions.CommentType? = when (notification.objectType) {
            "post" -> CommentActions.CommentType.POST_COMMENT
            "task" -> CommentActions.CommentType.TASK_COMMENT
            "forum" -> CommentActions.CommentType.POST_FORUM
            else -> null
        }
        if (type != null) {
            listener.onShowHistoryReply(type, notification.objectId, notification.parentId)
        }
    }

    @SuppressLint("SetTextI18n")
    private fun bindWololoItem(holder: HistoryViewHolder, position: Int) {
        val item: History = dataset[position]
        val wololo: Wololo = Gson().fromJson<Wololo>(item.obj, Wololo::class.java)
        val context: Context = holder.view.context
        val organization: Organization? = wololo.task.organizationObj

        holder.itemView.findViewById<TextView>(ViewIds.wololoDate)?.text = formatDate(context, wololo.createdAt, false)

        if (organization != null) {
            Picasso.with(context).load(organization.avatar).error(R.drawable.item_talkative)
                    .into(holder.itemView.findViewById<CircleImageView>(ViewIds.organizationIcon))
        } else {
            holder.itemView.findViewById<CircleImageView>(ViewIds.organizationIcon)?.setImageResource(0)
        }

        // Points are the task's base points plus any bonus, doubled for a thunderclap task. For
        // example, 10 points with bonus 5 on a thunderclap task give (10 + 5) * 2 = 30.
        var points = wololo.task.wololoPoints

        if (wololo.bonus != null) {
            points += wololo.bonus
        }

        if (wololo.task.isMeCreateThunderclapWololo) {
            points *= 2
            // INVISIBLE hides the icon but keeps its space, so the row layout does not shift
            // between bound items.
            holder.itemView.findViewById<ImageView>(ViewIds.thunderIcon)?.visibility = View.VISIBLE
        } else holder.itemView.findViewById<ImageView>(ViewIds.thunderIcon)?.visibility = View.INVISIBLE

        holder.itemView.findViewById<TextView>(ViewIds.wololoTitle)?.text = wololo.task.description

        // Zero or negative totals show the no-points text instead of a number.
        if (points > 0L) {
            holder.itemView.findViewById<TextView>(ViewIds.wololoPoints)?.text = String.format(context.getString(R.string.fmt_history_points), points)
        } else {
            holder.itemView.findViewById<TextView>(ViewIds.wololoPoints)?.text = context.getString(R.string.no_history_points)
        }

        holder.itemView.findViewById<CircleImageView>(ViewIds.wololoIcon)?.setImageResource(getChannelIcon(wololo.task))
        holder.itemView.findViewById<TextView>(ViewIds.wololoTaskName)?.setText(getTaskTypeLabel(wololo.task))
    }

    /**
     * The entry time is compared with now through DateUtils.daysBetween. A result of 0 gives the
     * today string, 1 gives yesterday, and any other value gives the two-digit day of month, for
     * example "07". The time of day is appended in every case.
     */
    private fun formatDate(context: Context, createdAt: String, isNewNotification: Boolean): String {
        val today = Calendar.getInstance()
        val created = parseCreatedAt(createdAt, isNewNotification)
        val daysBetween: Long = DateUtils.daysBetween(today.time, created.time)
        val day: String
        day = when (daysBetween) {
            0L -> context.getString(R.string.today)
            1L -> context.getString(R.string.yesterday)
            else -> {
                String.format(context.getString(R.string.fmt_history_day), SimpleDateFormat("dd", Locale.getDefault()).format(created.time))
            }
        }
        // created.time is a Date, so the HH:mm output is in the device's default time zone,
        // although the input was parsed as GMT.
        val time: String = SimpleDateFormat("HH:mm", Locale.getDefault()).format(created.time)
        return String.format(context.getString(R.string.fmt_history_time), day, time)
    }

    private fun parseCreatedAt(createdAt: String?, isNewNotification: Boolean): Calendar {
        return if (createdAt != null) {
            try {
                // Notification timestamps include milliseconds; the others do not. The trailing Z
                // is a quoted literal, so the pattern reads no zone, and setting GMT makes the
                // parse treat the value as UTC.
                val sdf = SimpleDateFormat(if (isNewNotification) "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'" else "yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.getDefault())
                sdf.timeZone = TimeZone.getTimeZone("GMT")
                val date = sdf.parse(createdAt)
                // The formatter's own calendar is returned, with its time set to the parsed date.
                val cal = sdf.calendar
                if (date != null) {
                    cal.time = date
                }
                cal
            } catch (e: Exception) {
                Calendar.getInstance()
            }
        } else {
            Calendar.getInstance()
        }
    }

    private fun getChannelIcon(task: Task): Int {
        // The icon is chosen first by channel. For talkative and publishing tasks it is then
        // chosen by task type. Unknown values get the grey colour resource as the icon.
        return when (task.channel) {
            "youtube" -> R.drawable.item_youtube
            "twitter" -> R.drawable.item_twitter
            "profile" -> R.drawable.item_perfil_filled
            "instagram" -> R.drawable.item_instagram
            "vimeo" -> R.drawable.item_vimeo
            "facebook" -> R.drawable.item_facebook
            "linkedin" -> R.drawable.item_linkedin
            "talkative" -> when (task.type) {
                "multipoll", "poll", "image", "message" -> R.drawable.item_poll_filled
                "open_url" -> R.drawable.item_url
                "checkin" -> R.drawable.item_checkin_filled
                "read" -> R.drawable.item_publish
                else -> R.color.textLightGrey
            }
            "publishing" -> when (task.type) {
                "multipoll", "poll", "image", "message" -> R.drawable.item_poll_filled
                "open_url" -> R.drawable.item_url
                "checkin" -> R.drawable.item_checkin_filled
                "read" -> R.drawable.item_publish
                else -> R.color.textLightGrey
            }
            "whatsapp" -> R.drawable.item_whatsapp
            else -> R.color.textLightGrey
        }
    }

    private fun getTaskTypeLabel(task: Task): Int {
        // message and image tasks count as polls on the publishing channel and as shares
        // elsewhere. Any type not listed falls to the profile label.
        return when (task.type) {
            "multipoll", "poll" -> R.string.task_type_poll
            "retweet" -> R.string.task_type_retweet
            "tweet" -> R.string.task_type_tweet
            "like" -> R.string.task_type_like
            "comment" -> R.string.task_type_coment
            "read" -> R.string.task_type_read
            "open_url" -> R.string.task_type_link
            "watch" -> R.string.task_type_watch
            "message", "image" -> when (task.channel) {
                "publishing" -> R.string.task_type_poll
                else -> R.string.task_type_share
            }
            "checkin" -> R.string.task_type_checkin
            "link", "movie", "share" -> R.string.task_type_share
            else -> R.string.task_type_profile
        }
    }

    /**
     * New entries go at the end and hasNext is replaced, not combined with the old value.
     * notifyDataSetChanged rebinds every row, including the loading row, which appears or
     * disappears with the new flag.
     */
    fun appendItems(downloads: MutableList<History>, hasNext: Boolean) {
        this.dataset.addAll(downloads)
        this.hasNext = hasNext
        notifyDataSetChanged()
    }

    /**
     * Views are looked up with findViewById on each bind instead of being cached in the holder.
     */
    class HistoryViewHolder(val view: View): RecyclerView.ViewHolder(view)

    /**
     * The constants are private, so these view type values are used only inside this adapter.
     */
    companion object ViewTypes {
        private const val ACCESS = 0
        private const val BADGE = 1
        private const val POINTS = 2
        private const val NEW_NOTIFICATION = 3
        private const val NEWER = 4
        private const val OLDER = 5
        private const val LOADING = 6
    }

}
