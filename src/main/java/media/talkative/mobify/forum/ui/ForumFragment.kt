/*
 * Shows a paged list of forum posts with pull-to-refresh and an empty-state layout, and opens a
 * post's detail screen with shared-element transitions. The view model supplies both the paged
 * list and a network state, and the fragment observes each of them for the life of its view. The
 * refresh spinner turns on during loading only while no posts are shown, and turns off on failure
 * or success. Both a swipe and every view creation invalidate the data source, which starts a
 * fresh load.
 */
package media.talkative.mobify.forum.ui

import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.app.ActivityOptionsCompat
import androidx.core.util.Pair
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.paging.PagedList
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import br.com.cni.talkative.R
import app.forum.data.ForumPost
import app.ui.SpacingItemDecoration
import forum.ui.ForumPostAdapter
import forum.ui.ForumPostsViewModel
import app.ids.ViewIds
import media.talkative.mobify.base.NetworkState
import media.talkative.mobify.forum.ui.detail.ForumPostDetailActivity

class ForumFragment : Fragment(R.layout.fragment_forum) {

    private lateinit var viewModel: ForumPostsViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Scoping to the activity's store shares one view model with the host screen, and the
        // fragment's own store is used only while detached; NewInstanceFactory needs a no-argument
        // constructor.
        viewModel = ViewModelProvider(activity?.viewModelStore ?: viewModelStore, ViewModelProvider.NewInstanceFactory()).get(ForumPostsViewModel::class.java)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        viewModel.networkState.observe(viewLifecycleOwner, ::onStateChanged)

        view.findViewById<SwipeRefreshLayout>(ViewIds.swipeRefreshLayout).also {
            it.setColorSchemeResources(R.color.colorAccent)

            it.setOnRefreshListener { onRefresh() }
        }
        view.findViewById<RecyclerView>(ViewIds.recyclerView).also {
            val decoration = SpacingItemDecoration(it.context.resources.getDimensionPixelSize(R.dimen.forum_item_spacing))
            it.addItemDecoration(decoration)

            // The adapter gets openPostDetail as a callback that takes the clicked item view and
            // its post.
            val forumAdapter = ForumPostAdapter(::openPostDetail)
            // A new adapter is built for each view, so every view's observer feeds its own
            // adapter.
            viewModel.pagedList.observe(viewLifecycleOwner) { onPostsChanged(forumAdapter, it) }
            it.adapter = forumAdapter
        }

        // Runs on every view creation, so returning to this fragment also reloads the posts.
        viewModel.invalidateDataSource()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun onRefresh() {
        viewModel.invalidateDataSource()
    }

    private fun onStateChanged(state: NetworkState) {
        when (state.status) {
            NetworkState.Status.LOADING -> {
                // `!= false` is true for both a null list and an empty one, so the first load
                // shows the spinner while paging more onto visible posts does not.
                if (viewModel.pagedList.value?.isEmpty() != false) {
                    requireView().findViewById<SwipeRefreshLayout>(ViewIds.swipeRefreshLayout).isRefreshing = true
                }
            }
            NetworkState.Status.FAILED -> {
                requireView().findViewById<SwipeRefreshLayout>(ViewIds.swipeRefreshLayout).isRefreshing = false
            }
            NetworkState.Status.SUCCESS -> {
                requireView().findViewById<SwipeRefreshLayout>(ViewIds.swipeRefreshLayout).isRefreshing = false
            }
        }
    }

    /**
     * The adapter gets every list, including empty ones, and the emptiness check only chooses
     * which of the two views is visible.
     */
    private fun onPostsChanged(forumAdapter: ForumPostAdapter, posts: PagedList<ForumPost>) {
        forumAdapter.submitList(posts)
        if (posts.isEmpty()) {
            showEmpty()
        } else {
            showList()
        }
    }

    /**
     * INVISIBLE keeps the list's layout space, so swapping between the two views does not shift
     * the layout.
     */
    private fun showEmpty() {
        requireView().findViewById<RecyclerView>(ViewIds.recyclerView).visibility = View.INVISIBLE
        requireView().findViewById<LinearLayout>(ViewIds.emptyLayout).visibility = View.VISIBLE
    }

    private fun showList() {
        requireView().findViewById<LinearLayout>(ViewIds.emptyLayout).visibility = View.INVISIBLE
        requireView().findViewById<RecyclerView>(ViewIds.recyclerView).visibility = View.VISIBLE
    }

    /**
     * Each shared view is looked up inside the clicked item view rather than the fragment's own
     * view.
     */
    fun openPostDetail(view: View, post: ForumPost) {
        // A detached fragment has no activity to start from, so the click is ignored.
        val activity = this.activity ?: return
        val intent = ForumPostDetailActivity.createIntent(activity, post.id)
        val options = ActivityOptionsCompat.makeSceneTransitionAnimation(
            activity,
            // We need to make sure every element we want to transition here matches on transition name
            Pair<View, String>(view.findViewById<AppCompatImageView>(ViewIds.infoPhoto), "transition_info_photo"),
            Pair<View, String>(view.findViewById<AppCompatTextView>(ViewIds.infoName), "transition_info_name"),
            Pair<View, String>(view.findViewById<AppCompatTextView>(ViewIds.infoSubtitle), "transition_info_subtitle"),
            Pair<View, String>(view.findViewById<LinearLayout>(ViewIds.contentContainer), "transition_content_container"),
            Pair<View, String>(view.findViewById<AppCompatTextView>(ViewIds.postContent), "transition_post_content"),
            Pair<View, String>(view.findViewById<WebView>(ViewIds.postContentWeb), "transition_post_content_web"),
            Pair<View, String>(view.findViewById<AppCompatTextView>(ViewIds.postAnswers), "transition_post_answers"),
            Pair<View, String>(view.findViewById<AppCompatTextView>(ViewIds.postDate), "transition_post_date")
        ).toBundle()

        startActivity(intent, options)
    }

    companion object {
        /**
         * Takes no arguments, so the fragment needs no bundle to start.
         */
        fun create(): ForumFragment = ForumFragment()
    }
}
