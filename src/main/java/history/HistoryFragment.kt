/*
 * Shows the user's history as a paged RecyclerView list, fetching pages through HistoryDownloader
 * and receiving them in onHistoryPage. The fragment registers itself with EventDispatcher in
 * onCreate and removes itself in onDestroy. The first page gets a new adapter with "newer" and
 * "older" marker items inserted into it. Later pages are appended with at most one "older" marker,
 * tracked by separatorAdded until the next refresh. Scrolling near the end requests pageNumber,
 * which onHistoryPage advances. onShowPost, onShowTask and onShowHistoryReply open detail screens,
 * and the reply case pages through comments with CommentReplyCallback until the parent comment is
 * found or no pages remain.
 */
package history

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ScrollView

import androidx.recyclerview.widget.RecyclerView

import br.com.cni.talkative.R

import app.history.HistoryAdapter

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

import activity.ActivityListener

import events.EventDispatcher

import app.account.CommentActions
import app.account.HistoryDownloader

import media.talkative.mobify.activities.PublishDetailActivity
import media.talkative.mobify.activities.TaskDetailActivity
import media.talkative.mobify.base.BaseFragment
import media.talkative.mobify.base.api.Paginator
import media.talkative.mobify.components.CustomImageView
import media.talkative.mobify.components.CustomTextView
import media.talkative.mobify.components.ScrollLinearLayoutManager
import media.talkative.mobify.models.History

class HistoryFragment : BaseFragment(), ActivityListener, app.listener.ActivityListener {
    private lateinit var linearLayoutManager: ScrollLinearLayoutManager
    /**
     * Page number the scroll listener requests next; only onHistoryPage and refresh change it.
     */
    private var pageNumber = 1
    /**
     * Copied from the last page's paginator.next; while false, scrolling requests nothing.
     */
    private var hasNextPage: Boolean = false
    private var adapter: HistoryAdapter? = null
    /**
     * True from onActivityLoading until onActivityPaused.
     */
    private var paused = false
    /**
     * Limits the list to one "older" marker: once set, neither marker method inserts another
     * "older" item until refresh clears it.
     */
    private var separatorAdded: Boolean = false

    companion object Factory {
        fun create(): HistoryFragment {
            val fragment = HistoryFragment()
            // Arguments are an empty Bundle; the fragment reads nothing from them.
            fragment.arguments = Bundle()
            return fragment
        }
    }

    /**
     * Edits the first page in place. If the first older item is at index 2, [a, b, c, d] becomes
     * [newer, a, b, older, c, d]. If it is at index 0, only "older" goes first. If none is found,
     * or a marker was already added, only "newer" is put first.
     */
    private fun addDateSeparators(results: ArrayList<History>): ArrayList<History> {
        val indexOfFirstOlderHistory = findFirstOlderIndex(results)
        if (indexOfFirstOlderHistory == 0 && !separatorAdded) {
            // Comentario mais recente é há mais de quatro horas.
            // Adiciona o marcador antes do primeiro item.
            results.add(indexOfFirstOlderHistory, History().apply { type = "older" })
            separatorAdded = true
        } else if (indexOfFirstOlderHistory > 0 && !separatorAdded) {
            // Insere marcador entre a lista de comentários mais e menos recentes.
            results.add(0, History().apply { type = "newer" })
            // The +1 is needed because the "newer" item inserted at 0 moved every original item
            // down one place.
            results.add(indexOfFirstOlderHistory + 1, History().apply { type = "older" })
            separatorAdded = true
        } else {
            // Adiciona marcador de comentários mais recentes na primeira posição.
            results.add(0, History().apply { type = "newer" })
        }

        return results
    }

    /**
     * Used for appended pages. It never adds "newer", and it returns the list untouched when no
     * older item exists or one marker was already placed.
     */
    private fun addOlderMarker(results: ArrayList<History>): ArrayList<History> {
        val indexOfFirstOlderHistory = findFirstOlderIndex(results)
        if (indexOfFirstOlderHistory < 0 || separatorAdded) {
            return results
        }

        // Insere marcador de comentários mais antigos na posição correta.
        results.add(indexOfFirstOlderHistory, History().apply { type = "older" })
        separatorAdded = true

        return results
    }

