/*
 * Shows a paged timeline of tasks, rumors and posts and routes each card action to the host
 * activity. Requests go out through BaseTaskCard.Timelines.timelineList with the current
 * filterTag. Each result comes back through loadTimeline(Paginator, Account), which drops locally
 * delayed tasks, builds or extends the TimelineAdapter, advances page and then shows the bonus or
 * pending-profile dialogs. The fragment registers with EventDispatcher in onCreate and unregisters
 * in onDestroy, and it uses the activity as TimelineListener. The filter comes from the search
 * view or from a tag persisted under "filterByTag". Image picking only opens after the image and
 * camera permissions are granted.
 */
package timeline

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.core.view.MenuItemCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import br.com.cni.talkative.R

import com.google.android.material.appbar.AppBarLayout
import com.orm.SugarRecord

import accounts.AccountListener
import app.timeline.TimelineAdapter
import events.EventDispatcher
import app.ids.ViewIds
import app.tasks.listeners.JobListener
import app.tasks.listeners.TaskActionListener
import app.organization.PublishCard
import app.organization.RumorCard
import services.BaseTaskCard
import app.account.TaskRepository
import app.account.TaskRunner
import tasks.TaskData
import app.util.DailyBonusDialog
import app.util.SocialLogin
import app.util.ThemeDrawables
import app.util.TutorialHelper
import mb.TimelineView
import callbacks.ImageCallback
import pickerdialog.ImagePickerLauncher
import pickersetup.ImagePickerFragment
import okhttp3.MultipartBody

import media.talkative.mobify.activities.MainActivity
import media.talkative.mobify.activities.PublishDetailActivity
import media.talkative.mobify.activities.RumorDetailActivity
import media.talkative.mobify.activities.TaskDetailActivity
import media.talkative.mobify.base.BaseFragment
import media.talkative.mobify.base.MobifyApplication
import media.talkative.mobify.base.api.APICallbackImpl
import media.talkative.mobify.base.api.Executor
import media.talkative.mobify.base.api.Paginator
import media.talkative.mobify.components.ScrollLinearLayoutManager
import media.talkative.mobify.models.Account
import media.talkative.mobify.models.Contact
import media.talkative.mobify.models.DelayedTask
import media.talkative.mobify.models.Organization
import media.talkative.mobify.models.PublishPost
import media.talkative.mobify.models.Rumor
import media.talkative.mobify.models.Task
import media.talkative.mobify.models.Timeline
import media.talkative.mobify.views.publish.CommentsActivity

/**
 * Implements the dispatcher, card and job listener interfaces, and hands itself to the adapter
 * three times, so events from EventDispatcher and from the timeline cards all come back into this
 * one fragment.
 */
