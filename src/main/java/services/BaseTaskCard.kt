package services

import events.EventDispatcher
import media.talkative.mobify.base.MobifyApplication
import media.talkative.mobify.base.api.APICallbackImpl
import media.talkative.mobify.base.api.Executor
import media.talkative.mobify.base.api.Paginator
import media.talkative.mobify.models.Account
import media.talkative.mobify.models.Timeline

/**
 * Holds Timelines, the loader of the account's feed.
 */
class BaseTaskCard {

    /**
     * Loads one page of the feed and tells the timeline listeners, in the order of
     * HistoryDownloader: the loading state first, then the page (or, when nothing came, the
     * cleared event), and the refreshed event last on every path.
     */
    class Timelines private constructor() {

        /**
         * organization, type and search are the feed's filters (null leaves one out); account is
         * handed on with the page, for the daily bonus.
         */
        @JvmOverloads
        fun timelineList(
            showLoading: Boolean,
            page: Int,
            organization: String?,
            type: String?,
            search: String?,
            account: Account? = null
        ) {
            EventDispatcher.getInstance().notifyTimelineLoading(showLoading)

            val login = MobifyApplication.getInstance().login
            if (login == null) {
                EventDispatcher.getInstance().notifyTimelineCleared()
                EventDispatcher.getInstance().notifyTimelineRefreshed()
                return
            }

            val call = MobifyApplication.getInstance().centurionInterface
                .getAccountFeed(login.token, page, organization, type, search)

            Executor<Paginator<Timeline>>().execAsync(call, object : APICallbackImpl<Paginator<Timeline>>() {
                override fun onSuccess(response: Paginator<Timeline>?) {
                    EventDispatcher.getInstance().notifyTimelinePage(response, account)
                    EventDispatcher.getInstance().notifyTimelineRefreshed()
                }

                override fun onError(errorMessage: String?) {
                    EventDispatcher.getInstance().notifyTimelineCleared()
                    EventDispatcher.getInstance().notifyTimelineRefreshed()
                }
            })
        }

        companion object {
            private val timelines by lazy { Timelines() }

            @JvmStatic
            fun getInstance(): Timelines = timelines
        }
    }
}
