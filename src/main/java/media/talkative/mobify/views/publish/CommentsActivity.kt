/*
 * Shows the comment thread of one post or task passed in the intent, and lets the signed-in user
 * add, edit, report and delete comments. onCreate reads the extras, wires the input bar and loads
 * page 1. Each create, edit, report and delete goes through CommentActions with a callback that,
 * on success, resets page to 1 and reloads the list. loadComments pages through results using the
 * shared page, hasMore and loading fields, and a scroll listener asks for the next page as the end
 * of the list comes near. Editing swaps the new-comment bar for an edit layout, and the back key
 * leaves that mode before it closes the screen.
 */
package media.talkative.mobify.views.publish

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView

import androidx.appcompat.app.AlertDialog
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.comments.CommentAdapter
import app.account.CommentActions
import app.ids.ViewIds
import app.util.DimensionUtils

import br.com.cni.talkative.R

import com.squareup.picasso.Picasso

import de.hdodenhof.circleimageview.CircleImageView

import media.talkative.mobify.base.BaseToolbarActivity
import media.talkative.mobify.base.MobifyApplication
import media.talkative.mobify.base.api.Paginator
import media.talkative.mobify.components.CustomButton
import media.talkative.mobify.models.AccountComment
import media.talkative.mobify.models.PublishPost
import media.talkative.mobify.models.Task

/**
 * Receives item actions from CommentAdapter through CommentActionListener; each handler acts on
 * the AccountComment the adapter passes in.
 */
class CommentsActivity : BaseToolbarActivity(), CommentAdapter.CommentActionListener {

    /**
     * Target of the thread, read once from the intent; together with task it decides the comment
     * type and the id sent to CommentActions.
     */
    private var publishPost: PublishPost? = null
    private var task: Task? = null
    /**
     * Next page to request. It is reset to 1 before any full reload and only incremented after a
     * successful load reports more results, so a scroll-triggered load asks for the page after the
     * last one shown.
     */
    private var page = 0
    /**
     * True when the last response's next link was non-null; it gates further scroll loads and is
     * handed to the adapter.
     */
    private var hasMore = false
    /**
     * Set between a load's onStart and onFinish so that scrolling cannot start a second request
     * while one is running.
     */
    private var loading = false
    /**
     * Shared by the list and both scroll listeners, which read itemCount and the last visible
     * position from it.
     */
    private val layoutManager = LinearLayoutManager(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_comments)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        setToolbarTitle(getString(R.string.comments))
        val account = MobifyApplication.getInstance().getLogin(true)

        if(intent.hasExtra(PUBLISH_PARAM)) {
            publishPost = intent.getSerializableExtra(PUBLISH_PARAM) as PublishPost?
        }

        if(intent.hasExtra(TASK_PARAM)) {
            task = intent.getSerializableExtra(TASK_PARAM) as Task?
        }

        // Without an account or a target the method returns once the layout is set, so no comments
        // load and the post icon never gets its click listener.
        if(account == null || (publishPost == null && task == null)) {
            return
        }

        // The caller picks the initial keyboard state through OPEN_KEYBOARD_PARAM; it defaults to
        // hidden.
        if(intent.getBooleanExtra(OPEN_KEYBOARD_PARAM, false)) {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
        } else {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
        }

        // The same avatar is loaded into both the new-comment bar and the edit bar; a light grey
        // color stands in while loading and when the image fails.
        Picasso.with(this).load(account.account.profile.avatar)
                .placeholder(R.color.textLightGrey)
                .error(R.color.textLightGrey)
                .into(findViewById<CircleImageView>(ViewIds.NEW_COMMENT_AVATAR_IMAGE))
        Picasso.with(this).load(account.account.profile.avatar)
                .placeholder(R.color.textLightGrey)
                .error(R.color.textLightGrey)
                .into(findViewById<CircleImageView>(ViewIds.EDIT_COMMENT_AVATAR_IMAGE))
        // A reversed layout puts the first item at the bottom, so an upward drag moves toward the
        // last adapter positions; the scroll listeners rely on this.
        layoutManager.reverseLayout = true
        findViewById<RecyclerView>(ViewIds.COMMENTS_LIST).setLayoutManager(layoutManager)
        // This runs before any adapter exists; adapter?.itemCount is then null, and null != 0 is
        // true, so the list stays visible and the empty view hidden until a load finishes.
        updateEmptyState()

        page = 1
        loadComments()

