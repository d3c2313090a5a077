/*
 * Feeds a RecyclerView with a mixed timeline of tasks, publish posts and rumors, plus a trailing
 * loading row while hasNext is true. getItemViewType maps each entry to an int code,
 * onCreateViewHolder turns that code into a card class and layout, and onBindViewHolder casts the
 * entry's obj to the matching model and binds it. Display reads only datasetFiltered, while items
 * holds the caller's list and is touched only by removal. One ExpandState is handed to every bound
 * card, and appendTimeline and removeTaskById clear its holder before calling
 * notifyDataSetChanged.
 */
package app.timeline

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.cards.social.ChannelTaskCard
import app.cards.social.InvitationTaskCard
import app.cards.social.ProfileTaskCard
import app.cards.social.ProfileTaskCard2
import app.cards.social.ReviewTaskCard
import app.cards.social.SocialCard
import app.cards.social.TaskCard
import app.cards.social.TaskCardViewHolder
import app.organization.PublishCard
import app.organization.RumorCard
import br.com.cni.talkative.R
import tasks.TaskData
import media.talkative.mobify.base.MobifyApplication
import media.talkative.mobify.models.Organization
import media.talkative.mobify.models.PublishPost
import media.talkative.mobify.models.Rumor
import media.talkative.mobify.models.Task
import media.talkative.mobify.models.Timeline
import app.cards.CardHolder
import java.util.TreeSet

class TimelineAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private val taskListener : TaskData
    private val publishListener : PublishCard.PublishListener
    private val rumorListener : RumorCard.RumorListener
    private var items : ArrayList<Timeline>
    private var hasNext : Boolean

    /**
     * Every task code is 16 OR'ed with 0 to 7, so codes 16 to 23 all carry bit 16, which the
     * create and bind steps test with (viewType and taskTypeFlag). Post 32, rumor 64 and loading 1
     * never share that bit. E.g. taskPollType = 16 or 3 = 19, and 19 and 16 = 16.
     */
    private val taskTypeFlag = 16
    private val taskTextType = taskTypeFlag or 0
    private val taskReviewType = taskTypeFlag or 1
    private val taskProfileType = taskTypeFlag or 2
    private val taskPollType = taskTypeFlag or 3
    private val taskDefaultType = taskTypeFlag or 4
    private val taskMediaType = taskTypeFlag or 5
    private val taskSocialType = taskTypeFlag or 6
    private val taskInvitationType = taskTypeFlag or 7
    private val postType = 32
    private val rumorType = 64
    private val loadingType = 1
    /**
     * TreeSet keeps organizations in sorted order and drops any that compare equal to one already
     * held, so repeated appends of the same organizations do not grow it.
     */
    private var organizations : TreeSet<Organization> = TreeSet()
    private var datasetFiltered : ArrayList<Timeline> = arrayListOf()
    /**
     * Shared by every bound card; its holder points at the card tracked as active, which
     * clickActiveCard and removeTaskById act on.
     */
    private val cardHolder = TaskCardViewHolder.ExpandState()

    constructor(
        dataset: ArrayList<Timeline>,
        hasNext : Boolean,
        organizations: List<Organization>,
        taskListener : TaskData,
        publishListener: PublishCard.PublishListener,
        rumorListener: RumorCard.RumorListener
    ): super() {
        // items is the caller's list itself, not a copy, so removals below also show in the
        // caller's list; datasetFiltered starts as a separate list with the same entries.
        this.items = dataset
        this.hasNext = hasNext
        this.organizations.addAll(organizations)
        this.taskListener = taskListener
        this.publishListener = publishListener
        this.rumorListener = rumorListener
        this.datasetFiltered.addAll(items)
        this.cardHolder.holder = null
    }

    private fun removeTaskById(taskId: Long) {
        // Collapse and forget the active card first, so no card stays tracked as active across the
        // removal.
        cardHolder.holder?.let {
            it.collapse(null)
            cardHolder.holder = null
        }
        // Only the first matching task is removed from each list; breaking right after remove
        // stops the for-each from advancing its iterator over a modified ArrayList, which would
        // throw ConcurrentModificationException.
        for (item in items) {
            if ("task" != item.type) continue
            val task = item.obj as Task
            if (task.id == taskId) {
                items.remove(item)
                break
            }
        }
        for (item in datasetFiltered) {
            if ("task" != item.type) continue
            val task = item.obj as Task
            if (task.id == taskId) {
                datasetFiltered.remove(item)
                break
            }
        }
        cardHolder.holder = null
        notifyDataSetChanged()
    }

    fun clearActiveCard() {
        cardHolder.holder = null
        notifyDataSetChanged()
    }

    /**
     * Returns true only when a card is tracked as active, after simulating a tap on its
     * cardContainer.
     */
    fun clickActiveCard(): Boolean {
        var ret = false
        cardHolder.holder?.let {
            ret = true
            it.cardContainer.performClick()
        }
        return ret
    }

    fun removeTask(task: Task) {
        // task.id must be non-null; !! throws NullPointerException otherwise.
        removeTaskById(task.id!!)
    }

    override fun getItemCount(): Int {
        // One extra row at the end holds the loading view while more pages exist; e.g. 10 entries
        // with hasNext gives 11 rows, and position 10 maps to loadingType.
        return datasetFiltered.size + if (hasNext) 1 else 0
    }

    override fun getItemViewType(position: Int): Int {
        // Positions past the data, and entries whose type is neither task, post nor rumor, keep
        // this code and show the loading layout.
        var viewType = 1 //loading view
        if (position < datasetFiltered.size) {
            val timeline = datasetFiltered[position]
            if ("task" == timeline.type) {
                val task = timeline.obj as Task
                viewType = taskTextType
                // A task missing channel or type, or whose channel matches no branch below, stays
                // taskTextType (16) and gets a plain TaskCardViewHolder. E.g. channel profile with
                // type review yields 17, a ReviewTaskCard.
                if (null == task.channel || null == task.type)  return viewType
                when (task.channel) {
                    "publishing" -> { viewType = when (task.type) {
                        "message", "image", "poll", "multipoll" -> taskPollType
                        "invitation" -> taskInvitationType
                        else -> taskDefaultType
                    } }
                    "talkative" -> {
                        viewType = when (task.type) {
                            "message", "image", "poll", "multipoll" -> taskPollType
                            "invitation" -> taskInvitationType
                            else -> taskDefaultType
                        }
                    }
                    "profile" -> {
                        viewType = when (task.type) {
                            "twitter", "facebook", "instagram", "linkedin" -> taskSocialType
                            "review" -> taskReviewType
                            else -> taskProfileType
                        }
                    }
                    "instagram", "facebook", "linkedin", "twitter", "youtube", "vimeo", "whatsapp" -> viewType = taskMediaType
                }
            } else if ("post" == timeline.type) {
                viewType = postType
            } else if ("rumor" == timeline.type) {
                viewType = rumorType
            }
        }
        return viewType
    }

    fun appendTimeline(timeline: List<Timeline>, hasNext: Boolean, organizations: List<Organization>) {
        // New entries go into datasetFiltered only, which the row count and binding read, and
        // organizations merge into the TreeSet; the whole list is redrawn rather than an inserted
        // range.
        datasetFiltered.addAll(timeline)
        this.organizations.addAll(organizations)
        cardHolder.holder = null
        this.hasNext = hasNext
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holderMain: RecyclerView.ViewHolder, position: Int) {
        // The loading code 1 matches none of these branches, so the loading row is left unbound.
        // Each branch casts timeline.obj to the model for its code, so these tests must agree with
        // getItemViewType.
        val viewType = getItemViewType(position)
        if (viewType == rumorType) {
            val holder = holderMain as CardHolder
            val timeline = datasetFiltered[position]
            // toList copies the TreeSet in its sorted order on every bind.
            holder.bind(timeline.obj as Rumor, position, true, organizations.toList(), cardHolder)
        } else if (viewType == postType) {
            val holder = holderMain as CardHolder
            val timeline = datasetFiltered[position]
            holder.bind(timeline.obj as PublishPost, position, true, organizations.toList(), cardHolder)
        } else if ((viewType and taskTypeFlag) == taskTypeFlag) {
            val holder = holderMain as CardHolder
            val timeline = datasetFiltered[position]
            holder.bind(timeline.obj as Task, position, true, organizations.toList(), cardHolder)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // useClear switches every card kind to its card_*_clear layout.
        val useClear = MobifyApplication.getInstance().getBool(R.bool.useClearCards);
        return when {
            (viewType and taskTypeFlag) == taskTypeFlag -> {
                val layout = if (useClear) R.layout.card_task_clear else R.layout.card_task
                val view = LayoutInflater.from(parent.context).inflate(layout, parent, false)
                // Each task code gets its own card class over the same inflated layout; the else
                // branch covers flagged codes outside 16 to 23, which getItemViewType does not
                // produce.
                when (viewType) {
                    taskTextType ->
                        TaskCardViewHolder(parent.context, taskListener, false, view)
                    taskReviewType ->
                        ReviewTaskCard(parent.context, taskListener, false, view)
                    taskProfileType ->
                        ProfileTaskCard2(parent.context, taskListener, false, view)
                    taskPollType ->
                        TaskCard(parent.context, taskListener, false, view)
                    taskDefaultType ->
                        ChannelTaskCard(parent.context, taskListener, false, view)
                    taskMediaType ->
                        SocialCard(parent.context, taskListener, false, view)
                    taskSocialType ->
                        ProfileTaskCard(parent.context, taskListener, false, view)
                    taskInvitationType ->
                        InvitationTaskCard(parent.context, taskListener, false, view)
                    else ->
                        TaskCardViewHolder(parent.context, taskListener, false, view)
                }
            }
            viewType == postType -> {
                val layout = if (useClear) R.layout.card_publish_clear else R.layout.card_publish_new
                val view = LayoutInflater.from(parent.context).inflate(layout, parent, false)
                PublishCard(view, publishListener)
            }
            viewType == rumorType -> {
                val layout = if (useClear) R.layout.card_rumor_clear else R.layout.card_rumor_new
                val view = LayoutInflater.from(parent.context).inflate(layout, parent, false)
                RumorCard(view, rumorListener)
            }
            // Loading rows and any unknown code both inflate view_loading into a plain CardHolder.
            viewType == loadingType -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.view_loading, parent, false)
                CardHolder(view)
            }
            else -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.view_loading, parent, false)
                CardHolder(view)
            }
        }
    }
}
