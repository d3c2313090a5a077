/*
 * Shows comments and their replies as one flat list in a RecyclerView, plus a loading row at the
 * end while more pages exist. setData flattens each comment and its replies into dataset as pairs.
 * The first element of each pair is null for a top-level comment and the parent's id for a reply.
 * getItemViewType reads that key to choose the row type, and onCreateViewHolder picks the layout
 * from it. onBindViewHolder fills the row and passes the comment and parent id to the view holder,
 * whose buttons report actions to CommentActionListener.
 */
package app.comments

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import br.com.cni.talkative.R

import com.daimajia.swipe.SwipeLayout
import com.squareup.picasso.Picasso

import de.hdodenhof.circleimageview.CircleImageView

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Locale
import java.util.TimeZone

import app.ids.ViewIds
import app.util.DateUtils

import media.talkative.mobify.base.MobifyApplication
import media.talkative.mobify.components.CustomImageView
import media.talkative.mobify.models.Account
import media.talkative.mobify.models.AccountComment

class CommentAdapter(private val context: Context, data:List<AccountComment>, private val listener:CommentActionListener, private var hasNext:Boolean) : RecyclerView.Adapter<CommentAdapter.CommentViewHolder>() {

    private var comments:List<AccountComment> = data

    private val viewTypeComment = 1
    private val viewTypeReply = 2
    private val viewTypeLoading = 3

    /**
     * Rows in display order, keyed by parent id for replies and null for top-level comments;
     * setData only ever appends to it.
     */
    private var dataset:ArrayList<Pair<Long?,AccountComment>> = arrayListOf()
    /**
     * Logged-in account, read once when the adapter is built; its id decides which rows can be
     * swiped.
     */
    private var account:Account? = MobifyApplication.getInstance().login?.account

    init {
        setData(comments,hasNext)
    }

    private fun bindComment(comment:AccountComment, view:View){
        Picasso.with(view.context)
                .load(comment.owner?.avatar128)
                .placeholder(R.color.textLightGrey)
                .error(R.color.textLightGrey)
                .into(view.findViewById<CircleImageView>(ViewIds.avatarImage))
        // The pattern treats Z as a literal, so the time zone is set to GMT explicitly; parse
        // throws ParseException if createdAt does not match the pattern.
        val format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.getDefault())
        format.timeZone = TimeZone.getTimeZone("GMT")
        format.parse(comment.createdAt)
        // parse leaves the parsed instant in the format's own calendar, which is read here instead
        // of the parse return value.
        view.findViewById<TextView>(ViewIds.dateText)?.text = DateUtils.getRelativeTime(format.calendar.time)
        view.findViewById<TextView>(ViewIds.nameText)?.text = comment.owner?.name
        view.findViewById<TextView>(ViewIds.commentText)?.text = comment.comment
        view.findViewById<SwipeLayout>(ViewIds.swipeLayout)?.showMode = SwipeLayout.ShowMode.LayDown
        view.findViewById<SwipeLayout>(ViewIds.swipeLayout)?.addDrag(SwipeLayout.DragEdge.Right,view.findViewById<LinearLayout>(ViewIds.actionsLayout))
        // Only the author of a comment can swipe to reveal its actions
        view.findViewById<SwipeLayout>(ViewIds.swipeLayout)?.isSwipeEnabled = comment.owner?.id == account?.id
    }

    override fun onBindViewHolder(holder: CommentViewHolder, position: Int) {
        val viewType = getItemViewType(position)
        // Loading rows have no comment, so nothing is bound for them.
        if (viewType != viewTypeLoading) {
            val pair = dataset[position]
            holder.itemView.findViewById<View>(ViewIds.divider)?.visibility = if(viewType == viewTypeReply) View.GONE else View.VISIBLE
            holder.setParentId(pair.first)
            holder.setComment(pair.second)
            bindComment(pair.second, holder.itemView)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CommentViewHolder {
        val layout = if(viewType == viewTypeComment) R.layout.comment_item else if(viewType == viewTypeReply) R.layout.comment_reply_item else R.layout.view_loading
        val view = LayoutInflater.from(context).inflate(layout,parent,false)
        return CommentViewHolder(view, listener, viewType)
    }

    /**
     * Appends rather than replaces, so each call adds a page after the existing rows. For example,
     * parent P with replies [a, b] adds [(P.id, b), (P.id, a), (null, P)], so reply order is
     * reversed.
     */
    fun setData(data:List<AccountComment>,hasNext: Boolean){
        data.forEach {
            val hold = arrayListOf<Pair<Long?,AccountComment>>()
            // Uses the account reply set when present, otherwise the task reply set.
            val replies = it.accountCommentSet ?: it.taskCommentSet
            hold.add(null to it)
            // Replies are placed in front of their parent comment, keyed by the parent's id
            replies?.forEach {
                child -> hold.add(0,it.id to child)
            }
            dataset.addAll(hold)
        }
        this.hasNext = hasNext
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        // One extra row for the loading indicator while more pages are available
        return dataset.size + if(hasNext) 1 else 0
    }

    /**
     * A null key means a top-level comment. Positions past the dataset are the loading row; with 3
     * rows and hasNext true, position 3 is the loading row.
     */
    override fun getItemViewType(position: Int): Int {
        return if(position < dataset.size) {
            val pair = dataset[position]
            return if(pair.first == null) viewTypeComment else viewTypeReply
        } else viewTypeLoading
    }

    class CommentViewHolder(itemView: View, listener: CommentActionListener, viewType:Int) : RecyclerView.ViewHolder(itemView) {

        private var comment: AccountComment? = null
        private var parentId: Long? = null

        /**
         * Listeners are attached once per holder and read comment and parentId when clicked, so
         * setComment must run during binding before any click. A layout without a given button
         * gets no listener for it.
         */
        init{
            // Reply and delete also close the swipe drawer after notifying the listener; like and
            // open leave it as it is.
            itemView.findViewById<CustomImageView>(ViewIds.replyButton)?.setOnClickListener {
                listener.onReply(comment!!, parentId)
                itemView.findViewById<SwipeLayout>(ViewIds.swipeLayout)?.close()
            }
            itemView.findViewById<ImageView>(ViewIds.deleteButton)?.setOnClickListener {
                listener.onDelete(comment!!)
                itemView.findViewById<SwipeLayout>(ViewIds.swipeLayout)?.close()
            }
            itemView.findViewById<CustomImageView>(ViewIds.likeButton)?.setOnClickListener {
                listener.onLike(comment!!)
            }
            itemView.findViewById<ImageView>(ViewIds.openButton)?.setOnClickListener {
                listener.onOpen(comment!!)
            }
        }

        fun setComment(comment: AccountComment) {
            this.comment = comment
        }

        fun setParentId(id: Long?){
            parentId = id
        }
    }

    interface CommentActionListener{
        fun onReply(accountComment: AccountComment, parent: Long?)
        fun onOpen(accountComment: AccountComment)
        fun onDelete(accountComment: AccountComment)
        fun onLike(accountComment: AccountComment)
    }
}