        findViewById<EditText>(ViewIds.NEW_COMMENT_EDIT_TEXT).addTextChangedListener(object : TextWatcher {
            // Tints the post icon green and makes it clickable only while the field holds text; an
            // empty field gets the separator color and ignores taps.
            override fun onTextChanged(charSequence: CharSequence?, p1: Int, p2: Int, p3: Int) {
                findViewById<ImageView>(ViewIds.POST_COMMENT).setColorFilter(ContextCompat.getColor(this@CommentsActivity,
                        if (findViewById<EditText>(ViewIds.NEW_COMMENT_EDIT_TEXT).text.isEmpty()) R.color.colorSeparator else R.color.greenTalkative))
                findViewById<ImageView>(ViewIds.POST_COMMENT).isClickable = findViewById<EditText>(ViewIds.NEW_COMMENT_EDIT_TEXT).text.isNotEmpty()
            }

            override fun afterTextChanged(p0: Editable?) {

            }

            override fun beforeTextChanged(charSequence: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

        })

        findViewById<ImageView>(ViewIds.POST_COMMENT).setOnClickListener(createPostClickListener())
        // setOnClickListener makes a view clickable, so the empty-text state has to be applied
        // again after it, or the icon would accept taps while the field is empty.
        findViewById<ImageView>(ViewIds.POST_COMMENT).isClickable = findViewById<EditText>(ViewIds.NEW_COMMENT_EDIT_TEXT).text.isNotEmpty()
    }

    /**
     * Loads the tapped comment's text into the edit field and switches to edit mode. Both button
     * listeners are replaced on every call, so confirm always updates the comment passed in last,
     * using its id and the given parent.
     */
    override fun onReply(accountComment: AccountComment, parent: Long?) {
        findViewById<EditText>(ViewIds.EDIT_COMMENT_EDIT_TEXT).setText(accountComment.comment)
        enterEditMode()

        findViewById<CustomButton>(ViewIds.CANCEL_EDIT_COMMENT).setOnClickListener {
            exitEditMode()
        }

        findViewById<CustomButton>(ViewIds.CONFIRM_EDIT_COMMENT).setOnClickListener {
            // The type is TASK_COMMENT whenever task is set, otherwise POST_COMMENT.
            val type = if(publishPost == null && task == null) {
                CommentActions.CommentType.POST_COMMENT
            } else {
                if (task != null) CommentActions.CommentType.TASK_COMMENT else CommentActions.CommentType.POST_COMMENT
            }

            CommentActions.updateComment(type, findViewById<EditText>(ViewIds.EDIT_COMMENT_EDIT_TEXT).text.toString(),
                    accountComment.id.toLong(), parent, object : CommentActions.CommentCallback {
                override fun onStart() {
                    showLoadingSpinner()
                }

                override fun onFinish() {

                }

                override fun onError() {
                    showError(getString(R.string.generic_error))
                    hideLoadingSpinner()
                }

                // Edit mode is left before the reload so the new-comment bar is back when the
                // fresh page 1 arrives.
                override fun onSuccess(data: Any?) {
                    exitEditMode()
                    showSuccess(getString(R.string.generic_success))
                    page = 1
                    loadComments()
                }

            })
        }
    }

    /**
     * Offers the reasons from R.array.report_comment_answers; the tapped index is looked up in the
     * same array and that text is sent as the report reason.
     */
    override fun onOpen(accountComment: AccountComment) {
        val strategyDialog = AlertDialog.Builder(this)
                .setTitle(R.string.report_comment_question)
                .setItems(R.array.report_comment_answers) { dialog, which ->
                    val type = if (task == null) CommentActions.CommentType.POST_COMMENT else CommentActions.CommentType.TASK_COMMENT
                    CommentActions.reportComment(type, resources.getStringArray(R.array.report_comment_answers)[which],
                            accountComment.id.toLong(), object: CommentActions.CommentCallback {
                        override fun onStart() {
                            showLoadingSpinner()
                        }

                        override fun onFinish() {

                        }

                        override fun onError() {
                            showError(getString(R.string.generic_error))
                            hideLoadingSpinner()
                        }

                        override fun onSuccess(data: Any?) {
                            showSuccess(getString(R.string.generic_success))
                            page = 1
                            loadComments()
                        }

                    })
                }
                .setNegativeButton(R.string.cancel) { dialog, which ->
                    dialog.dismiss()
                }.create()
        // Dividers are set on the created dialog's list so each reason is separated by a 1 dp
        // line.
        strategyDialog.listView.setDivider(ColorDrawable(resources.getColor(R.color.colorSeparator)))
        strategyDialog.listView.setDividerHeight(DimensionUtils.dpToPx(1))

        showDialog(strategyDialog)
    }

