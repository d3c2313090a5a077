/*
 * Shows one forum post with its paged comments, loading the post by the id in the intent extras
 * and then wiring the comment list, pull-to-refresh and answer input to PostCommentsViewModel.
 * onCreate builds the view model and calls loadPost, and only a successful response reaches
 * setupContent, which attaches the adapter and the observers. The adapter calls back into reply,
 * report, remove and edit; after a reply, edit or delete succeeds, viewModel.retry reloads the
 * list. Edit mode swaps the answer input for an edit panel. When the screen was opened from a deep
 * link, leaving by back or up restarts MainActivity in a new task.
 */
package media.talkative.mobify.forum.ui.detail

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.squareup.picasso.Picasso
import de.hdodenhof.circleimageview.CircleImageView
import br.com.cni.talkative.R
import app.account.CommentActions
import app.account.DeepLinkHandler
import app.forum.data.ForumPost
import app.ids.ViewIds
import app.util.CircleTransformation
import app.util.DimensionUtils
import forum.PostCommentAdapter
import forum.PostCommentsViewModel
import app.ui.SpacingItemDecoration
import media.talkative.mobify.activities.MainActivity
import media.talkative.mobify.base.BaseToolbarActivity
import media.talkative.mobify.base.MobifyApplication
import media.talkative.mobify.base.NetworkState
import media.talkative.mobify.base.api.APICallbackImpl
import media.talkative.mobify.base.api.Executor
import media.talkative.mobify.components.CustomButton
import media.talkative.mobify.models.AccountComment
import media.talkative.mobify.views.publish.ReplyCommentActivity

class ForumPostDetailActivity : BaseToolbarActivity() {

    /**
     * Resolved on first use, which happens in the postNetworkState observer once an answer is
     * posted; showEditMode and hideEditMode look the service up again themselves.
     */
    private val inputMethodManager by lazy {
        getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    }

    /**
     * Assigned in onCreate before loadPost runs, so setupContent and the comment callbacks can
     * rely on it being set; reading it earlier would throw UninitializedPropertyAccessException.
     */
    private lateinit var viewModel: PostCommentsViewModel

    /**
     * Called by onEditClick after the edit field has been filled, so the focus and keyboard below
     * act on the comment text. The avatar is loaded only when a login, account and profile are all
     * present; otherwise the image view keeps whatever it showed before.
     */
    private fun showEditMode() {
        findViewById<LinearLayout>(ViewIds.editCommentLayout).visibility = View.VISIBLE
        findViewById<View>(ViewIds.answerInputLayout).visibility = View.GONE
        MobifyApplication
            .getInstance().login?.account?.profile?.let {
                Picasso.with(this)
                    .load(it.avatar)
                    .transform(CircleTransformation())
                    .into(findViewById<CircleImageView>(ViewIds.editAvatarImage))
            }

        findViewById<EditText>(ViewIds.editCommentInput).requestFocus()
        // Puts the cursor at the start of the pre-filled comment, not at its end.
        findViewById<EditText>(ViewIds.editCommentInput).setSelection(0)
        val imgr = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imgr.showSoftInput((findViewById<EditText>(ViewIds.editCommentInput)), 0)
        supportActionBar?.title = getString(R.string.edit_comment)
    }