    /**
     * Parses a UTC timestamp with milliseconds and a literal Z. A null string, a parse exception
     * or a null date all yield the current time, so such items look just sent and do not count as
     * older.
     */
    private fun parseCreatedAt(c: String?): Calendar {
        return if (c != null) {
            try {
                val sdf =
                    SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault())
                // GMT makes the trailing Z count as UTC; the Calendar then gives day and hour in
                // the device's default zone.
                sdf.timeZone = TimeZone.getTimeZone("GMT")
                val date: Date? = sdf.parse(c)
                val calendar = Calendar.getInstance()
                if (date != null) {
                    calendar.time = date
                }
                calendar
            } catch (e: Exception) {
                Calendar.getInstance()
            }
        } else Calendar.getInstance()
    }

    /**
     * Returns the index of the first item sent on the current day of the year more than four hours
     * earlier, or -1. At 15h, an item from 10h gives 15 - 10 = 5 and matches, while one from 11h
     * gives 4 and does not. Items from other days never match.
     */
    private fun findFirstOlderIndex(history: ArrayList<History>): Int {
        var index = 0
        var indexOfFirstOlderHistory = -1

        for (i in history) {
            val nowDay = Calendar.getInstance().get(Calendar.DAY_OF_YEAR)
            val historyCreatedAtDay = parseCreatedAt(i.sentAt).get(Calendar.DAY_OF_YEAR)
            val nowHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY)
            val historyCreatedAtHour = parseCreatedAt(i.sentAt).get(Calendar.HOUR_OF_DAY)

            // Comentário é "mais antigo" caso:
            // Tenha sido no mesmo dia 'E' há mais de quatro horas.
            if (nowDay == historyCreatedAtDay && (nowHour - historyCreatedAtHour) > 4) {
                indexOfFirstOlderHistory = index
                break
            }
            index++
        }
        return indexOfFirstOlderHistory
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_history, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The layout manager is set before any adapter exists; the scroll listener reads its
        // counts.
        linearLayoutManager = ScrollLinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.commentsRecyclerView).layoutManager =
            linearLayoutManager
        requireView().findViewById<RecyclerView>(R.id.commentsRecyclerView)
            .addOnScrollListener(
            object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    // Holds the total row count, marker rows included.
                    val firstVisible = linearLayoutManager.itemCount
                    val thresholdItems = linearLayoutManager.findLastVisibleItemPosition() + 5

                    // No page is requested while onActivityLoading is in effect, or once a page
                    // reported no next page.
                    if (paused) return

                    // Fires when the total is within five rows of the last visible one. For
                    // example, 20 rows with row 15 visible gives a threshold of 20, and 20 <= 20
                    // requests pageNumber.
                    if (firstVisible <= thresholdItems && hasNextPage) {
                        requestPage(true, pageNumber)
                    }
                }
            }
        )
        requireView().findViewById<CustomTextView>(R.id.emptyCommentStateTitle)
            .setText(R.string.no_history_title)
        requireView().findViewById<CustomImageView>(R.id.emptyCommentStateIcon)
            .setImageResource(R.drawable.ic_empty)

        // The first load passes fromScroll as false.
        refresh(false)
    }

    private fun refresh(fromScroll: Boolean) {
        // Resetting to 1 makes onHistoryPage build a new adapter instead of appending.
        pageNumber = 1
        // Lets the new first page place its "older" marker again.
        separatorAdded = false
        requestPage(fromScroll, 1)
    }

    /**
     * Only hands fromScroll and the page to HistoryDownloader; it does not touch pageNumber or
     * hasNextPage.
     */
    private fun requestPage(fromScroll: Boolean, page: Int) {
        HistoryDownloader.fetchHistory(fromScroll, page)
    }

    override fun onActivityLoading(scroll: Boolean) {
        paused = true
    }

    override fun onActivityPaused() {
        paused = false
    }

    override fun onHistoryPage(paginator: Paginator<History>) {
        hasNextPage = paginator.next != null

        when {
            // Appending needs an existing adapter and a page past the first; otherwise a new
            // adapter replaces the list.
            adapter != null && pageNumber != 1 -> adapter?.appendItems(
                addOlderMarker(paginator.results),
                hasNextPage
            )
            else -> {
                // Markers are inserted into paginator.results itself, and that same list goes to
                // the adapter.
                adapter = HistoryAdapter(
                    addDateSeparators(paginator.results),
                    hasNextPage,
                    listener = this
                )
                // With no view, nothing is attached, but the adapter field is still replaced.
                view?.findViewById<RecyclerView>(R.id.commentsRecyclerView)?.adapter = adapter
            }
        }

        if (paginator.results.isEmpty()) {
            if (pageNumber == 1) {
                view?.findViewById<ScrollView>(R.id.empty_comment)?.visibility =
                    View.VISIBLE
            }
        } else {
            view?.findViewById<ScrollView>(R.id.empty_comment)?.visibility =
                View.GONE
            // An empty page leaves pageNumber as it is, so the next scroll request asks for the
            // same number again.
            pageNumber++
        }
    }

    override fun onActivityRefreshed() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Paired with removal in onDestroy, so the fragment stays registered from creation to
        // destruction.
        EventDispatcher.getInstance().addActivityListener(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDestroy() {
        EventDispatcher.getInstance().removeActivityListener(this)
        super.onDestroy()
    }

    /**
     * publishId must be numeric, because toLong throws NumberFormatException otherwise; the id is
     * sent as the Long extra "publish_id".
     */
    override fun onShowPost(publishId: String) {
        startActivity(
            Intent(context, PublishDetailActivity::class.java).putExtra(
                "publish_id",
                publishId.toLong()
            )
        )
    }

    override fun onShowHistoryReply(
        commentType: CommentActions.CommentType,
        objectId: String,
        parentCommentId: String,
        page: Int
    ) {
        // The callback searches the loaded page for parentCommentId. If it is absent and a next
        // page exists, the callback calls back here with page + 1, so lookup goes page by page
        // until it finds the comment or shows the deleted-comment error.
        val callback = CommentReplyCallback(
            parentId = parentCommentId,
            fragment = this,
            type = commentType,
            objectId = objectId,
            page = page
        )
        CommentActions.loadComments(
            commentType,
            objectId.toLong(),
            callback,
            page
        )
    }

    /**
     * taskId must be numeric; it is sent as the Long extra "task_id".
     */
    override fun onShowTask(taskId: String) {
        startActivity(
            Intent(context, TaskDetailActivity::class.java).putExtra(
                "task_id",
                taskId.toLong()
            )
        )
    }
}
