package history

import android.content.Intent

import br.com.cni.talkative.R

import app.account.CommentActions

import media.talkative.mobify.base.api.Paginator
import media.talkative.mobify.models.AccountComment
import media.talkative.mobify.views.publish.ReplyCommentActivity

/**
 * Callback para o cálculo de página para o aplicativo
 * abrir correspondente a um comentário no histórico.
 */
class CommentReplyCallback(
    private val parentId: String,
    private val fragment: HistoryFragment,
    private val type: CommentActions.CommentType,
    private val objectId: String,
    private val page: Int
) : CommentActions.CommentCallback {
    override fun onStart() {}

    override fun onError() {}

    override fun onFinish() {}

    override fun onSuccess(model: Any?) {
        // Any other result is ignored. The element type is erased, so only Paginator itself is
        // checked.
        val paginator = model as? Paginator<AccountComment> ?: return
        if (!fragment.isAdded) return

        val comment = paginator.results.find {
            it.id == parentId.toLong()
        }

        if (comment != null) {
            // Encontrou o comentário na página atual. Navega.
            val intent = Intent(fragment.context, ReplyCommentActivity::class.java).apply {
                putExtra("COMMENT_PARAM", comment)
                putExtra(
                    "FROM_FORUM_PARAM",
                    this@CommentReplyCallback.type == CommentActions.CommentType.POST_FORUM
                )
            }
            fragment.startActivity(intent)
        } else if (paginator.next != null) {
            // Comentário ainda não foi encontrado e ainda há páginas caso seja preciso.
            fragment.onShowHistoryReply(type, objectId, parentId, page + 1)
        } else {
            // Not found on any page, so the comment is shown as deleted.
            fragment.showError(fragment.requireContext().getString(R.string.deleted_comment_error))
        }
    }
}
