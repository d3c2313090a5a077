/*
 * Runs comment operations against the server for three kinds of comment thread, chosen by
 * CommentType. Every public method follows the same sequence: onStart, a login check, a request
 * built for the endpoint matching the type, then an asynchronous run through Executor. The outcome
 * is reported as onSuccess or onError, always followed by onFinish. With no login, no request is
 * made and the callback gets onError then onFinish straight away. The callback may be null, in
 * which case the work still runs but nobody is told.
 */
package app.account

import api.MobifyApi
import com.google.gson.JsonObject
import media.talkative.mobify.base.MobifyApplication
import media.talkative.mobify.base.api.APICallbackImpl
import media.talkative.mobify.base.api.Executor
import media.talkative.mobify.base.api.Paginator
import media.talkative.mobify.models.AccountComment
import media.talkative.mobify.models.Login
import okhttp3.ResponseBody

object CommentActions {
    /**
     * Deletes comment id of the given type; success carries no payload, so onSuccess receives
     * null.
     */
    fun deleteComment(type: CommentType, id: Long, callback: CommentCallback?) {
        if (callback != null) {
            callback!!.onStart()
        }
        val login: Login? = MobifyApplication.getInstance().getLogin()
        val api: MobifyApi = MobifyApplication.getInstance().getCenturionInterface()
        if (login != null) {
            // POST_FORUM has no branch of its own and falls to else, so forum comments use
            // deleteForumComment.
            val call = when (type) {
                CommentType.POST_COMMENT -> api.deleteComment(login.getToken(), id)
                CommentType.TASK_COMMENT -> api.deleteTaskComment(login.getToken(), id)
                else -> api.deleteForumComment(login.getToken(), id)
            }
            // The response body is ignored; only whether the call ends in onSuccess or onError
            // reaches the caller.
            Executor<ResponseBody?>().execAsync(call, object : APICallbackImpl<ResponseBody?>() {
                override fun onSuccess(result: ResponseBody?) {
                    if (callback != null) {
                        callback!!.onSuccess(null)
                    }
                    if (callback != null) {
                        callback!!.onFinish()
                    }
                }

                override fun onError(error: String?) {
                    if (callback != null) {
                        callback!!.onError()
                    }
                    if (callback != null) {
                        callback!!.onFinish()
                    }
                }
            })
        } else {
            // Even without a request the sequence is closed with onFinish, so a caller that paired
            // onStart with onFinish still gets the closing call.
            if (callback != null) {
                callback!!.onError()
            }
            if (callback != null) {
                callback!!.onFinish()
            }
        }
    }

    /**
     * Edits the text of comment id, optionally under parent; the body is built only after a login
     * is found.
     */
    fun updateComment(type: CommentType, comment: String, id: Long, parent: Long?, callback: CommentCallback?) {
        if (callback != null) {
            callback!!.onStart()
        }
        val login: Login? = MobifyApplication.getInstance().getLogin()
        val api: MobifyApi = MobifyApplication.getInstance().getCenturionInterface()
        if (login != null) {
            val data = JsonObject()
            // parent is sent only when given: parent 7 with comment "hi" sends
            // {"parent":7,"comment":"hi"}, and a null parent sends just {"comment":"hi"}.
            if (parent != null) {
                data.addProperty("parent", parent)
            }
            data.addProperty("comment", comment)
            // Post comments go through patchComment, task comments through updateTaskComment, and
            // POST_FORUM through else to updateForumComment.
            val call = when (type) {
                CommentType.POST_COMMENT -> api.patchComment(login.getToken(), id, data)
                CommentType.TASK_COMMENT -> api.updateTaskComment(login.getToken(), id, data)
                else -> api.updateForumComment(login.getToken(), id, data)
            }
            Executor<ResponseBody?>().execAsync(call, object : APICallbackImpl<ResponseBody?>() {
                override fun onSuccess(result: ResponseBody?) {
                    if (callback != null) {
                        callback!!.onSuccess(null)
                    }
                    if (callback != null) {
                        callback!!.onFinish()
                    }
                }

                override fun onError(error: String?) {
                    if (callback != null) {
                        callback!!.onError()
                    }
                    if (callback != null) {
                        callback!!.onFinish()
                    }
                }
            })
        } else {
            if (callback != null) {
                callback!!.onError()
            }
            if (callback != null) {
                callback!!.onFinish()
            }
        }
    }

