/*
 * Asynchronously exchanges the current token for a fresh login through the app's API interface and
 * saves the returned Login on success. A null token is logged and skipped. An authentication
 * failure whose message mentions an expired signature logs the user out. Other authentication
 * failures use the default callback handling, and general and server errors are only logged.
 */
package app.util

import android.util.Log
import media.talkative.mobify.base.MobifyApplication
import media.talkative.mobify.base.api.APICallbackImpl
import media.talkative.mobify.base.api.Executor
import media.talkative.mobify.models.Login

object TokenRefresher {

    @JvmStatic
    fun refresh(token: String?) {
        if(token == null) {
            Log.d("TokenRefresher", "current token null")
            return
        }
        val loginCall = MobifyApplication.getInstance().getCenturionInterface().refreshTokenField(token)
        Log.d("TokenRefresher", "refreshing")
        Executor<Login>().execAsync(loginCall, object : APICallbackImpl<Login>() {
            override fun onSuccess(login: Login?) {
                Log.d("TokenRefresher", "onSuccess")
                login?.save()
            }

            override fun onAuthenticationFailedError(errorMessage: String?) {
                // Matching is case-insensitive, and a null message falls through to super.
                if(errorMessage?.contains("Signature has expired", ignoreCase = true) == true)
                    MobifyApplication.getInstance().logout()
                else super.onAuthenticationFailedError(errorMessage)
            }

            override fun onError(errorMessage: String?) {
                Log.d("TokenRefresher", "onError")
            }

            override fun onServerError(errorMessage: String?) {
                Log.d("TokenRefresher", "onServerError")
            }
        })
    }
}
