/*
 * Replaces the locally stored organization pages with a fresh copy from the API and signals
 * success or failure through EventDispatcher. It chooses which organization to ask for and sends
 * the request with the current login token. On success it swaps the contents of the Sugar ORM
 * table. Like the other downloaders, it is a lazily created singleton.
 */
package app.account

import events.EventDispatcher
import app.util.ThemeDrawables
import br.com.cni.talkative.R
import com.orm.SugarRecord.deleteAll
import com.orm.SugarRecord.saveInTx
import media.talkative.mobify.base.MobifyApplication
import media.talkative.mobify.base.api.APICallbackImpl
import media.talkative.mobify.base.api.Executor
import media.talkative.mobify.models.OrganizationPage

class OrganizationPageDownloader private constructor() {
    fun syncOrganizationPages() {
        val repository = MobifyApplication
            .getInstance()
            .resources

        val id = ThemeDrawables.getCustomOrganizationId(MobifyApplication.getInstance())

        // Requires a login, since login!! throws if none exists. The organization id is the
        // theme's custom id when present; otherwise it is restrictedOrganizationId if
        // hasRestrictOrganization is true, else defaultOrganizationId.
        val callback = MobifyApplication
            .getInstance()
            .centurionInterface
            .getOrganizationPages(
                MobifyApplication.getInstance().login!!.token,
                id?.toLong() ?: if (repository.getBoolean(R.bool.hasRestrictOrganization)) {
                    repository.getInteger(R.integer.restrictedOrganizationId).toLong()
                } else {
                    repository.getInteger(R.integer.defaultOrganizationId).toLong()
                }
            )

        val executor = Executor<List<OrganizationPage>?>()

        executor.execAsync(
            callback,
            object: APICallbackImpl<List<OrganizationPage>?>() {
                override fun onSuccess(organizationPages: List<OrganizationPage>?) {
                    // All existing rows are deleted before the new list is saved in one
                    // transaction, so the table holds only the latest response; on error the old
                    // rows are kept.
                    deleteAll(
                        OrganizationPage::class.java
                    )
                    saveInTx(organizationPages)

                    EventDispatcher
                        .getInstance()
                        .notifyNetworkSuccess()
                }

                override fun onError(message: String?) {
                    EventDispatcher
                        .getInstance()
                        .notifyNetworkError()
                }
            }
        )
    }

    companion object {
        val instance
                by lazy {
                    OrganizationPageDownloaderHolder.instance
                }
    }

    private object OrganizationPageDownloaderHolder {
        val instance = OrganizationPageDownloader()
    }
}
