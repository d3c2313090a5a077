/*
 * Shows one comment with its replies, and lets the logged-in user post a reply or edit and delete
 * their own replies. onCreate reads the comment and a forum flag from the intent, fills the header
 * and wires the send button, then populateReplies adds one row per reply. Swiping one of your own
 * replies reveals edit and delete buttons: edit opens an inline editor whose send button submits
 * an update, and delete asks for confirmation first. Create, update and delete all go through
 * CommentActions. Each one sets RESULT_OK and finishes on success, so the caller otherwise
 * receives the RESULT_CANCELED set in onCreate.
 */
package media.talkative.mobify.views.publish

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat

import br.com.cni.talkative.R

import com.daimajia.swipe.SwipeLayout
import com.squareup.picasso.Picasso

import de.hdodenhof.circleimageview.CircleImageView

import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

import app.ids.ViewIds
import app.util.CircleTransformation
import app.util.DateUtils
import app.account.CommentActions
import app.account.CommentActions.CommentCallback
import app.account.CommentActions.CommentType

import media.talkative.mobify.base.BaseToolbarActivity
import media.talkative.mobify.base.MobifyApplication
import media.talkative.mobify.components.CustomButton
import media.talkative.mobify.components.CustomImageView
import media.talkative.mobify.models.AccountComment

class ReplyCommentActivity : BaseToolbarActivity() {

    companion object {
        /**
         * Intent extra key for the comment being replied to; onCreate requires it to hold a
         * Serializable AccountComment.
         */
        const val COMMENT_PARAM = "COMMENT_PARAM"
        /**
         * Intent extra key for a boolean; when true, every request uses CommentType.POST_FORUM
         * whatever the comment's post or task holds.
         */
        const val FROM_FORUM_PARAM = "FROM_FORUM_PARAM"
    }

    /**
     * Set once in onCreate and read by every request; populateReplies asserts it non-null.
     */
    private var comment: AccountComment? = null
    private var fromForum = false

