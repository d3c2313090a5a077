/*
 * Loads a single published post by id and reports to an optional listener. Callbacks come in a
 * fixed order: onStarted, then onSuccess or onError, then onFinished on every path, including when
 * no login exists.
 */
package app.account

import media.talkative.mobify.base.MobifyApplication
import media.talkative.mobify.base.api.APICallbackImpl
import media.talkative.mobify.base.api.Executor
import media.talkative.mobify.models.PublishPost

object PublishPostLoader {
    fun fetchPublishPost(
        id: Long,
        listener: PublishPostListener?
    ) {
        listener?.onStarted()

        val login = MobifyApplication
            .getInstance()
            .login

        // A missing login reports an error without making any request.
        if (login != null) {
            val call = MobifyApplication
                .getInstance()
                .centurionInterface
                .getPublishedPost(
                    login.token,
                    id
                )

            Executor<PublishPost?>().execAsync(
                call,
                object: APICallbackImpl<PublishPost?>() {
                    override fun onSuccess(publishPost: PublishPost?) {
                        listener?.onSuccess(publishPost)
                        listener?.onFinished()
                    }

                    override fun onError(message: String?) {
                        listener?.onError()
                        listener?.onFinished()
                    }
                }
            )
        } else {
            listener?.onError()
            listener?.onFinished()
        }
    }

    /**
     * onSuccess receives the post typed as Any?, so implementers must cast it.
     */
    interface PublishPostListener {
        fun onStarted()

        fun onError()

        fun onSuccess(publishPost: Any?)

        fun onFinished()
    }
}
