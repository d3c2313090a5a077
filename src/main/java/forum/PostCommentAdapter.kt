/*
 * Shows a forum post as a header row followed by a paged list of its comments, each of which can
 * carry a nested list of replies. Position 0 is always the post header, bound from the
 * constructor's post and from headerState; positions 1 and up show the differ's items at position
 * minus one. AsyncPagedListDiffer works out list changes off the main thread and reports them
 * through OffsetUpdateCallback, which shifts each position by one so adapter notifications skip
 * the header. Top-level comments and replies share CommentViewHolder: a top-level row builds a
 * RepliesAdapter for its child comments, and that adapter binds each reply with isReply set to
 * true.
 */
package forum

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.AsyncDifferConfig
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.AdapterListUpdateCallback
import androidx.recyclerview.widget.ListUpdateCallback
import br.com.cni.talkative.R
import com.daimajia.swipe.SwipeLayout
import com.squareup.picasso.Picasso
import app.ids.ViewIds
import media.talkative.mobify.base.MobifyApplication
import media.talkative.mobify.components.CustomImageView
import media.talkative.mobify.models.AccountComment
import androidx.paging.AsyncPagedListDiffer
import androidx.paging.PagedList
import app.forum.data.ForumPost
import forum.ui.ForumPostAdapter
import app.util.CircleTransformation
import app.util.DateUtils

/**
 * The four callbacks are passed unchanged to every comment holder, and through RepliesAdapter to
 * every reply holder, so one handler serves both levels.
 */