    /**
     * Asks for confirmation first; on success the list reloads from page 1, with no success
     * message, unlike the edit and report paths.
     */
    override fun onDelete(accountComment: AccountComment) {
        val strategyDialog = AlertDialog.Builder(this)
                .setTitle(R.string.confirm)
                .setMessage(R.string.confirm_comment_delete)
                .setPositiveButton(R.string.yes) { dialog, which ->
                    val type = if (task == null) CommentActions.CommentType.POST_COMMENT else CommentActions.CommentType.TASK_COMMENT
                    CommentActions.deleteComment(type, accountComment.id.toLong(), object : CommentActions.CommentCallback {
                        override fun onStart() {
                            showLoadingSpinner()
                        }

                        override fun onFinish() {

                        }

                        override fun onError() {
                            showError(getString(R.string.generic_error))
                            hideLoadingSpinner()
                        }

                        override fun onSuccess(data: Any?) {
                            page = 1
                            loadComments()
                        }

                    })
                }
                .setNegativeButton(R.string.no) { dialog, which ->
                    dialog.dismiss()
                }.create()

        showDialog(strategyDialog)
    }

    /**
     * Opens ReplyCommentActivity for this comment with request code 100; onActivityResult reloads
     * the thread when that screen returns RESULT_OK.
     */
    override fun onLike(accountComment: AccountComment) {
        startActivityForResult(Intent(this, ReplyCommentActivity::class.java)
                .putExtra(COMMENT_PARAM, accountComment), 100)
    }

    /**
     * Builds the send handler, which posts the field text as a new comment with a null parent
     * against the post's postId, else the task's id, else 0.
     */
    private fun createPostClickListener(): View.OnClickListener {
        return View.OnClickListener {
            val type = if (publishPost == null && task == null) {
                CommentActions.CommentType.POST_COMMENT
            } else {
                if (task != null) CommentActions.CommentType.TASK_COMMENT else CommentActions.CommentType.POST_COMMENT
            }

            CommentActions.createComment(type, findViewById<EditText>(ViewIds.NEW_COMMENT_EDIT_TEXT).text.toString(), null,
                    if (publishPost != null) publishPost!!.postId.toLong() else if (task != null) task!!.id.toLong() else 0L,
                    object : CommentActions.CommentCallback {
                override fun onStart() {
                    showLoadingSpinner()
                }

                override fun onFinish() {

                }

                override fun onError() {
                    showError(getString(R.string.generic_error))
                    hideLoadingSpinner()
                }

                // Clearing the field also greys out and disables the post icon through the text
                // watcher; the keyboard is then hidden and the list reloads from page 1.
                override fun onSuccess(data: Any?) {
                    findViewById<EditText>(ViewIds.NEW_COMMENT_EDIT_TEXT).setText("")
                    (getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager)
                            .hideSoftInputFromWindow(findViewById<EditText>(ViewIds.NEW_COMMENT_EDIT_TEXT).windowToken, 0)
                    page = 1
                    loadComments()
                }

            })
        }
    }

