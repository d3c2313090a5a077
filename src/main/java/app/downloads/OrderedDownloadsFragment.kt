/*
 * Shows an organization's downloads as a sortable list that loads more pages as the user scrolls.
 * Requests go out through fetchDownloads to OrganizationDownloader. The fragment, registered with
 * EventDispatcher as a DownloadListener, reacts in onDownloadsLoading, onDownloadsStarted and
 * onDownloadsPage. The page field is shared state: reload resets it to 1, onDownloadsPage advances
 * it after each non-empty page, and the scroll listener fetches whatever page it holds. The sort
 * choice lives in SharedPreferences, written by the order dialog and read by the ordering getter
 * on every fetch.
 */
package app.downloads

import android.content.Context
import android.content.DialogInterface
import android.content.SharedPreferences
import android.graphics.PorterDuff
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView

import br.com.cni.talkative.R

import app.account.OrganizationDownloader
import events.EventDispatcher
import app.util.ThemeDrawables

import downloads.DownloadListener

import android.widget.ImageView
import android.widget.TextView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import media.talkative.mobify.base.BaseFragment
import media.talkative.mobify.base.MobifyApplication
import media.talkative.mobify.base.api.Paginator
import media.talkative.mobify.components.ScrollLinearLayoutManager
import media.talkative.mobify.models.OrganizationDownload
import app.download.adapter.DownloadAdapter

/**
 * Fragment used to show the download list.
 */
class OrderedDownloadsFragment : BaseFragment(), DownloadListener {