class PostCommentAdapter(
    private val post: ForumPost,
    private val onReplyClicked: (AccountComment) -> Unit,
    private val onReportClicked: (AccountComment) -> Unit,
    private val onRemoveClick: (AccountComment) -> Unit,
    private val onEditClick: (AccountComment) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    class CommentViewHolder(
        view: View,
        private val onReplyClicked: (AccountComment) -> Unit,
        private val onReportClicked: (AccountComment) -> Unit,
        private val onRemoveClick: (AccountComment) -> Unit,
        private val onEditClick: (AccountComment) -> Unit
    ) : RecyclerView.ViewHolder(view) {

        /**
         * Holders are recycled, so each listener and visibility is set again on every bind. A null
         * comment, such as a paged item that is not loaded yet, skips the whole block and leaves
         * the row showing whatever it was last bound to.
         */
        fun bind(comment: AccountComment?, isReply: Boolean = false) {
            val view = itemView

            comment?.let {
                val sessionRetriever = MobifyApplication.getInstance()

                val login = sessionRetriever.login
                val account = login?.account

                // With no login, userId is null, so the owner check below passes only when the
                // comment owner's id is null too.
                val userId = if (account != null) account.id else null

                // Only the comment's owner may swipe to edit or remove it
                (view.findViewById(ViewIds.swipeLayout) as SwipeLayout?)?.setSwipeEnabled(
                    comment.owner?.id == userId
                )
                (view.findViewById(ViewIds.editButton) as CustomImageView).setOnClickListener { button ->
                    onEditClick.invoke(comment)
                    (view.findViewById(ViewIds.swipeLayout) as SwipeLayout).close()
                }
                (view.findViewById(ViewIds.removeButton) as ImageView).setOnClickListener { button ->
                    onRemoveClick.invoke(comment)
                    (view.findViewById(ViewIds.swipeLayout) as SwipeLayout).close()
                }

                Picasso.with(view.context)
                    .load(comment.owner.avatar128)
                    .transform(CircleTransformation())
                    .into(view.findViewById(ViewIds.avatarImage) as AppCompatImageView)

                (view.findViewById(ViewIds.nameText) as AppCompatTextView).text = comment.owner.name

                (view.findViewById(ViewIds.dateText) as AppCompatTextView).text =
                    DateUtils.reformatDate(comment.createdAt, "yyyy-MM-dd'T'HH:mm:ss'Z'", "dd/MM/yyyy - HH:mm")

                (view.findViewById(ViewIds.commentText) as AppCompatTextView).text = comment.comment

                (view.findViewById(ViewIds.reportButton) as AppCompatImageView).setOnClickListener { button ->
                    onReportClicked.invoke(comment)
                }
                // Only top-level rows get a reply button and a replies list, so replies go one
                // level deep. Reply rows just hide the button.
                if (!isReply) {
                    (view.findViewById(ViewIds.replyButton) as AppCompatImageView).setOnClickListener { button ->
                        onReplyClicked.invoke(comment)
                    }
                    (view.findViewById(ViewIds.replyButton) as AppCompatImageView).setVisibility(View.VISIBLE)
                    // A new RepliesAdapter is built on every bind. An empty reply set hides the
                    // list, so a recycled row never shows the replies of the comment it held
                    // before.
                    if (!comment.accountCommentSet.isEmpty()) {
                        (view.findViewById(ViewIds.repliesList) as RecyclerView).setVisibility(View.VISIBLE)
                        (view.findViewById(ViewIds.repliesList) as RecyclerView).setAdapter(
                            RepliesAdapter(
                                comment.accountCommentSet,
                                onReplyClicked,
                                onReportClicked,
                                onRemoveClick,
                                onEditClick
                            )
                        )
                    } else {
                        (view.findViewById(ViewIds.repliesList) as RecyclerView).setVisibility(View.GONE)
                    }
                } else {
                    (view.findViewById(ViewIds.replyButton) as AppCompatImageView).setVisibility(View.GONE)
                }
            }
        }
    }

    /**
     * Shows a fixed reply list with no diffing. It uses the same item_forum_answer layout and
     * holder as top-level comments, but binds with isReply true.
     */
    class RepliesAdapter(
        private val replies: List<AccountComment>,
        private val onReplyClicked: (AccountComment) -> Unit,
        private val onReportClicked: (AccountComment) -> Unit,
        private val onRemoveClick: (AccountComment) -> Unit,
        private val onEditClick: (AccountComment) -> Unit
    ) : RecyclerView.Adapter<PostCommentAdapter.CommentViewHolder>() {

        override fun onBindViewHolder(holder: PostCommentAdapter.CommentViewHolder, position: Int) {
            holder.bind(replies[position], true)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PostCommentAdapter.CommentViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_forum_answer, parent, false)
            return PostCommentAdapter.CommentViewHolder(
                view,
                onReplyClicked,
                onReportClicked,
                onRemoveClick,
                onEditClick
            )
        }

        override fun getItemCount(): Int {
            return replies.size
        }
    }

    /**
     * Passed to the header's updateAnswersCount on each header bind; it stays 0 until
     * setHeaderState is called.
     */
    private var headerState: Int = 0

    fun setHeaderState(headerState: Int) {
        this.headerState = headerState
        // Rebinds only the header row. The comment rows are left alone.
        notifyItemChanged(0)
    }

    /**
     * AdapterListUpdateCallback(this) would send the differ's positions straight to the adapter;
     * wrapping it in OffsetUpdateCallback moves them past the header.
     */
    private val differ: AsyncPagedListDiffer<AccountComment> = AsyncPagedListDiffer<AccountComment>(
        OffsetUpdateCallback(AdapterListUpdateCallback(this)),
        AsyncDifferConfig.Builder<AccountComment>(DIFF_CALLBACK).build()
    )

    fun submitPagedList(pagedList: PagedList<AccountComment>) {
        // The differ compares the new list with the previous one in the background, then sends the
        // offset changes to the adapter.
        differ.submitList(pagedList)
    }

    override fun getItemCount(): Int {
        // The extra row is the header, so an empty or unsubmitted list still gives a count of 1.
        return differ.itemCount + 1
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // For example, with three comments the count is 4, and position 2 binds differ.getItem(1).
        if (position == 0) {
            if (holder is ForumPostAdapter.PostViewHolder) {
                holder.bind(post, true)
                holder.updateAnswersCount(headerState)
            }
        } else {
            if (holder is CommentViewHolder) {
                holder.bind(differ.getItem(position - 1))
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // The view type is the layout resource id itself, so it can be inflated directly. Any id
        // other than the post layout gets a comment holder.
        val view = inflater.inflate(viewType, parent, false)
        if (viewType == R.layout.item_forum_post)
            return ForumPostAdapter.PostViewHolder(view)
        else
            return CommentViewHolder(
                view,
                onReplyClicked,
                onReportClicked,
                onRemoveClick,
                onEditClick
            )
    }

    override fun getItemViewType(position: Int): Int {
        if (position == 0)
            return R.layout.item_forum_post
        else
            return R.layout.item_forum_answer
    }

    // Shifts the paged list's positions by one to leave room for the post header
    private class OffsetUpdateCallback(private val adapterCallback: AdapterListUpdateCallback) : ListUpdateCallback {

        override fun onInserted(position: Int, count: Int) {
            // For example, two comments inserted at list position 0 become adapter insertions at
            // positions 1 and 2.
            adapterCallback.onInserted(position + 1, count)
        }

        override fun onMoved(fromPosition: Int, toPosition: Int) {
            adapterCallback.onMoved(fromPosition + 1, toPosition + 1)
        }

        override fun onRemoved(position: Int, count: Int) {
            adapterCallback.onRemoved(position + 1, count)
        }

        override fun onChanged(position: Int, count: Int, payload: Any?) {
            adapterCallback.onChanged(position + 1, count, payload)
        }
    }

    companion object {

        /**
         * Two entries are the same item when their ids match. Their contents count as equal only
         * if updatedAt also matches and the reply sets hold the same elements. That check uses
         * size and containsAll, so order is ignored: replies [a, b] and [b, a] compare equal.
         */
        private val DIFF_CALLBACK = object : DiffUtil.ItemCallback<AccountComment>() {

            override fun areItemsTheSame(oldItem: AccountComment, newItem: AccountComment): Boolean {
                return oldItem.id == newItem.id
            }

            override fun areContentsTheSame(oldItem: AccountComment, newItem: AccountComment): Boolean {
                return oldItem.id == newItem.id &&
                        oldItem.updatedAt == newItem.updatedAt &&
                        oldItem.accountCommentSet.size == newItem.accountCommentSet.size &&
                        oldItem.accountCommentSet.containsAll(newItem.accountCommentSet)
            }
        }
    }
}