    /**
     * Fetches one page of comments for the item id; page is passed to the server call unchanged.
     */
    fun loadComments(type: CommentType, id: Long, callback: CommentCallback?, page: Int) {
        if (callback != null) {
            callback!!.onStart()
        }
        val login: Login? = MobifyApplication.getInstance().getLogin()
        if (login != null) {
            // Unlike delete and update, here TASK_COMMENT is the else branch, so the three types
            // map to the forum, post and task listings.
            val query = when (type) {
                CommentType.POST_FORUM -> MobifyApplication.getInstance().getCenturionInterface().getForumComments(login.getToken(), id, page)
                CommentType.POST_COMMENT -> MobifyApplication.getInstance().getCenturionInterface().getPostComments(login.getToken(), id, page)
                else -> MobifyApplication.getInstance().getCenturionInterface().getTaskComments(login.getToken(), id, page)
            }
            Executor<Paginator<AccountComment>?>().execAsync(query, object : APICallbackImpl<Paginator<AccountComment>?>() {
                override fun onSuccess(result: Paginator<AccountComment>?) {
                    if (callback != null) {
                        // This is the only method that hands a real result to onSuccess: the
                        // Paginator of AccountComment exactly as Executor delivered it.
                        callback!!.onSuccess(result)
                    }
                    if (callback != null) {
                        callback!!.onFinish()
                    }
                }

                override fun onError(error: String?) {
                    if (callback != null) {
                        callback!!.onError()
                    }
                    if (callback != null) {
                        callback!!.onFinish()
                    }
                }
            })
        } else {
            if (callback != null) {
                callback!!.onError()
            }
            if (callback != null) {
                callback!!.onFinish()
            }
        }
    }

    /**
     * Posts a new comment on item postId, as a reply when parent is given.
     */
    fun createComment(type: CommentType, comment: String, parent: Long?, postId: Long, callback: CommentCallback?) {
        if (callback != null) {
            callback!!.onStart()
        }
        val login: Login? = MobifyApplication.getInstance().getLogin()
        if (login != null) {
            val data = JsonObject()
            // Only forum comments repeat postId inside the body: POST_FORUM with postId 12 and no
            // parent sends {"post":12,"comment":...}, while other types pass postId only as a call
            // argument.
            if (type == CommentType.POST_FORUM) {
                data.addProperty("post", postId)
            }
            if (parent != null) {
                data.addProperty("parent", parent)
            }
            data.addProperty("comment", comment)
            // TASK_COMMENT is the else branch here, matching loadComments.
            val query = when (type) {
                CommentType.POST_FORUM -> MobifyApplication.getInstance().getCenturionInterface().createForumComment(login.getToken(), postId, data)
                CommentType.POST_COMMENT -> MobifyApplication.getInstance().getCenturionInterface().createPostComment(login.getToken(), postId, data)
                else -> MobifyApplication.getInstance().getCenturionInterface().createTaskComment(login.getToken(), postId, data)
            }
            Executor<ResponseBody?>().execAsync(query, object : APICallbackImpl<ResponseBody?>() {
                override fun onSuccess(result: ResponseBody?) {
                    if (callback != null) {
                        callback!!.onSuccess(null)
                    }
                    if (callback != null) {
                        callback!!.onFinish()
                    }
                }

                override fun onError(error: String?) {
                    if (callback != null) {
                        callback!!.onError()
                    }
                    if (callback != null) {
                        callback!!.onFinish()
                    }
                }
            })
        } else {
            if (callback != null) {
                callback!!.onError()
            }
            if (callback != null) {
                callback!!.onFinish()
            }
        }
    }

    /**
     * Reports comment id, sending reason as the description field.
     */
    fun reportComment(type: CommentType, reason: String, id: Long, callback: CommentCallback?) {
        if (callback != null) {
            callback!!.onStart()
        }
        val login: Login? = MobifyApplication.getInstance().getLogin()
        if (login != null) {
            val data = JsonObject()
            data.addProperty("description", reason)
            // Only TASK_COMMENT uses the task report call; POST_COMMENT and POST_FORUM both go to
            // reportComment.
            val query = if (type != CommentType.TASK_COMMENT) MobifyApplication.getInstance().getCenturionInterface().reportComment(login.getToken(), id, data) else MobifyApplication.getInstance().getCenturionInterface().reportTaskComment(login.getToken(), id, data)
            Executor<ResponseBody?>().execAsync(query, object : APICallbackImpl<ResponseBody?>() {
                override fun onSuccess(result: ResponseBody?) {
                    if (callback != null) {
                        callback!!.onSuccess(null)
                    }
                    if (callback != null) {
                        callback!!.onFinish()
                    }
                }

                override fun onError(error: String?) {
                    if (callback != null) {
                        callback!!.onError()
                    }
                    if (callback != null) {
                        callback!!.onFinish()
                    }
                }
            })
        } else {
            if (callback != null) {
                callback!!.onError()
            }
            if (callback != null) {
                callback!!.onFinish()
            }
        }
    }

    /**
     * Each method maps these constants to endpoints, but the methods leave different constants to
     * their else branch, so a new constant would join whichever type each method's else covers.
     */
    enum class CommentType {
        POST_COMMENT, TASK_COMMENT, POST_FORUM
    }

    /**
     * Listener for one operation: onStart comes first, then exactly one of onSuccess or onError,
     * then onFinish.
     */
    interface CommentCallback {
        fun onSuccess(result: Any?)
        fun onError()
        fun onStart()
        fun onFinish()
    }
}