class TimelineFragment : BaseFragment(), TimelineView, TaskData, AccountListener,
    TaskActionListener, PublishCard.PublishListener, RumorCard.RumorListener,
    JobListener {

    /**
     * Read from the arguments on every access, so it is null when there are no arguments or no
     * "uuid" key; onResume passes it to TaskRunner.
     */
    private val uuid: String?
        get() = arguments?.getString("uuid")

    companion object {
        // Puts the uuid into the arguments bundle under the same "uuid" key that the getter above
        // reads.
        fun newInstance(uuid: String?): TimelineFragment {
            val fragment = TimelineFragment()
            val bundle = Bundle()
            bundle.putString("uuid", uuid)
            fragment.setArguments(bundle)
            return fragment
        }
    }

    /**
     * Kept so the scroll listener can read item counts and loadTimeline and onTaskFinished can
     * turn scrolling back on.
     */
    private var layoutManager: ScrollLinearLayoutManager? = null
    private var refreshLayout: SwipeRefreshLayout? = null
    private var adapter: TimelineAdapter? = null
    /**
     * True while the last page received had a next link; reloadTimeline clears it and the scroll
     * listener only pages while it is set.
     */
    private var hasMorePages = false
    /**
     * Set by setRefreshing and cleared by hideProgress; while it is true, scrolling near the end
     * does not request another page.
     */
    private var isLoading = false
    private var listener: TimelineListener? = null
    /**
     * True while a review task is open; onResume and onTaskRequestFinished skip their reloads
     * while it is set.
     */
    private var reviewsScreenVisible = false
    /**
     * Sent with every timeline request; null means no filter, and filterByWord maps an empty word
     * to null.
     */
    private var filterTag: String? = null
    /**
     * Next page to request: reset to 1 by a reload, 2 after a first page with results, then
     * incremented for each appended page with results.
     */
    private var page = 1
    private val EDIT_TASK_ACTION_CODE = 3
    private val PERMISSIONS_REQUEST_CODE = 2
    private var searchMenuItem: MenuItem? = null
    private var searchView: SearchView? = null
    private val COMMENT_REQUEST_CODE = 100
    /**
     * Holds the picker callback while permissions are being requested, so
     * onRequestPermissionsResult can continue with the same callback.
     */
    private var imageLoadCallback: ImageCallback? = null
    /**
     * Kept so the listener can be removed from the activity's app bar when the menu is rebuilt and
     * in onDestroy.
     */
    private var offsetListener: AppBarLayout.OnOffsetChangedListener? = null

    /**
     * Returns the adapter's clickActiveCard result, or false when no adapter has been built yet.
     */
    fun hasAdapterItems(): Boolean {
        return adapter?.clickActiveCard() ?: false
    }

    /**
     * Each addXListener call here must have a matching removal in onDestroy, since the dispatcher
     * is a shared singleton.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        EventDispatcher.getInstance().addTaskListener(this)
        EventDispatcher.getInstance().addTimelineListener(this)
        EventDispatcher.getInstance().addAccountListener(this)
        EventDispatcher.getInstance().addJobListener(this)
        
        val sharedPreferences = MobifyApplication.getInstance()
            .getSharedPreferences("LoginPersistence", 0)
        // onCreate runs before onCreateOptionsMenu, so a persisted tag is already in filterTag
        // before the menu reads the same key and then deletes it.
        val persistedFilter = sharedPreferences.getString("filterByTag", null)
        if (persistedFilter != null) {
            filterTag = persistedFilter
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.search, menu)
        searchMenuItem = menu.findItem(R.id.search)
        
        // Tints the search icon with the theme's accent color.
        searchMenuItem?.icon?.setColorFilter(
            ThemeDrawables.getThemeColor(requireContext(), R.color.colorAccent),
            PorterDuff.Mode.SRC_IN
        )
        
        searchView = MenuItemCompat.getActionView(searchMenuItem) as SearchView?
        searchView?.setSubmitButtonEnabled(false)
        // These two calls keep the query field open instead of collapsed to an icon.
        searchView?.setIconifiedByDefault(false)
        searchView?.setIconified(false)
        
        // While the search view is expanded, the toolbar's navigation button shows the back icon
        offsetListener?.let { activity?.findViewById<AppBarLayout>(ViewIds.appBar)?.removeOnOffsetChangedListener(it) }
        // Walks all toolbar children on each app bar offset change and, while the search item is
        // expanded, replaces the drawable of every ImageButton child with the back icon. The
        // previous listener is removed just before this, so rebuilding the menu does not stack
        // listeners.
        val offsetChangedListener =
            AppBarLayout.OnOffsetChangedListener { _, _ ->
                activity?.findViewById<Toolbar>(ViewIds.toolbar)?.let {
                    for (i in 0 until requireActivity().findViewById<Toolbar>(ViewIds.toolbar).childCount) {
                        if (context != null && searchMenuItem?.isActionViewExpanded() == true) {
                            val child = activity?.findViewById<Toolbar>(ViewIds.toolbar)?.getChildAt(i)
                            if (child is ImageButton) {
                                child.setImageDrawable(ThemeDrawables.getBackIcon(requireContext()))
                            }
                        }
                    }
                }
            }
        offsetListener = offsetChangedListener
        activity?.findViewById<AppBarLayout>(ViewIds.appBar)?.addOnOffsetChangedListener(offsetChangedListener)
        
        searchView?.queryHint = getString(R.string.search_organizations)
        searchView?.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            // Only a submitted query filters the list; returning true consumes the submit.
            override fun onQueryTextSubmit(query: String): Boolean {
                filterByWord(query)
                return true
            }

            // Returns false, so typing alone never reloads the timeline.
            override fun onQueryTextChange(newText: String): Boolean {
                return false
            }
        })
        
        MenuItemCompat.setOnActionExpandListener(searchMenuItem, object : MenuItemCompat.OnActionExpandListener {
            override fun onMenuItemActionExpand(item: MenuItem): Boolean {
                searchView?.requestFocus()
                return true
            }

            // Clears the text and focus, then calls filterByWord("") so filterTag returns to null
            // and the first page is reloaded without a filter.
            override fun onMenuItemActionCollapse(item: MenuItem): Boolean {
                searchView?.setQuery("", true)
                searchView?.clearFocus()
                filterByWord("")
                return true
            }
        })
        
        val sharedPreferences = MobifyApplication.getInstance()
            .getSharedPreferences("LoginPersistence", 0)
        // A tag persisted by another screen expands the search and submits it, which goes through
        // onQueryTextSubmit and filterByWord.
        val passedSearchTag = sharedPreferences.getString("filterByTag", null)
        if (passedSearchTag != null) {
            searchMenuItem?.expandActionView()
            searchView?.setQuery(passedSearchTag, true)
        }
        // The key is removed whether or not it was present, so a later menu rebuild does not apply
        // the tag again.
        sharedPreferences.edit().remove("filterByTag").apply()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_timeline, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        
        // The layout manager is assigned before the scroll listener is attached, which is what the
        // non-null assertions inside the listener depend on.
        layoutManager = ScrollLinearLayoutManager(context)
        view.findViewById<RecyclerView>(ViewIds.timelineList).setLayoutManager(layoutManager)
        refreshLayout = view.findViewById(ViewIds.swipeRefresh)
        view.findViewById<RecyclerView>(ViewIds.timelineList).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Example: with 20 items and item 15 last visible, 20 <= 15 + 5 holds, so the page
                // in `page` is requested if more pages exist and nothing is loading.
                val totalItemCount = layoutManager?.getItemCount()
                val lastItem = layoutManager?.findLastVisibleItemPosition()
                
                // Load the next page when the end of the list comes near
                if (!isLoading) {
                    if (totalItemCount!! <= (lastItem!! + 5) && hasMorePages) {
                        // Calls the private two-argument overload, which keeps the current page
                        // and filter and does not reset any state.
                        loadTimeline(true, page)
                    }
                }
            }
        })
        
        view.findViewById<SwipeRefreshLayout>(ViewIds.swipeRefresh).setColorSchemeResources(R.color.colorAccent)
        view.findViewById<SwipeRefreshLayout>(ViewIds.swipeRefresh).setOnRefreshListener {
            // Pull-to-refresh restarts from page 1 and shows the loading indicator.
            reloadTimeline(true, null)
        }
    }

    /**
     * True while the image picker opened by ensurePermissions is showing, so onResume does not run
     * the task runner underneath it.
     */
    private var loginPresent: Boolean = false

    override fun onResume() {
        super.onResume()
        if (!loginPresent && !reviewsScreenVisible) {
            // Runs the task for this fragment's uuid each time the fragment resumes, unless the
            // picker or a review screen is in front.
            TaskRunner.getInstance().runTask(uuid)
        }
    }

    override fun onDestroy() {
        EventDispatcher.getInstance().removeTaskListener(this)
        EventDispatcher.getInstance().removeTimelineListener(this)
        EventDispatcher.getInstance().removeAccountListener(this)
        EventDispatcher.getInstance().removeJobListener(this)
        // The offset listener lives on the activity's app bar, so it has to be removed here as
        // well as the dispatcher registrations.
        offsetListener?.let { activity?.findViewById<AppBarLayout>(ViewIds.appBar)?.removeOnOffsetChangedListener(it) }
        offsetListener = null
        super.onDestroy()
    }

    override fun onAccountRefreshed() {
        showLoadingSpinner()
    }

    override fun hideProgress() {
        // Clearing isLoading lets the scroll listener request the next page again.
        isLoading = false
        view?.findViewById<SwipeRefreshLayout>(ViewIds.swipeRefresh)?.setRefreshing(false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The host activity has to implement TimelineListener; a non-null activity that doesn't
        // makes this cast throw ClassCastException.
        listener = getActivity() as TimelineListener?
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // An edit result only reloads when it carries data; a comments result reloads whenever it
        // is OK. Both reload quietly from page 1.
        if (requestCode == EDIT_TASK_ACTION_CODE && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                reloadTimeline(false, null)
            }
        } else if (requestCode == COMMENT_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            reloadTimeline(false, null)
        }
    }

    /**
     * Gathers the distinct organization ids of the items and loads them in one query. Example:
     * items with organizations 3, 7 and 3 give ids [3, 7] and the clause "id = 3 OR id = 7". An
     * empty list returns an empty list without a query.
     */
    private fun collectOrganizations(context: List<Timeline>): List<Organization> {
        val organizationIds = ArrayList<Long>()
        var idString = ""

        for (each in context) {
            // Each item's object is cast according to its type string; other types contribute the
            // id 0.
            val id: Long = when (each.getType()) {
                "rumor" -> (each.getObj() as Rumor).getOrganization()
                "task" -> (each.getObj() as Task).getOrganization()
                "post" -> (each.getObj() as PublishPost).getOrganization()
                else -> 0L
            }

            if (!organizationIds.contains(id)) {
                organizationIds.add(id)
                idString += "id = $id OR "
            }
        }

        val organizations: List<Organization> = if (!organizationIds.isEmpty()) {
            // Drop the trailing " OR "
            val sql = idString.substring(0, idString.length - 4)
            SugarRecord.find(Organization::class.java, sql)
        } else {
            arrayListOf()
        }

        return organizations
    }

    override fun onCardExpanded() {
        // While a card is expanded, pull-to-refresh is off; onCardCollapsed turns it back on.
        refreshLayout?.setEnabled(false)
    }

    override fun onCardCollapsed() {
        refreshLayout?.setEnabled(true)
    }

    /**
     * Used for paging: asks for the given page with the current filter and leaves page and
     * hasMorePages as they are.
     */
    private fun loadTimeline(showLoading: Boolean, page: Int) {
        BaseTaskCard.Timelines.getInstance().timelineList(showLoading, page, null, null, filterTag)
    }

    private fun reloadTimeline(showLoading: Boolean, account: Account?) {
        // Resetting page and hasMorePages before the request makes the response arrive as a first
        // page, which loadTimeline uses to replace the adapter.
        page = 1
        hasMorePages = false
        BaseTaskCard.Timelines.getInstance().timelineList(showLoading, page, null, null, filterTag, account)
    }

    override fun loadTimeline(timelinePage: Paginator<Timeline>?, account: Account?) {
        // A null page is ignored, leaving the list as it was.
        val paginator = timelinePage ?: return
        // Hide tasks that are already queued locally as delayed tasks
        val delayedTasks = SugarRecord.listAll(DelayedTask::class.java)
        if (!delayedTasks.isEmpty()) {
            val toRemove = ArrayList<Timeline>()
            // For each delayed task, only the first matching task item is dropped; removeAll then
            // edits the paginator's own results, so every later step sees the filtered list.
            for (delayedTask in delayedTasks) {
                for (timeline in paginator.results) {
                    if ("task" == timeline.getType()) {
                        val timelineTask = timeline.getObj() as Task
                        if (delayedTask.getTaskId() == timelineTask.getId()) {
                            toRemove.add(timeline)
                            break
                        }
                    }
                }
            }
            paginator.results.removeAll(toRemove)
        }

        // This is the only place hasMorePages is set to true, and only when the response carries a
        // next link.
        hasMorePages = paginator.next != null
        layoutManager?.setScrollEnabled(true)
        refreshLayout?.setEnabled(true)

        // A page with a previous link is appended to the existing adapter. A first page, or any
        // page that arrives before an adapter exists, builds a new adapter, which is how a reload
        // replaces the whole list.
        if (adapter != null && paginator.previous != null) {
            adapter!!.appendTimeline(paginator.results, hasMorePages, collectOrganizations(paginator.results))
        } else {
            adapter = TimelineAdapter(
                paginator.results, hasMorePages, collectOrganizations(paginator.results),
                this, this, this
            )
            view?.findViewById<RecyclerView>(ViewIds.timelineList)?.setAdapter(adapter)
        }

        // An empty first page shows the empty view and leaves page at 1. An empty later page
        // changes neither the views nor page.
        if (paginator.results.isEmpty()) {
            if (paginator.previous == null) {
                page = 1
                view?.findViewById<ScrollView>(ViewIds.emptyView)?.setVisibility(View.VISIBLE)
                view?.findViewById<RecyclerView>(ViewIds.timelineList)?.setVisibility(View.GONE)
            }
        } else {
            view?.findViewById<ScrollView>(ViewIds.emptyView)?.setVisibility(View.GONE)
            view?.findViewById<RecyclerView>(ViewIds.timelineList)?.setVisibility(View.VISIBLE)
            // Example: a first page with results sets page to 2, and the next appended page with
            // results raises it to 3.
            if (paginator.previous == null) {
                page = 2
            } else {
                page++
            }
        }

        // An account with a day-access value gets the daily bonus dialog, which is given the
        // pending-profile alert to show afterwards. Otherwise the alert is checked at once.
        if (account != null && account.getDayAccess() != null) {
            showAccessDialog(
                account.getDayAccess().toInt(),
                account.getPoints().toInt(),
                account.getPointsAccess().toInt(),
                paginator
            )
        } else {
            showPendingProfileAlert(paginator)
        }
    }

    override fun close() {
        // Closing a card reloads the timeline from page 1 without the loading indicator.
        reloadTimeline(false, null)
    }

    /**
     * The review card's answer goes to the app's organization as a contact message: the custom
     * organization, else the restricted one when restriction is on, else the default one.
     */
    override fun sendReview(review: String?) {
        // Without a login, nothing is sent and no spinner is shown.
        val login = MobifyApplication.getInstance().login ?: return
        val res = MobifyApplication.getInstance().resources
        val organizationId = ThemeDrawables.getCustomOrganizationId(MobifyApplication.getInstance())
            ?: if (res.getBoolean(R.bool.hasRestrictOrganization)) res.getInteger(R.integer.restrictedOrganizationId).toLong()
            else res.getInteger(R.integer.defaultOrganizationId).toLong()
        // The review goes in the "description" form field; a null review is sent as an empty
        // string.
        val body = MultipartBody.Builder().setType(MultipartBody.FORM)
            .addFormDataPart("description", review ?: "")
            .build()
        showLoadingSpinner()
        Executor<Contact>().execAsync(
            MobifyApplication.getInstance().centurionInterface
                .createOrganizationContact(login.token, organizationId.toString(), body),
            object : APICallbackImpl<Contact>() {
                // On success the spinner is hidden and close() reloads the timeline; on error the
                // spinner is hidden and a generic error is shown.
                override fun onSuccess(response: Contact?) {
                    hideLoadingSpinner()
                    close()
                }

                override fun onError(errorMessage: String?) {
                    hideLoadingSpinner()
                    showError(getString(R.string.generic_error))
                }
            })
    }

    override fun onLoadFinished() {
        // page is still 1 only when no page with results has arrived since the last reload, so the
        // empty view is shown. The list's visibility is not changed here.
        if (page == 1) {
            view?.findViewById<ScrollView>(ViewIds.emptyView)?.setVisibility(View.VISIBLE)
        }
    }

    override fun onCommentsCountClick(task: Task?) {
        // Opened for a result so that returning with RESULT_OK reloads the timeline in
        // onActivityResult.
        startActivityForResult(
            Intent(getContext(), CommentsActivity::class.java).putExtra("TASK_PARAM", task),
            COMMENT_REQUEST_CODE
        )
    }

    override fun openRumorDetail(rumor: Rumor) {
        // The detail screen receives the deep-link flag set to true and the rumor id as a long
        // under "rumor_id".
        val b = Bundle()
        b.putBoolean("FROM_DEEP_LINK_PARAM", true)
        b.putLong("rumor_id", rumor.getId().toLong())

        val intent = Intent(getContext(), RumorDetailActivity::class.java)
        intent.putExtras(b)
        startActivity(intent)
    }

    override fun openReview() {
        // Clearing the flag lets the next onResume and task-finished event reload again.
        reviewsScreenVisible = false

        val intent = Intent(Intent.ACTION_VIEW)
            .setData(Uri.parse("market://details?id=" + MobifyApplication.getInstance().packageName))
        startActivity(intent)
    }

    override fun openPublishDetail(publishPost: PublishPost) {
        // Same bundle layout as openRumorDetail, with the post id under "publish_id".
        val b = Bundle()
        b.putBoolean("FROM_DEEP_LINK_PARAM", true)
        b.putLong("publish_id", publishPost.getPostId().toLong())

        val intent = Intent(getContext(), PublishDetailActivity::class.java)
        intent.putExtras(b)
        startActivity(intent)
    }

    override fun showThunderclapTutorial(task: Task?) {
        // The task is not used; the tutorial section is chosen only by the fixed arguments.
        TutorialHelper.showSectionWithOptions(context, 7, false, true)
    }

    override fun onJobStatusChanged(task: Task, liked: Boolean) {
        // Both job callbacks only clear the adapter's active card; the task and the flag are
        // ignored.
        adapter?.clearActiveCard()
    }

    override fun onJobUpdated(task: Task, facebook: Boolean) {
        adapter?.clearActiveCard()
    }

    override fun onAccountChanged(account: Account?, invitationSuccess: Boolean?) {
        // Hides the spinner started by onAccountRefreshed and reloads with the new account passed
        // to timelineList.
        hideLoadingSpinner()
        reloadTimeline(false, account)
    }

    override fun onTaskRequestFinished(task: Task?) {
        // Reloading is skipped while a review screen is open, so the review card is not rebuilt
        // underneath it.
        if (!reviewsScreenVisible) {
            reloadTimeline(false, null)
        }
    }

    override fun onTaskError(status: String?, task: Task?) {
        task?.let {
            // Only review tasks react: their detail is cleared and the whole list is redrawn.
            // Errors for other tasks change nothing here.
            if ("review" == it.getType()) {
                it.setmTaskDetail(null)
                adapter?.notifyDataSetChanged()
            }
        }
    }

    override fun onPreviewClick(task: Task?) {
        listener?.openDetail(task)
    }

    override fun performTask(task: Task, params: Map<String, String>?) {
        // Needs both a channel and an attached activity; otherwise nothing happens. A channel or
        // type that is not listed below also does nothing.
        if (task.getChannel() != null && activity != null) {
            val sharedPreferences = requireActivity().getSharedPreferences("LoginPersistence", 0)
            // Retries the task once the user has logged in to the network
            val loginCallback = object : SocialLogin.LoginCallback {
                override fun onError(message: String) {
                    listener?.showError(getString(R.string.generic_error))
                }

                override fun onSuccess() {
                    performTask(task, params)
                }
            }
            // Twitter, Instagram and LinkedIn are gated on a logged flag in "LoginPersistence" and
            // ask for a login first when it is false. Facebook, WhatsApp, YouTube, Vimeo, profile
            // and in-app tasks are dispatched directly. Example: channel "twitter", type "retweet"
            // with twitter_logged false calls requestLogin; after success the retry reaches
            // shareRetweet once the flag is true.
            when (task.getChannel()) {
                "talkative", "publishing" -> when (task.getType()) {
                    "multipoll" -> listener?.openMultipoll(task, params)
                    "open_url" -> listener?.openUrl(task)
                    "poll" -> listener?.votePoll(task, params)
                    "read" -> listener?.markRead(task)
                    "image" -> listener?.openImage(task, params)
                    "checkin" -> listener?.openCheckin(task)
                    "message" -> listener?.openMessage(task, params)
                }
                "youtube" -> listener?.openYoutube(task)
                "twitter" -> {
                    if (!sharedPreferences.getBoolean("twitter_logged", false)) {
                        listener?.requestLogin(R.drawable.icon_twitter, "Twitter", loginCallback)
                    } else {
                        when (task.getType()) {
                            "like" -> listener?.likeTask(task)
                            "image", "movie", "message" -> listener?.shareMedia(task)
                            "tweet" -> listener?.postTweet(task)
                            "retweet" -> listener?.shareRetweet(task)
                        }
                    }
                }
                "profile" -> listener?.openProfile(task, params)
                "instagram" -> {
                    if (!sharedPreferences.getBoolean("insta_logged", false)) {
                        listener?.requestLogin(R.drawable.icon_instagram, "Instagram", loginCallback)
                    } else {
                        when (task.getType()) {
                            "like", "comment" -> listener?.likeInstagram(task)
                            "image", "movie", "message" -> listener?.openInstagram(task)
                        }
                    }
                }
                "vimeo" -> listener?.openVimeo(task)
                "facebook" -> when (task.getType()) {
                    "like" -> listener?.likeFacebookPost(task)
                    "image", "movie", "message" -> listener?.shareFacebookImage(task)
                    "share" -> listener?.shareFacebook(task)
                    "watch" -> listener?.watchVideo(task)
                    "comment" -> listener?.commentFacebook(task)
                }
                "linkedin" -> {
                    if (!sharedPreferences.getBoolean("li_logged", false)) {
                        listener?.requestLogin(R.drawable.icon_linkedin, "LinkedIn", loginCallback)
                    } else {
                        listener?.shareLinkedin(task)
                    }
                }
                "whatsapp" -> when (task.getType()) {
                    "link" -> listener?.openLink(task)
                    "image" -> listener?.shareWhatsappImage(task)
                    "movie" -> listener?.shareWhatsappMovie(task)
                    "message" -> listener?.sendWhatsappMessage(task)
                }
            }
        }
    }

    override fun connectSocialNetwork(task: Task, callback: SocialLogin.LoginCallback?) {
        // Unlike performTask, the caller's callback is passed straight through, and Facebook is
        // included; other channels do nothing.
        if (task.getChannel() != null) {
            when (task.getChannel()) {
                "twitter" -> listener?.requestLogin(R.drawable.icon_twitter, "Twitter", callback)
                "instagram" -> listener?.requestLogin(R.drawable.icon_instagram, "Instagram", callback)
                "facebook" -> listener?.requestLogin(R.drawable.icon_facebook, "Facebook", callback)
                "linkedin" -> listener?.requestLogin(R.drawable.icon_linkedin, "LinkedIn", callback)
            }
        }
    }

    override fun onCommentClick(task: Task?) {
        // Same as onCommentsCountClick, but also asks the comments screen to open the keyboard.
        startActivityForResult(
            Intent(getContext(), CommentsActivity::class.java)
                .putExtra("TASK_PARAM", task)
                .putExtra("OPEN_KEYBOARD_PARAM", true),
            COMMENT_REQUEST_CODE
        )
    }

    override fun setThunderclapEnabled(task: Task, checked: Boolean) {
        // The repository is only called when the checkbox state differs from the task's current
        // state, so repeated events with the same value do nothing.
        if (task.isMeCreateThunderclapWololo() != checked) {
            TaskRepository.getInstance().toggleThunderclapWololo(task, checked)
        }
    }

    override fun onFilterSubmitted(tag: String?) {
        // The tag is only handed to the listener for display. The reload still uses the current
        // filterTag, which this method does not change.
        listener?.showFilter(tag)
        reloadTimeline(false, null)
    }

    /**
     * Set when a review task opens. While it is set, onResume and onTaskRequestFinished do not reload
     * underneath it.
     */
    override fun onTaskStarted(task: Task) {
        // Any task that is not a review clears the flag.
        reviewsScreenVisible = "review" == task.getType()
    }

    override fun applySearchFilter(filter: String) {
        // Expands the search and submits the text, then calls filterByWord itself so filterTag is
        // set to the text.
        searchMenuItem?.expandActionView()
        searchView?.setQuery(filter, true)
        filterByWord(filter)
    }

    override fun showError(message: String?) {
        // Errors are shown by the host activity.
        listener?.showError(message)
    }

    override fun onTaskLoginRequired(answer: String?, task: Task) {
        if (activity != null) {
            // The login request is posted to the UI thread, because the caller's thread is not
            // known here.
            requireActivity().runOnUiThread {
                val loginCallback = object : SocialLogin.LoginCallback {
                    // After a successful login the task is retried with an empty params map, not
                    // with the original params.
                    override fun onSuccess() = performTask(task, HashMap<String, String>())
                    override fun onError(message: String) {
                        listener?.showError(getString(R.string.generic_error))
                    }
                }
                when (task.getChannel()) {
                    "twitter" -> listener?.requestLogin(R.drawable.icon_twitter, "Twitter", loginCallback)
                    "instagram" -> listener?.requestLogin(R.drawable.icon_instagram, "Instagram", loginCallback)
                    "facebook" -> listener?.requestLogin(R.drawable.icon_facebook, "Facebook", loginCallback)
                    "linkedin" -> listener?.requestLogin(R.drawable.icon_linkedin, "LinkedIn", loginCallback)
                }
            }
        }
    }

    /**
     * Both job-clearing callbacks are required by JobListener and do nothing here.
     */
    override fun onJobsCleared() {
    }

    override fun onJobCleaned() {
    }

    override fun onTaskFinished(task: Task) {
        if (activity != null) {
            // Skipped when the fragment has no activity; otherwise the update runs on the UI
            // thread.
            requireActivity().runOnUiThread {
                val isReview = "review" == task.getType()
                // A finished review stays in the list and is only redrawn. Any other finished task
                // is removed from the list, and scrolling and pull-to-refresh are turned back on.
                if (isReview) {
                    adapter?.notifyDataSetChanged()
                } else {
                    adapter?.removeTask(task)
                    layoutManager?.setScrollEnabled(true)
                    view?.findViewById<SwipeRefreshLayout>(ViewIds.swipeRefresh)?.setEnabled(true)
                }

                // When the last card is gone, the empty view replaces the list. With no adapter
                // the count is null, so nothing changes.
                if (adapter?.getItemCount() == 0) {
                    view?.findViewById<ScrollView>(ViewIds.emptyView)?.setVisibility(View.VISIBLE)
                    view?.findViewById<RecyclerView>(ViewIds.timelineList)?.setVisibility(View.GONE)
                }
            }
        }
    }

    private fun showPendingProfileAlert(paginator: Paginator<Timeline>) {
        val newList = paginator.results.filter { "task" == it.getType() }.map { it.getObj() as Task }
        // The alert is shown only when the page holds a task with channel "profile" and type
        // "cni".
        val hasCniTask = newList.any { "profile" == it.getChannel() && "cni" == it.getType() }

        if (hasCniTask) {
            val alertDialog = AlertDialog.Builder(requireContext())
                .setView(R.layout.dialog_account_alert)
                .setCancelable(false)
                .create()

            alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            alertDialog.getWindow()?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            (activity as? MainActivity)?.showDialog(alertDialog)

            val btnOk = alertDialog.findViewById<Button>(R.id.btn_ok)
            alertDialog.findViewById<TextView>(R.id.txt_title)?.text =
                getString(R.string.pending_profile_cni_task_alert_title)
            alertDialog.findViewById<TextView>(R.id.txt_description)?.text =
                getString(R.string.pending_profile_cni_task_alert_message)
            alertDialog.findViewById<ImageView>(R.id.img_description)?.visibility = View.GONE
            if (btnOk != null) {
                btnOk.text = getString(R.string.pending_profile_cni_task_action)
                btnOk.setOnClickListener {
                    alertDialog.dismiss()
                    // The click searches the same page again for the first matching task and opens
                    // its detail by id. The dialog cannot be cancelled, so this button is the way
                    // out.
                    val profileTask = paginator.results
                        .filter { "task" == it.getType() }
                        .map { it.getObj() as Task }
                        .find { "profile" == it.getChannel() && "cni" == it.getType() }
                    val intent = Intent(btnOk.context, TaskDetailActivity::class.java)
                    intent.putExtra("task_id", profileTask?.getId())
                    startActivity(intent)
                }
            }
        }
    }

    private fun showAccessDialog(dayAccess: Int, points: Int, pointsAccess: Int, paginator: Paginator<Timeline>) {
        // The bonus dialog gets a block that shows the pending-profile alert. When createDialog
        // returns null, the alert is checked at once instead.
        val dialog = DailyBonusDialog.createDialog(requireContext(), dayAccess, points, pointsAccess) {
            showPendingProfileAlert(paginator)
        }

        if (dialog != null) {
            showDialog(dialog)
        } else {
            showPendingProfileAlert(paginator)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        if (requestCode == PERMISSIONS_REQUEST_CODE) {
            // The results are indexed in the order requested: [0] is the image permission and [1]
            // is the camera. When both are granted, ensurePermissions runs with requestPermissions
            // false, so it opens the picker with the saved callback and does not ask again.
            if (grantResults.size >= 2 &&
                grantResults[0] == PackageManager.PERMISSION_GRANTED &&
                grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                ensurePermissions(false, imageLoadCallback)
            } else {
                showPermissionDeniedDialog()
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    private fun showPermissionDeniedDialog() {
        if (context != null) {
            // "yes" only cancels the dialog; "no" starts the permission request again.
            val permissionDialog = AlertDialog.Builder(requireContext())
                .setTitle(getString(R.string.permissions_denied_title))
                .setMessage(getString(R.string.gps_permissions_denied_message))
                .setPositiveButton(R.string.yes) { d, _ -> d.cancel() }
                .setNegativeButton(R.string.no) { _, _ -> requestPermissions() }
                .setCancelable(false)
                .create()
            showDialog(permissionDialog)
        }
    }

    private fun requestPermissions() {
        if (activity != null) {
            // On API 33 (TIRAMISU) and above, the image permission is READ_MEDIA_IMAGES; below
            // that it is WRITE_EXTERNAL_STORAGE.
            val writePermissionName = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                Manifest.permission.READ_MEDIA_IMAGES
            else
                Manifest.permission.WRITE_EXTERNAL_STORAGE

            val permissions: Array<String> = arrayOf(writePermissionName, Manifest.permission.CAMERA)

            // The rationale is shown whenever either permission is missing. The other branch runs
            // only when both are already granted.
            val shouldShowRationale = permissions.any {
                requireContext().checkSelfPermission(it) != PackageManager.PERMISSION_GRANTED
            }

            if (shouldShowRationale) {
                showPermissionRationale(permissions)
            } else {
                requestPermissions(permissions, PERMISSIONS_REQUEST_CODE)
            }
        }
    }

    private fun showPermissionRationale(permissions: Array<String>) {
        if (context != null) {
            val permissionDialog = AlertDialog.Builder(requireContext())
                .setTitle(getString(R.string.required_permissions_title))
                .setMessage(getString(R.string.required_photo_permissions_message))
                .setPositiveButton(R.string.ok) { _, _ ->
                    requestPermissions(permissions, PERMISSIONS_REQUEST_CODE)
                }
                .setCancelable(false)
                .create()
            showDialog(permissionDialog)
        }
    }

    override fun pickImage(callback: ImageCallback?) {
        // The picker is reached through the permission check, which may ask for permissions first.
        ensurePermissions(true, callback)
    }

    private fun ensurePermissions(requestPermissions: Boolean, callback: ImageCallback?) {
        // Does nothing when there is no activity or the activity is finishing.
        if (activity != null && !requireActivity().isFinishing()) {
            val imagePermission = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                Manifest.permission.READ_MEDIA_IMAGES
            else
                Manifest.permission.WRITE_EXTERNAL_STORAGE

            val grantedPermissions = arrayOf(imagePermission, Manifest.permission.CAMERA).all {
                requireContext().checkSelfPermission(it) == PackageManager.PERMISSION_GRANTED
            }

            if (grantedPermissions) {
                // Opens the image picker; onResume must not reload while it is shown
                loginPresent = true
                ImagePickerLauncher.build(ImagePickerFragment())
                    .setOnPickResult { result ->
                        loginPresent = false
                        callback?.onResult(result)
                    }
                    .show(parentFragmentManager)
            } else if (requestPermissions) {
                imageLoadCallback = callback
                requestPermissions()
            }
        }
    }

    override fun setRefreshing(sync: Boolean) {
        // Marks a load as running, which blocks scroll paging until hideProgress, and clears the
        // review flag. The sync argument is not used.
        isLoading = true
        reviewsScreenVisible = false
    }

    fun filterByWord(tag: String) {
        // An empty word clears the filter; either way the timeline reloads from page 1 without the
        // loading indicator.
        filterTag = if (tag.length > 0) tag else null
        reloadTimeline(false, null)
    }

    /**
     * Implemented by the host activity; performTask turns each channel and type pair into one of
     * these calls.
     */
    interface TimelineListener {
        fun openDetail(task: Task?)
        fun shareLinkedin(task: Task)
        fun openUrl(task: Task)
        fun markRead(task: Task)
        fun openMultipoll(task: Task, params: Map<String, String>?)
        fun votePoll(task: Task, params: Map<String, String>?)
        fun openMessage(task: Task, params: Map<String, String>?)
        fun openYoutube(task: Task)
        fun watchVideo(task: Task)
        fun openProfile(task: Task, params: Map<String, String>?)
        fun shareFacebook(task: Task)
        fun commentFacebook(task: Task)
        fun likeFacebookPost(task: Task)
        fun shareFacebookImage(task: Task)
        fun openInstagram(task: Task)
        fun likeInstagram(task: Task)
        fun openImage(task: Task, params: Map<String, String>?)
        fun shareMedia(task: Task)
        fun openCheckin(task: Task)
        fun shareWhatsappMovie(task: Task)
        fun shareWhatsappImage(task: Task)
        fun sendWhatsappMessage(task: Task)
        fun openLink(task: Task)
        fun openVimeo(task: Task)
        fun postTweet(task: Task)
        fun likeTask(task: Task)
        fun shareRetweet(task: Task)
        fun requestLogin(loginResId: Int, networkName: String, loginCallback: SocialLogin.LoginCallback?)
        fun showError(message: String?)
        fun showFilter(tag: String?)
    }
}
