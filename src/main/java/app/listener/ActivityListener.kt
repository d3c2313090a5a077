package app.listener

import app.account.CommentActions

/**
 * What a tapped history row opens (HistoryAdapter): a task, a post, or the reply thread of a
 * comment, which is looked up page by page from page 1.
 */
interface ActivityListener {

    fun onShowTask(taskId: String)

    fun onShowPost(postId: String)

    fun onShowHistoryReply(type: CommentActions.CommentType, objectId: String, parentId: String, page: Int = 1)
}