    /**
     * The edit field keeps its text after hiding; onEditClick overwrites it before edit mode is
     * shown again.
     */
    private fun hideEditMode() {
        findViewById<LinearLayout>(ViewIds.editCommentLayout).visibility = View.GONE
        findViewById<View>(ViewIds.answerInputLayout).visibility = View.VISIBLE
        val imgr = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imgr.hideSoftInputFromWindow(findViewById<EditText>(ViewIds.editCommentInput).windowToken, 0)
        supportActionBar?.title = getString(R.string.comments)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_forum_post_detail)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // The factory receives the publish id, so the view model loads comments for the same post
        // that loadPost fetches.
        val factory =
            PostCommentsViewModel.ViewModelFactory(getPublishId())
        viewModel = ViewModelProvider(viewModelStore, factory).get(PostCommentsViewModel::class.java)
        // loadPost runs only when the intent has extras; intents built by createIntent always
        // carry publish_id. Both branches load the post, and the deep-link branch clears the
        // pending link first.
        intent.extras?.let {
            val fromDeepLink = it.getBoolean("FROM_DEEP_LINK_PARAM", false)
            if (fromDeepLink) {
                DeepLinkHandler.clearPendingLink()
                loadPost()
            } else {
                loadPost()
            }
        }
    }

    /**
     * Falls back to -1 when the extra is missing, and that -1 is passed on to both the view model
     * and the post request.
     */
    private fun getPublishId() = intent.getLongExtra("publish_id", -1)

    private fun loadPost() {
        // With no login nothing happens at all: no spinner, no content and no error state.
        MobifyApplication.getInstance().login?.let {
            showLoadingSpinner()
            val call = MobifyApplication.getInstance().centurionInterface.getForumPost(
                it.token,
                getPublishId()
            )
            // Both outcomes hide the spinner before changing the layout, so it never stays up
            // after the request ends.
            Executor<ForumPost>().execAsync(call, object : APICallbackImpl<ForumPost>() {
                override fun onSuccess(post: ForumPost?) {
                    hideLoadingSpinner()
                    setupContent(post)
                }

                override fun onError(s: String?) {
                    hideLoadingSpinner()
                    showErrorState()
                }
            })
        }
    }

    /**
     * Replaces the whole content area with the error layout; no retry path leaves this state.
     */
    private fun showErrorState() {
        findViewById<ConstraintLayout>(ViewIds.contentLayout).visibility = View.GONE
        findViewById<LinearLayout>(ViewIds.errorLayout).visibility = View.VISIBLE
    }

    /**
     * A null post skips only the list setup; the refresh, send button and network observers below
     * are still wired. This runs once per successful loadPost, and each run adds another spacing
     * decoration to the list.
     */
    private fun setupContent(post: ForumPost?) {
        post?.let {
            val recyclerView = findViewById<RecyclerView>(ViewIds.commentsRecyclerView)
            val margin = recyclerView.context.resources.getDimensionPixelSize(R.dimen.forum_item_spacing)
            recyclerView.addItemDecoration(SpacingItemDecoration(margin))
            recyclerView.layoutManager = LinearLayoutManager(recyclerView.context, LinearLayoutManager.VERTICAL, false)
            // The adapter gets the post and four method references, so taps on a comment row come
            // back to onCommentReply, onCommentReport, onRemoveClick and onEditClick in this
            // activity.
            val adapter =
                PostCommentAdapter(
                    it,
                    ::onCommentReply,
                    ::onCommentReport,
                    ::onRemoveClick,
                    ::onEditClick
                )
            viewModel.answers.observe(this) { answers ->
                answers.let { adapter.submitPagedList(answers) }
            }
            recyclerView.adapter = adapter
            // Null counts are skipped, so the header keeps its previous state until a real count
            // arrives.
            viewModel.totalCount.observe(this) { count->
                count?.let {adapter.setHeaderState(count) }
            }
        }
        val swipeRefreshLayout = findViewById<SwipeRefreshLayout>(ViewIds.swipeRefreshLayout)
        swipeRefreshLayout.setColorSchemeResources(R.color.colorAccent)
        // Pulling to refresh asks the view model to retry. The spinner itself follows
        // networkState: it shows only for LOADING and is cleared on both FAILED and SUCCESS.
        swipeRefreshLayout.setOnRefreshListener { viewModel.retry() }
        viewModel.networkState.observe(this) { state->
                    when (state.status) {
                        NetworkState.Status.FAILED -> {
                            swipeRefreshLayout.isRefreshing = false
                        }
                        NetworkState.Status.SUCCESS -> {
                            swipeRefreshLayout.isRefreshing = false
                        }
                        NetworkState.Status.LOADING -> {
                            swipeRefreshLayout.isRefreshing = true
                        }
                    }
                }
        findViewById<AppCompatImageView>(ViewIds.sendAnswerButton).setOnClickListener {
                    val editable = findViewById<AppCompatEditText>(ViewIds.answerInput).text
                    // Blank input such as "   " is ignored, so no request is made.
                    if (editable == null || editable.isBlank()) {
                        return@setOnClickListener
                    }
                    viewModel.postAnswer(editable.toString())
                }
        // The send button is disabled while an answer is LOADING, which prevents double
        // submission, and is re-enabled on either outcome. The input is cleared and the keyboard
        // hidden only on SUCCESS, so a failed answer stays in the field for another try.
        viewModel.postNetworkState.observe(this) { state->
                    when (state.status) {
                        NetworkState.Status.FAILED -> {
                            findViewById<AppCompatImageView>(ViewIds.sendAnswerButton).isEnabled = true
                            Toast.makeText(this, R.string.generic_error, Toast.LENGTH_SHORT).show()
                        }
                        NetworkState.Status.SUCCESS -> {
                            findViewById<AppCompatImageView>(ViewIds.sendAnswerButton).isEnabled = true
                            findViewById<AppCompatEditText>(ViewIds.answerInput).text?.clear()
                            findViewById<AppCompatEditText>(ViewIds.answerInput).clearFocus()
                            inputMethodManager.hideSoftInputFromWindow(
                                findViewById<AppCompatEditText>(ViewIds.answerInput).windowToken,
                                0
                            )
                        }
                        NetworkState.Status.LOADING -> {
                            findViewById<AppCompatImageView>(ViewIds.sendAnswerButton).isEnabled = false
                        }
                    }
                }

    }

    /**
     * Request code 100 is the one onActivityResult checks to reload the comments after a reply.
     */
    fun onCommentReply(comment: AccountComment) {
        val intent = Intent(this, ReplyCommentActivity::class.java).apply {
            putExtra("COMMENT_PARAM", comment)
            putExtra("FROM_FORUM_PARAM", true)
        }
        startActivityForResult(intent, 100)
    }

    /**
     * Shows the reasons from report_comment_answers as a list. Reading the same array again means
     * options[which] is exactly the label the user tapped.
     */
    fun onCommentReport(comment: AccountComment){
        val dialog = AlertDialog.Builder(this)
            .setTitle(R.string.report_comment_question)
            .setItems(R.array.report_comment_answers) { _, which ->
                val options = resources.getStringArray(R.array.report_comment_answers)
                val selectedReason = options[which]
                // The chosen label string itself is sent as the report reason.
                CommentActions.reportComment(CommentActions.CommentType.POST_COMMENT, selectedReason, comment.id.toLong(), object :
                    CommentActions.CommentCallback {
                    // The spinner is hidden in onSuccess, onError and onFinish, so whichever
                    // callbacks fire, it ends up hidden.
                    override fun onSuccess(reference: Any?) {
                        showSuccess(getString(R.string.generic_success))
                        hideLoadingSpinner()
                    }

                    override fun onError() {
                        showError(getString(R.string.generic_error))
                        hideLoadingSpinner()
                    }

                    override fun onStart() {
                        showLoadingSpinner()
                    }

                    override fun onFinish() {
                        hideLoadingSpinner()
                    }
                })
            }
            .setNegativeButton(R.string.cancel) { dialog, _ ->
                dialog.dismiss()
            }
            .create()
        dialog.listView.divider =
            ColorDrawable(
                resources.getColor(
                    R.color.colorSeparator
                )
            )
        // Gives the reason list a one-dp divider in the separator colour, set on the created
        // dialog before it is shown.
        dialog.listView.dividerHeight = DimensionUtils.dpToPx(1)
        showDialog(dialog)
    }

    /**
     * Click listeners are replaced on every call, so Save always acts on the comment most recently
     * chosen for editing, and Cancel only closes the panel without a request.
     */
    fun onEditClick(comment: AccountComment) {
        findViewById<EditText>(ViewIds.editCommentInput).setText(comment.comment)
        showEditMode()
        findViewById<CustomButton>(ViewIds.cancelEditButton).setOnClickListener { hideEditMode() }
        findViewById<CustomButton>(ViewIds.saveEditButton).setOnClickListener {
            // The edit text is read when Save is tapped, so it includes the user's changes.
            CommentActions.updateComment(CommentActions.CommentType.POST_FORUM,  findViewById<EditText>(ViewIds.editCommentInput).text.toString(), comment.id.toLong(), null, object :
                CommentActions.CommentCallback {
                // Closes edit mode and reloads the list only on success. onFinish is empty, so the
                // spinner is hidden only by onSuccess or onError.
                override fun onSuccess(reference: Any?) {
                    hideLoadingSpinner()
                    hideEditMode()
                    showSuccess(getString(R.string.generic_success))
                    viewModel.retry()
                }

                // On error edit mode stays open and keeps the text, so the user can save again.
                override fun onError() {
                    showError(getString(R.string.generic_error))
                    hideLoadingSpinner()
                }

                override fun onStart() {
                    showLoadingSpinner()
                }

                override fun onFinish() {

                }
            })
        }
    }

    /**
     * The delete request is sent only after the user taps Yes. On success there is no message; the
     * reloaded list is the only feedback.
     */
    fun onRemoveClick(comment: AccountComment) {
        val dialog = AlertDialog.Builder(this)
            .setTitle(R.string.confirm)
            .setMessage(R.string.confirm_comment_delete)
            .setPositiveButton(R.string.yes) { _, _ ->
                CommentActions.deleteComment(CommentActions.CommentType.POST_FORUM, comment.id.toLong(), object :
                    CommentActions.CommentCallback {
                    override fun onSuccess(reference: Any?) {
                        hideLoadingSpinner()
                        viewModel.retry()
                    }

                    override fun onError() {
                        showError(getString(R.string.generic_error))
                        hideLoadingSpinner()
                    }

                    override fun onStart() {
                        showLoadingSpinner()
                    }

                    override fun onFinish() {

                    }
                })
            }
            .setNegativeButton(R.string.no) { dialog, _ ->
                dialog.dismiss()
            }
            .create()
        showDialog(dialog)
    }

    /**
     * Only request 100 with RESULT_OK triggers a reload; a cancelled reply leaves the list as it
     * is.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            100 -> {
                if(resultCode == Activity.RESULT_OK){
                    viewModel.retry()
                }
            }
        }
    }

    override fun onBackPressed() {
        // super runs first and finishes the activity. For a deep link, MainActivity is then
        // started with NEW_TASK and CLEAR_TASK, so the user lands on the main screen instead of
        // leaving the app.
        super.onBackPressed()
        intent.extras?.getBoolean("FROM_DEEP_LINK_PARAM", false)?.let {
            if (it) {
                val resultIntent = Intent(this, MainActivity::class.java).apply {
                    this.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                }
                startActivity(resultIntent)
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Up from a deep link opens MainActivity in a cleared task and consumes the event. In
        // every other case, including intents without extras, the event goes to super.
        intent.extras?.getBoolean("FROM_DEEP_LINK_PARAM", false)?.let {
            when (item.itemId) {
                android.R.id.home -> {
                    if (it) {
                        val resultIntent = Intent(this, MainActivity::class.java).apply {
                            this.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                        }
                        startActivity(resultIntent)
                        return true
                    }
                }
            }
        }
        return super.onOptionsItemSelected(item)
    }

    companion object {

        /**
         * postId may be null. getPublishId then reads the default -1.
         */
        fun createIntent(context: Context, postId: Long?) = Intent(context, ForumPostDetailActivity::class.java).apply {
            putExtra("publish_id", postId)
        }

    }

}
