/*
 * Loads one page of history for the signed-in user and reports progress through EventDispatcher.
 * It first posts the loading flag, then either requests the page asynchronously or, with no login,
 * reports at once. Every path (success, error or logged out) ends with notifyActivityPaused, so
 * listeners can treat that event as the end of a fetch.
 */
package app.account

import events.EventDispatcher
import media.talkative.mobify.base.MobifyApplication
import media.talkative.mobify.base.api.APICallbackImpl
import media.talkative.mobify.base.api.Executor
import media.talkative.mobify.base.api.Paginator
import media.talkative.mobify.models.History

object HistoryDownloader {
    fun fetchHistory(
        loading: Boolean,
        page: Int
    ) {
        EventDispatcher
            .getInstance()
            .notifyActivityLoading(loading)

        val login = MobifyApplication
            .getInstance()
            .login

        // Without a login no request is made, and listeners get the same refreshed-then-paused
        // pair as on an API error.
        if (login != null) {
            val call = MobifyApplication
                .getInstance()
                .centurionInterface
                .getNotifications(
                    login.token,
                    page
                )

            Executor<Paginator<History>?>().execAsync(
                call,
                object: APICallbackImpl<Paginator<History>?>() {
                    // The page, possibly null, is posted before the paused event, so listeners see
                    // the data before the fetch ends.
                    override fun onSuccess(paginator: Paginator<History>?) {
                        EventDispatcher
                            .getInstance()
                            .notifyHistoryPage(paginator)

                        EventDispatcher
                            .getInstance()
                            .notifyActivityPaused()
                    }

                    override fun onError(message: String?) {
                        EventDispatcher
                            .getInstance()
                            .notifyActivityRefreshed()

                        EventDispatcher
                            .getInstance()
                            .notifyActivityPaused()
                    }
                }
            )
        } else {
            EventDispatcher
                .getInstance()
                .notifyActivityRefreshed()

            EventDispatcher
                .getInstance()
                .notifyActivityPaused()
        }
    }
}
