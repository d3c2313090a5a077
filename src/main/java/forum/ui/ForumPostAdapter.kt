/*
 * Shows a paged list of forum posts, each row giving the author's avatar, name, answer count,
 * title, creation date and an HTML body rendered in a WebView. The paging library hands ForumPost
 * items to the adapter, which diffs them by id and then by equality. Each holder reports clicks as
 * a position, and the adapter turns that back into the current ForumPost before calling the
 * constructor's onClick. bind can also be called directly with expanded set to true, and returns
 * the body WebView. updateAnswersCount changes only the count label.
 */
package forum.ui

import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.WebChromeClient
import android.webkit.WebView

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.paging.PagedListAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

import app.forum.data.ForumPost
import app.ids.ViewIds
import app.util.CircleTransformation
import app.util.DateUtils

import br.com.cni.talkative.R

import com.squareup.picasso.Picasso

/**
 * onClick always receives the row's itemView, never the tapped child, whichever of the three click
 * targets was hit.
 */
class ForumPostAdapter(val onClick: (View, ForumPost) -> Unit)
    : PagedListAdapter<ForumPost, ForumPostAdapter.PostViewHolder>(
        DIFF_CALLBACK) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PostViewHolder {
        return parent.context.let {
            val view = LayoutInflater
                    .from(it)
                    .inflate(R.layout.item_forum_post, parent, false)

            // The item is looked up by position at click time, so a placeholder slot that is still
            // loading (null) fires no callback.
            PostViewHolder(view) { view, position ->
                getItem(position)?.let {
                    onClick(view, it)
                }
            }
        }
    }

    override fun onBindViewHolder(holder: PostViewHolder, position: Int) {
        // A placeholder position, where getItem returns null, is skipped and not bound.
        getItem(position)?.let {
            holder.bind(it)
        }
    }

    /**
     * With a null onClick no listeners are attached, but the WebView setup below still runs.
     */
    class PostViewHolder(view: View, onClick: ((View, Int) -> Unit)? = null): RecyclerView.ViewHolder(view) {
        init {
            onClick?.let {
                itemView.run {
                    // All three listeners read adapterPosition when the click happens, not at bind
                    // time, so a recycled holder reports the row it currently shows.
                    setOnClickListener { handleItemClick(it, this@PostViewHolder, onClick) }
                    findViewById<AppCompatTextView>(ViewIds.answersTextView).setOnClickListener { handleAnswersClick(it, this@PostViewHolder, onClick) }
                    findViewById<View>(ViewIds.expandButton).setOnClickListener { handleExpandClick(it, this@PostViewHolder, onClick) }
                }
            }

            // The WebView is set up once per holder rather than on every bind, so each later bind
            // only loads new content.
            itemView.findViewById<WebView>(ViewIds.bodyWebView).apply {
                settings.javaScriptEnabled = true
                webChromeClient = WebChromeClient()

                // Grant cookies for embedded webview
                CookieManager.getInstance().setAcceptCookie(true)
                // setAcceptThirdPartyCookies exists only from API 21, and it applies to this
                // WebView alone.
                if (Build.VERSION.SDK_INT >= 21) {
                    CookieManager.getInstance().setAcceptThirdPartyCookies(this, true)
                }

                // A transparent background lets the row's own background show behind the HTML.
                setBackgroundColor(ContextCompat.getColor(
                        context, android.R.color.transparent))
            }
        }

        private fun handleItemClick(view: View, holder: PostViewHolder, onClick: (View, Int) -> Unit) {
            onClick(holder.itemView, holder.adapterPosition)
        }

        private fun handleAnswersClick(view: View, holder: PostViewHolder, onClick: (View, Int) -> Unit) {
            onClick(holder.itemView, holder.adapterPosition)
        }

        private fun handleExpandClick(view: View, holder: PostViewHolder, onClick: (View, Int) -> Unit) {
            onClick(holder.itemView, holder.adapterPosition)
        }

        /**
         * Only the expanded branch changes elevation, the expand button's visibility and the
         * WebView height. With false, these keep their inflated or previously set values.
         */
        fun bind(post: ForumPost, expanded: Boolean = false): WebView {
            // The gray circle shows while the avatar loads and when loading fails. A null owner
            // gives a null path, which Picasso treats as no request and leaves the placeholder in
            // place.
            Picasso.with(itemView.context)
                    .load(post.owner?.avatar128)
                    .placeholder(R.drawable.circle_gray)
                    .error(R.drawable.circle_gray)
                    .transform(CircleTransformation())
                    .into(itemView.findViewById<AppCompatImageView>(ViewIds.avatarImageView))

            itemView.findViewById<AppCompatTextView>(ViewIds.nameTextView).text = post.owner?.name

            // The level label is cleared on every bind.
            itemView.findViewById<AppCompatTextView>(ViewIds.levelTextView).text = null

            itemView.findViewById<AppCompatTextView>(ViewIds.answersTextView).text =
                    itemView.context.getString(R.string.forum_answers_count_text, post.answersCount)

            itemView.findViewById<AppCompatTextView>(ViewIds.titleTextView).text = post.title
            // DateUtils receives the input pattern (ISO-like with a literal Z) and the output
            // pattern day/month/year - hours:minutes.
            itemView.findViewById<AppCompatTextView>(ViewIds.createdAtTextView).text = DateUtils.reformatDate(post.createdAt, "yyyy-MM-dd'T'HH:mm:ss'Z'", "dd/MM/yyyy - HH:mm")

            if (expanded) {
                if(Build.VERSION.SDK_INT >= 21) {
                    // View elevation is only available from API 21.
                    itemView.elevation = 0.0f
                }

                // hidden when expanded
                itemView.findViewById<View>(ViewIds.expandButton).visibility = if (expanded) View.GONE else View.VISIBLE

                // Let the body WebView wrap its content when expanded
                itemView.findViewById<WebView>(ViewIds.bodyWebView).layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
            }

            // The assets folder is the base URL so that the relative href publishing.css resolves
            // to the bundled stylesheet. The link is prepended to the body markup.
            return itemView.findViewById<WebView>(ViewIds.bodyWebView).also { bodyWebView ->
                bodyWebView.loadDataWithBaseURL("file:///android_asset/", "<link rel=\"stylesheet\" type=\"text/css\" href=\"publishing.css\" />" + (post.body), "text/html", "UTF-8", null)
            }
        }

        /**
         * Only the label is updated, so the body WebView is not reloaded the way a full bind would
         * reload it.
         */
        fun updateAnswersCount(answersCount: Int) {
            itemView.findViewById<AppCompatTextView>(ViewIds.answersTextView).text =
                    itemView.context.getString(R.string.forum_answers_count_text, answersCount)
        }
    }

    companion object {
        /**
         * When contents differ, the row is rebound, and binding reloads the body WebView.
         */
        val DIFF_CALLBACK = object : DiffUtil.ItemCallback<ForumPost>() {
            override fun areItemsTheSame(oldItem: ForumPost, newItem: ForumPost): Boolean {
                return oldItem.id == newItem.id
            }

            override fun areContentsTheSame(oldItem: ForumPost, newItem: ForumPost): Boolean {
                return oldItem == newItem
            }
        }
    }

}
