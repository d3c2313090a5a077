/*
 * Fetches one page of an organization's downloads in the given order and reports the outcome
 * through EventDispatcher events. A single shared instance is created lazily through a holder
 * object, and the private constructor keeps callers on that instance. Each call first posts the
 * loading flag. Success then posts the page, while an error or a missing login posts
 * notifyDownloadsChanged instead. Every path ends with notifyDownloadsStarted.
 */
package app.account

import events.EventDispatcher
import media.talkative.mobify.base.MobifyApplication
import media.talkative.mobify.base.api.APICallbackImpl
import media.talkative.mobify.base.api.Executor
import media.talkative.mobify.base.api.Paginator
import media.talkative.mobify.models.OrganizationDownload

class OrganizationDownloader private constructor() {
    fun fetchOrganizations(
        loading: Boolean,
        page: Int,
        organizationId: Long,
        order: String
    ) {
        EventDispatcher
            .getInstance()
            .notifyDownloadsState(loading)

        val login = MobifyApplication
            .getInstance()
            .login

        // A null login skips the request and reports exactly like a failed call.
        if (login != null) {

            val call = MobifyApplication
                .getInstance()
                .centurionInterface
                .getOrganizationDownloads(login.token, organizationId, page, order)

            Executor<Paginator<OrganizationDownload>?>().execAsync(
                call,
                object : APICallbackImpl<Paginator<OrganizationDownload>?>() {
                    override fun onSuccess(paginator: Paginator<OrganizationDownload>?) {
                        EventDispatcher
                            .getInstance()
                            .notifyDownloadsPage(paginator)

                        EventDispatcher
                            .getInstance()
                            .notifyDownloadsStarted()
                    }

                    override fun onError(message: String?) {
                        EventDispatcher
                            .getInstance()
                            .notifyDownloadsChanged()

                        EventDispatcher
                            .getInstance()
                            .notifyDownloadsStarted()
                    }
                }
            )
        } else {
            EventDispatcher
                .getInstance()
                .notifyDownloadsChanged()

            EventDispatcher
                .getInstance()
                .notifyDownloadsStarted()
        }
    }

    /**
     * instance resolves the holder's object on first access and returns that same object on every
     * later access.
     */
    companion object {
        val instance
                by lazy {
                    OrganizationDownloaderHolder.instance
                }
    }

    private object OrganizationDownloaderHolder {
        val instance = OrganizationDownloader()
    }
}