    /**
     * Runs last in onCreate, after the early return for a missing login, so comment is set by
     * then.
     */
    private fun populateReplies() {
        val loggedAccountId = MobifyApplication.getInstance().login?.account?.id
        // accountCommentSet wins whenever it is non-null, even if empty; taskCommentSet is used
        // only when it is null. When both are null, no rows are added.
        val setList: List<AccountComment>? = comment!!.accountCommentSet ?: comment!!.taskCommentSet
        if (setList != null) {
            for (reply in setList) {
                val inflater = layoutInflater
                val layout = findViewById<LinearLayout>(R.id.commentReplyItemLayout)
                // Inflated with attachToRoot false so the row gets the container's layout params,
                // then added explicitly by addView below.
                val view = inflater.inflate(R.layout.comment_reply_item, layout, false)

                // Only the author of a reply may swipe it to edit or delete
                val swipeLayout = view.findViewById<SwipeLayout>(ViewIds.swipeLayout)
                if (swipeLayout != null) {
                    swipeLayout.setSwipeEnabled(reply.owner?.id == loggedAccountId)
                }

                // Reply rows never show the open button, so only the edit and delete actions
                // remain behind the swipe.
                view.findViewById<ImageView>(ViewIds.openButton).visibility = View.GONE
                // Each listener captures its own reply and row, so a tap edits or deletes exactly
                // that reply.
                view.findViewById<CustomImageView>(ViewIds.replyButton).setOnClickListener { onEditClicked(this, reply, view, it) }
                view.findViewById<ImageView>(ViewIds.deleteButton).setOnClickListener { onDeleteClicked(this, reply, view, it) }

                val picasso = Picasso.with(this)
                val request = picasso.load(reply.owner?.avatar128)
                request.placeholder(R.color.textLightGrey).error(R.color.textLightGrey).into(view.findViewById<CircleImageView>(ViewIds.avatarImage))

                val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.getDefault())
                sdf.timeZone = TimeZone.getTimeZone("GMT")
                // The parsed date is read back below from the formatter's calendar, which parse
                // fills in, instead of from parse's return value.
                sdf.parse(reply.createdAt)

                view.findViewById<TextView>(ViewIds.nameText).text = reply.owner?.name
                view.findViewById<TextView>(ViewIds.commentText).text = reply.comment
                // DateUtils turns the parsed instant into relative text for the row.
                view.findViewById<TextView>(ViewIds.dateText).text = DateUtils.getRelativeTime(sdf.calendar.time)

                layout.addView(view)
            }


        }
    }

    /**
     * Closes the row's swipe after opening the editor, so the row slides back over its buttons.
     */
    private fun onEditClicked(activity: ReplyCommentActivity, reply: AccountComment, view: View, v: View) {
        activity.startEditing(reply)
        view.findViewById<SwipeLayout>(ViewIds.swipeLayout).close()
    }

    private fun onDeleteClicked(activity: ReplyCommentActivity, reply: AccountComment, view: View, v: View) {
        activity.showDeleteConfirmation(reply)
        view.findViewById<SwipeLayout>(ViewIds.swipeLayout).close()
    }

    /**
     * setOnClickListener replaces any earlier listener. Editing a second reply therefore rebinds
     * send to that reply rather than adding a second handler.
     */
    private fun startEditing(reply: AccountComment) {
        findViewById<EditText>(R.id.editTextEditComment).setText(reply.comment)
        showEditor()
        findViewById<CustomButton>(R.id.cancelBtn).setOnClickListener { onCancelClicked(this, it) }
        findViewById<CustomButton>(R.id.sendEditEditsBtn).setOnClickListener { this.submitEdit(this, reply, it) }
    }

    private fun onCancelClicked(activity: ReplyCommentActivity, view: View) {
        activity.hideEditor()
    }

    /**
     * Sends the editor's current text as the reply's new body, with the type from commentType; the
     * null argument is passed as given.
     */
    private fun submitEdit(activity: ReplyCommentActivity, reply: AccountComment, view: View) {
        // A reply without an id throws here.
        CommentActions.updateComment(commentType(), activity.findViewById<EditText>(R.id.editTextEditComment).text.toString(), reply.id!!.toLong() ,null, object: CommentCallback {
            override fun onStart() {
                activity.showLoadingSpinner()
            }

            // Does nothing; the spinner is hidden in onError and onSuccess instead.
            override fun onFinish() {
            }

            override fun onError() {
                activity.showError(activity.getString(R.string.generic_error))
                activity.hideLoadingSpinner()
            }

            // The editor is hidden before finishing so its soft keyboard is dismissed along with
            // it.
            override fun onSuccess(result: Any?) {
                activity.hideLoadingSpinner()
                activity.hideEditor()
                activity.showSuccess(activity.getString(R.string.generic_success))
                activity.setResult(RESULT_OK)
                activity.finish()
            }

        })
     }

    /**
     * Called only from the confirmation dialog's positive button; the reply is deleted under the
     * same type rule as edits.
     */
    private fun deleteComment(reply: AccountComment, activity: ReplyCommentActivity, dialog: DialogInterface, id: Int) {
        CommentActions.deleteComment(commentType(), reply.id!!.toLong() , object: CommentCallback {
            override fun onStart() {
                activity.showLoadingSpinner()
            }

            override fun onFinish() {
            }

            override fun onError() {
                activity.showError(activity.getString(R.string.generic_error))
                activity.hideLoadingSpinner()
            }

            // Success ends the screen with RESULT_OK so the caller can reload; on error the user
            // stays here to retry.
            override fun onSuccess(result: Any?) {
                activity.hideLoadingSpinner()
                activity.setResult(RESULT_OK)
                activity.finish()
            }

        })
    }

    private fun dismissDialog(dialog: DialogInterface, id: Int) {
        dialog.dismiss()
    }

    /** The kind of the thread, as sendComment picks it: the forum, else a post, else a task. */
    private fun commentType() = if (fromForum) CommentType.POST_FORUM else if (comment?.post?.toLongOrNull() != null) CommentType.POST_COMMENT else CommentType.TASK_COMMENT

    private fun createSendListener(): View.OnClickListener {
        return View.OnClickListener { v -> sendComment(this, v) }
    }

    /**
     * Example: post "42" gives POST_COMMENT for entity 42; post null and task "7" gives
     * TASK_COMMENT for 7; with fromForum set, POST_FORUM is used with whichever id was found.
     */
    private fun sendComment(activity: ReplyCommentActivity, v: View) {
        // The reply belongs to a post or, failing that, to a task
        var entityId = comment?.post?.toLongOrNull()
        var commentType = CommentType.POST_COMMENT
        if (entityId == null) {
            entityId = comment?.task?.toLongOrNull()
            commentType = CommentType.TASK_COMMENT
        }

        if (fromForum)
            commentType = CommentType.POST_FORUM

        // When neither post nor task parses as a number, no request is made and nothing is shown
        // to the user.
        if (entityId != null)
            // The parent comment's id is passed so the new text is attached as a reply to it,
            // under entityId.
            CommentActions.createComment(commentType, activity.findViewById<EditText>(R.id.edt_comment).text.toString(), comment?.id, entityId,
            object : CommentCallback {
                override fun onStart() {
                    activity.showLoadingSpinner()
                }

                // Hiding the spinner here covers both the success and the error outcome.
                override fun onFinish() {
                    activity.hideLoadingSpinner()
                }

                override fun onError() {
                    activity.showError(activity.getString(R.string.generic_error))
                }

                // Clears the field and closes the keyboard before finishing with RESULT_OK.
                override fun onSuccess(result: Any?) {
                    activity.findViewById<EditText>(R.id.edt_comment).setText("")
                    val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.hideSoftInputFromWindow(activity.findViewById<EditText>(R.id.edt_comment).getWindowToken(), 0)
                    activity.setResult(RESULT_OK)
                    activity.finish()
                }
            })
    }

    /**
     * The dialog is shown through showDialog; "no" only dismisses it, and "yes" starts the delete
     * request.
     */
    private fun showDeleteConfirmation(reply: AccountComment) {
        val dialog = AlertDialog.Builder(this)
                .setTitle(R.string.confirm)
                .setMessage(R.string.confirm_comment_delete)
                .setPositiveButton(R.string.yes) { dialog: DialogInterface, id: Int ->
                    deleteComment(reply, this, dialog, id)
                }
                .setNegativeButton(R.string.no) { dialog, id -> dismissDialog(dialog, id) }
                .create()

        showDialog(dialog)
    }

    /**
     * The cursor is placed at the start of the prefilled text, focus is requested and the keyboard
     * is shown, then the toolbar title switches to the edit title.
     */
    private fun showEditor() {
        findViewById<LinearLayout>(R.id.commentEditorLayout).visibility = View.VISIBLE
        val account = MobifyApplication.getInstance().getLogin()?.account
        val profile = account?.profile
        if (profile != null) {
            // The avatar loads only when the logged account has a profile; otherwise the image
            // view keeps whatever it had.
            Picasso.with(this)
                    .load(profile.avatar)
                    .transform(CircleTransformation())
                    .into(findViewById<CircleImageView>(R.id.commentEditorThumbnailImageView))
        }

        val editTextEditComment = findViewById<EditText>(R.id.editTextEditComment)
        editTextEditComment.requestFocus()
        editTextEditComment.setSelection(0)
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(editTextEditComment, 0)

        setToolbarTitle(getString(R.string.edit_comment))
    }

    /**
     * Reverses showEditor: the editor is hidden, its keyboard is closed and the reply title is
     * restored.
     */
    private fun hideEditor() {
        findViewById<LinearLayout>(R.id.commentEditorLayout).visibility = View.GONE
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(findViewById<EditText>(R.id.editTextEditComment).windowToken, 0)

        setToolbarTitle(getString(R.string.reply_comment))
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_reply_comment)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        setToolbarTitle(getString(R.string.reply_comment))
        val login = MobifyApplication.getInstance().getLogin(true)
        // Every later exit without a successful request, including back and up, reports
        // RESULT_CANCELED.
        setResult(RESULT_CANCELED)

        // The non-null assertion throws when the extra is missing, so the null check below matters
        // only for the login.
        comment = intent.getSerializableExtra(COMMENT_PARAM)!! as AccountComment
        fromForum = intent.getBooleanExtra(FROM_FORUM_PARAM, false)

        // Without a login, the layout stays up with no avatars, send listener or replies.
        if (login == null || comment == null) {
            return
        }

        // Asks for the keyboard to be visible on entry, ready for typing a reply.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)

        val avatarUrl1 = login.account.profile.avatar
        val picasso = Picasso.with(this)
        val request = picasso.load(avatarUrl1)
        val placeholderRequest = request.placeholder(R.color.textLightGrey).error(R.color.textLightGrey)
        // The logged user's own avatar sits beside the reply input; a grey color stands in while
        // loading or on failure.
        placeholderRequest.into(findViewById<CircleImageView>(R.id.replyThumbnailImageView))

        val avatarUrl = comment?.owner?.avatar128
        val p = Picasso.with(this)
        p.load(avatarUrl).placeholder(R.color.textLightGrey).error(R.color.textLightGrey).into(findViewById<CircleImageView>(R.id.originalThumbnailImageView))

        val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.getDefault())
        sdf.timeZone = TimeZone.getTimeZone("GMT")
        sdf.parse(comment?.createdAt)

        findViewById<TextView>(R.id.originalAuthor).text = comment?.owner?.name
        findViewById<TextView>(R.id.replyAuthor).text = comment?.owner?.name
        findViewById<TextView>(R.id.comment).text = comment?.comment
        // Same date handling as in populateReplies: the time comes from the formatter's calendar
        // after parse.
        findViewById<TextView>(R.id.commentDate).text = DateUtils.getRelativeTime(sdf.calendar.time)

        val editText = findViewById<EditText>(R.id.edt_comment)
        editText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable) {}
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            // Example: empty text gives the separator color and a non-clickable send icon; one
            // character gives the green color and makes it clickable.
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                val postCommentSend = findViewById<ImageView>(R.id.postCommentSend)
                val color = ContextCompat.getColor(this@ReplyCommentActivity, if (findViewById<EditText>(R.id.edt_comment).text.isEmpty()) R.color.colorSeparator else R.color.greenTalkative)
                postCommentSend.setColorFilter(color)
                findViewById<ImageView>(R.id.postCommentSend).isClickable = findViewById<EditText>(R.id.edt_comment).text.isNotEmpty()
            }
        })

        findViewById<ImageView>(R.id.postCommentSend).setOnClickListener(createSendListener())
        // Sets the initial state, because the watcher only fires once the text changes.
        findViewById<ImageView>(R.id.postCommentSend).isClickable = findViewById<EditText>(R.id.edt_comment).text.isNotEmpty()

        populateReplies()
    }

    /**
     * Finishes with whatever result is already set; returning true marks the up action as handled.
     */
    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }
}
