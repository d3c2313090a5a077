/*
 * Fetches the logged-in account's alerts from the server and stores them locally, reporting
 * progress through EventDispatcher events. sync sends a started event, then either runs the alert
 * request asynchronously or, without a login, reports failure at once. Before a bulk save, the
 * displayed flag of each stored alert is copied onto the fresh alert. One shared instance is
 * reached through the companion's instance property.
 */
package app.account

import app.util2.lazy
import com.orm.SugarRecord
import events.EventDispatcher
import media.talkative.mobify.base.MobifyApplication
import media.talkative.mobify.base.api.APICallbackImpl
import media.talkative.mobify.base.api.Executor
import media.talkative.mobify.models.AccountAlert
import media.talkative.mobify.models.Login

class AccountAlertSync private constructor() {
    fun sync() {
        EventDispatcher.getInstance().notifyAlertsSyncStarted()
        val login: Login? = MobifyApplication.getInstance().getLogin()
        if (login != null) {
            val alerts = MobifyApplication.getInstance().getCenturionInterface().getAlerts(login.getToken())
            Executor<List<AccountAlert?>?>().execAsync(alerts, object : APICallbackImpl<List<AccountAlert?>?>() {
                override fun onSuccess(result: List<AccountAlert?>?) {
                    if (result != null) {
                        // Keep the displayed flag of alerts that are already stored locally
                        for (r in result) {
                            // The lookup uses the server id as the local record id; a null result
                            // means the alert is new and keeps the displayed value it arrived
                            // with.
                            val existing = SugarRecord.findById(AccountAlert::class.java, r!!.getId())
                            if (existing != null) {
                                r!!.displayed = existing!!.displayed
                            }
                        }
                    }
                    // saveInTx writes the whole list in one transaction before notifyAlertsSynced
                    // fires, so listeners reacting to that event read the stored alerts.
                    SugarRecord.saveInTx(result)
                    EventDispatcher.getInstance().notifyAlertsSynced()
                    // Every outcome ends with notifyAlertsSyncFinished. Failures send
                    // notifyAlertsSyncFailed just before it.
                    EventDispatcher.getInstance().notifyAlertsSyncFinished()
                }

                override fun onError(error: String?) {
                    EventDispatcher.getInstance().notifyAlertsSyncFailed()
                    EventDispatcher.getInstance().notifyAlertsSyncFinished()
                }
            })
        } else {
            // Without a login no request is made. Listeners get the same failed-then-finished events
            // as a failed request.
            EventDispatcher.getInstance().notifyAlertsSyncFailed()
            EventDispatcher.getInstance().notifyAlertsSyncFinished()
        }
    }

    private object InstanceHolder {
        val instance: AccountAlertSync = AccountAlertSync()
    }

    companion object {
        /**
         * The lazy here is the app.util2 one, which locks on first access, so the holder is read
         * once and every later access returns the cached instance.
         */
        val instance: AccountAlertSync by lazy { InstanceHolder.instance }
    }
}