    private var layoutManager: ScrollLinearLayoutManager? = null
    private var adapter: DownloadAdapter? = null
    private var listener: DownloadAdapter.DownloadClickListener? = null
    /**
     * Set by onDownloadsLoading and cleared by onDownloadsStarted; while true, scrolling requests
     * no further page.
     */
    private var isRefreshing = false
    /**
     * Next page to request; reload sets it to 1 and onDownloadsPage increments it only when a page
     * has results.
     */
    private var page = 1
    /**
     * Key of the stored sort index (0 title, 1 date, 2 size) in the LoginPersistence preferences.
     */
    private val preferenceKey = "order_downloads"
    /**
     * Whether the last page had a next link; false until the first page arrives, so scrolling
     * cannot fetch before then.
     */
    private var hasMore = false
    /**
     * Maps the stored index to the sort field sent with each fetch; no saved value gives 0 and so
     * "title", while an unknown index or a missing context gives an empty string.
     */
    private val ordering: String
        get() {
            val prefs = context?.getSharedPreferences(
                "LoginPersistence", Context.MODE_PRIVATE)

            val ordertype = prefs?.getInt(preferenceKey, 0)
            return when (ordertype) {
                0 -> "title"
                1 -> "-created_at"
                2 -> "size"
                else -> ""
            }
        }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_download, container, false)

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        // The host activity must implement DownloadClickListener, or this cast throws.
        this.listener = activity as DownloadAdapter.DownloadClickListener
        super.onActivityCreated(savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<ImageView>(R.id.empty_image).setImageResource(R.drawable.ic_empty_downloads)
        view.findViewById<TextView>(R.id.empty_message).setText(R.string.no_downloads)
        val downloadRecyclerView = view.findViewById<RecyclerView>(R.id.download_recycler)
        layoutManager = ScrollLinearLayoutManager(context)
        downloadRecyclerView.layoutManager = layoutManager
        downloadRecyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val totalItemCount = layoutManager?.itemCount
                val lastVisibleItem = layoutManager?.findLastVisibleItemPosition()

                // Fetches the next page once the last visible row is within five of the end; with
                // 20 items, row 15 becoming visible triggers it, since 20 <= 15 + 5.
                if (!isRefreshing &&
                    totalItemCount!! <= lastVisibleItem!! + 5 &&
                    hasMore) {
                    fetchDownloads(true, page)
                }
            }
        })
        val swipeRefresh = view.findViewById<SwipeRefreshLayout>(R.id.refresh_downloads)
        swipeRefresh.setColorSchemeResources(R.color.colorAccent)
        // A pull reloads from page 1 with refresh set to true.
        swipeRefresh.setOnRefreshListener { onPullRefresh() }
        EventDispatcher.getInstance().addDownloadListener(this)
        // Initial load of page 1; the list itself is built only when onDownloadsPage answers.
        reload(false)
        setHasOptionsMenu(true)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventDispatcher.getInstance().addDownloadListener(this)
    }

    /**
     * Resetting to page 1 makes onDownloadsPage replace the adapter instead of appending.
     */
    private fun reload(refresh: Boolean)
    {
        page = 1
        fetchDownloads(refresh, 1)
    }

    /**
     * Only sends the request; the list changes later in onDownloadsPage. The page parameter
     * shadows the field, so the scroll listener passes the field explicitly.
     */
    private fun fetchDownloads(refresh: Boolean, page: Int)
    {
        val application = MobifyApplication.getInstance()
        val customOrganizationId = ThemeDrawables.getCustomOrganizationId(application)
        // A custom organization id from ThemeDrawables wins, then the restricted id when the build
        // restricts organizations, otherwise the default id.
        val organizationId = when {
            customOrganizationId != null -> customOrganizationId.toInt()
            resources.getBoolean(R.bool.hasRestrictOrganization) -> resources.getInteger(R.integer.restrictedOrganizationId)
            else -> resources.getInteger(R.integer.defaultOrganizationId)
        }

        OrganizationDownloader.instance.fetchOrganizations(refresh, page, organizationId.toLong(), ordering!!)
    }

    private fun onPullRefresh()
    {
        reload(true)
    }

    companion object {
        fun newInstance(): OrderedDownloadsFragment {
            return OrderedDownloadsFragment().apply {
                arguments = Bundle()
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.order, menu)

        val orderMenuItem = menu.findItem(R.id.order)
        // Tints the sort icon with the theme accent color; SRC_IN keeps the icon's shape but
        // replaces its colors. Nothing happens if the item or its icon is missing.
        orderMenuItem?.icon?.setColorFilter(
            ThemeDrawables.getThemeColor(requireContext(), R.color.colorAccent),
            PorterDuff.Mode.SRC_IN)
    }


    private fun showOrderDialog()
    {
        // Runs only while attached, since requireContext throws otherwise.
        if (context != null) {
            val sharedPreferences = requireContext().getSharedPreferences(
                "LoginPersistence", Context.MODE_PRIVATE)

            // Item order must match the indexes in the ordering getter: 0 title, 1 date, 2 size.
            val items = listOf<CharSequence>(
                getString(R.string.order_title),
                getString(R.string.order_date),
                getString(R.string.order_size))
            // The stored index preselects the current choice, and tapping an item goes straight to
            // onOrderSelected with no confirm button.
            val alert = AlertDialog.Builder(requireContext())
                .setTitle(getString(R.string.order_by))
                .setSingleChoiceItems(
                    items.toTypedArray(),
                    sharedPreferences.getInt(preferenceKey, 0)) { dialogInterface, i ->
                    this@OrderedDownloadsFragment.onOrderSelected(sharedPreferences, dialogInterface, i) }
                .create()
            showDialog(alert)
        }
    }

    /**
     * On order selected from dialog.
     */
    private fun onOrderSelected(preferences: SharedPreferences, dialogInterface: DialogInterface, i: Int) {
        // Picking the current order only closes the dialog. A new choice is stored and the list
        // reloaded from page 1. Because apply updates the in-memory value at once, the ordering
        // read during that reload already sees the new index.
        if (preferences.getInt(preferenceKey, 0) != i) {
            preferences.edit().putInt(preferenceKey, i).apply()
            reload(false)
        }
        dialogInterface.dismiss()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean
    {
        if (item.itemId == R.id.order)
            showOrderDialog()
        // The super result is returned even when the sort item was handled here.
        return super.onOptionsItemSelected(item)
    }

    /**
     * Any refresh start blocks scroll-triggered fetches until onDownloadsStarted.
     */
    override fun onDownloadsLoading(isRefreshing: Boolean) {
        this.isRefreshing = true
    }

    /**
     * Unblocks scroll fetches and stops the pull-to-refresh spinner; the view may already be gone,
     * hence the null check.
     */
    override fun onDownloadsStarted() {
        isRefreshing = false
        val swipeRefreshLayout = view?.findViewById<SwipeRefreshLayout>(R.id.refresh_downloads)
        if (swipeRefreshLayout != null)
            swipeRefreshLayout.isRefreshing = false
    }

    override fun onDownloadsChanged() {

    }

    override fun onDownloadsPage(paginator: Paginator<OrganizationDownload>) {
        // Pages that arrive before onActivityCreated sets the listener, or while no context is
        // attached, are dropped.
        if (listener != null && context != null) {
            hasMore = paginator.next != null
            // Later pages are appended to the current adapter. Page 1, or a missing adapter,
            // builds a new one, which replaces the old list after a reload or sort change.
            if (adapter != null && page != 1) {
                adapter!!.appendDownloads(paginator.results, hasMore)
            } else {
                adapter = DownloadAdapter(paginator.results, hasMore, listener!!)
                val downloadRecyclerView = view?.findViewById<RecyclerView>(R.id.download_recycler)
                downloadRecyclerView?.adapter = adapter
            }

            if (paginator.results.isEmpty()) {
                // An empty first page swaps the list for the empty-state view; an empty later page
                // leaves the views and page unchanged.
                if (page == 1) {
                    val emptyView = view?.findViewById<View>(R.id.llScrollEmpty)
                    emptyView?.visibility = View.VISIBLE
                    val downloadRecyclerView = view?.findViewById<RecyclerView>(R.id.download_recycler)
                    downloadRecyclerView?.visibility = View.GONE
                }
            } else {
                val emptyView = view?.findViewById<View>(R.id.llScrollEmpty)
                emptyView?.visibility = View.GONE
                val downloadRecyclerView = view?.findViewById<RecyclerView>(R.id.download_recycler)
                downloadRecyclerView?.visibility = View.VISIBLE
                // After page 1 returns items, page becomes 2 for the next scroll fetch.
                page++
            }
        }
    }

    override fun onDestroy() {
        // Unregisters so dispatcher callbacks stop reaching this fragment.
        EventDispatcher.getInstance().removeDownloadListener(this)
        super.onDestroy()
    }
}