    /**
     * Requests the current page for the target. POST_COMMENT is used whenever publishPost is set
     * and TASK_COMMENT only for a task on its own; the id follows the same order as when posting.
     */
    private fun loadComments() {
        CommentActions.loadComments(if (publishPost == null) {
            if (task != null) {
                CommentActions.CommentType.TASK_COMMENT
            } else {
                CommentActions.CommentType.POST_COMMENT
            }
        } else {
            CommentActions.CommentType.POST_COMMENT
        }, if (publishPost != null) publishPost!!.postId.toLong() else if (task != null) task!!.id.toLong() else 0L,
                object : CommentActions.CommentCallback {
                    // The spinner shows only for a first-page load, so later pages load while the
                    // list stays in use.
                    override fun onStart() {
                        loading = true
                        if (page == 1) showLoadingSpinner()
                    }

                    override fun onFinish() {
                        loading = false
                        hideLoadingSpinner()
                    }

                    override fun onError() {
                        showError(getString(R.string.generic_error))
                    }

                    override fun onSuccess(data: Any?) {
                        // Example: a response with a next link sets hasMore, and once the list is
                        // updated page moves from 1 to 2, which is the page the next scroll load
                        // requests.
                        val response = data as Paginator<AccountComment>?
                        hasMore = response!!.next != null

                        findViewById<RecyclerView>(ViewIds.COMMENTS_LIST).apply {
                            // Page 1 replaces the adapter and registers a single fresh scroll
                            // listener; later pages hand their results to the existing adapter
                            // through setData. With no adapter yet, a new one is built whatever
                            // the page.
                            if (adapter != null) {
                                if (page == 1) {
                                    adapter = CommentAdapter(this@CommentsActivity, response.results, this@CommentsActivity, hasMore)
                                    clearOnScrollListeners()
                                    addOnScrollListener(object : RecyclerView.OnScrollListener() {
                                        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                                            super.onScrolled(recyclerView, dx, dy)

                                            // A negative dy is an upward drag, which with the
                                            // reversed layout approaches the last adapter
                                            // positions.
                                            if (dy < 0) {
                                                val visibleItemCount = this@CommentsActivity.layoutManager.itemCount
                                                // Worked example: if the last visible position is 10,
                                                // lastPosition is 15, so the next page is requested
                                                // while the item count is 15 or less.
                                                val lastPosition = this@CommentsActivity.layoutManager.findLastVisibleItemPosition() + 5
                                                // Each check has a job: loading blocks duplicate
                                                // requests, hasMore stops at the last page, and the
                                                // count test waits until the end of the list is
                                                // within five positions of view.
                                                if (!loading && visibleItemCount <= lastPosition && hasMore) {
                                                    loadComments()
                                                }
                                            }
                                        }
                                    })
                                } else {
                                    (adapter as CommentAdapter).setData(response.results, hasMore)
                                }
                            } else {
                                adapter = CommentAdapter(this@CommentsActivity, response.results, this@CommentsActivity, hasMore)
                                clearOnScrollListeners()
                                addOnScrollListener(object : RecyclerView.OnScrollListener() {
                                    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                                        super.onScrolled(recyclerView, dx, dy)

                                        if (dy < 0) {
                                            val visibleItemCount = this@CommentsActivity.layoutManager.itemCount
                                            val lastPosition = this@CommentsActivity.layoutManager.findLastVisibleItemPosition() + 5
                                            if (!loading && visibleItemCount <= lastPosition && hasMore) {
                                                loadComments()
                                            }
                                        }
                                    }
                                })
                            }
                        }

                        updateEmptyState()

                        // page only advances while more pages exist, so on the last page a new
                        // load would request the same page again; hasMore keeps the scroll
                        // listener from doing so.
                        if (hasMore)
                            page++
                    }

                }, page)
    }

    private fun updateEmptyState() {
        // The comparison relies on itemCount; a missing list or adapter gives null, which is not 0
        // and so counts as having items.
        val hasItems = findViewById<RecyclerView>(ViewIds.COMMENTS_LIST)?.adapter?.itemCount != 0
        findViewById<RecyclerView>(ViewIds.COMMENTS_LIST)?.visibility = if (hasItems) View.VISIBLE else View.INVISIBLE
        findViewById<ScrollView>(ViewIds.EMPTY_COMMENTS)?.visibility = if (hasItems) View.INVISIBLE else View.VISIBLE
    }

    /**
     * Restores the new-comment bar, hides the keyboard using the edit field's window token and
     * resets the toolbar title; the text in the edit field is left in place.
     */
    private fun exitEditMode() {
        findViewById<LinearLayout>(ViewIds.EDIT_COMMENT_LAYOUT).visibility = View.GONE
        findViewById<CardView>(ViewIds.NEW_COMMENT_LAYOUT).visibility = View.VISIBLE
        (getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager)
                .hideSoftInputFromWindow(findViewById<EditText>(ViewIds.EDIT_COMMENT_EDIT_TEXT).windowToken, 0)

        title = getString(R.string.comments)
    }

    /**
     * Focus is requested before showSoftInput so the keyboard attaches to the edit field;
     * setSelection(0) puts the cursor at the start of the loaded text.
     */
    private fun enterEditMode() {
        findViewById<LinearLayout>(ViewIds.EDIT_COMMENT_LAYOUT).visibility = View.VISIBLE
        findViewById<CardView>(ViewIds.NEW_COMMENT_LAYOUT).visibility = View.GONE
        findViewById<EditText>(ViewIds.EDIT_COMMENT_EDIT_TEXT).requestFocus()
        findViewById<EditText>(ViewIds.EDIT_COMMENT_EDIT_TEXT).setSelection(0)
        (getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager)
                .showSoftInput(findViewById<EditText>(ViewIds.EDIT_COMMENT_EDIT_TEXT), 0)

        // The title shows edit mode until exitEditMode sets it back to the comments title.
        title = getString(R.string.edit_comment)
    }

    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }

    /**
     * Only request 100 with RESULT_OK reloads from page 1; any other result goes to the base
     * class.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if(requestCode == 100 && resultCode == Activity.RESULT_OK) {
            page = 1
            loadComments()
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onBackPressed() {
        // While the edit layout is visible, back leaves edit mode instead of closing the screen.
        if(findViewById<LinearLayout>(ViewIds.EDIT_COMMENT_LAYOUT).visibility == View.VISIBLE) {
            exitEditMode()
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Intent extra keys: the first two carry the target, COMMENT_PARAM carries a comment to
     * ReplyCommentActivity, and OPEN_KEYBOARD_PARAM sets the initial keyboard state.
     */
    companion object {
        const val PUBLISH_PARAM = "PUBLISH_PARAM"
        const val TASK_PARAM = "TASK_PARAM"
        const val COMMENT_PARAM = "COMMENT_PARAM"
        const val OPEN_KEYBOARD_PARAM = "OPEN_KEYBOARD_PARAM"
    }
}
