/*
 * Defines the outcomes an API request can report: one success handler that receives the response
 * body, plus a separate handler for each kind of failure that CallbackImpl tells apart when it
 * classifies a response.
 */
package media.talkative.mobify.base.api

import com.google.gson.JsonArray

interface APICallback<T> {
    fun onFieldError(jsonArray: JsonArray?)
    fun onError(errorMessage: String?)
    fun onSuccess(response: T?)
    fun onServerError(errorDescription: String?)
    fun onInternalServerError(errorMessage: String?)

    fun onUniqueError(errorDescription: String?)
    fun onAuthenticationFailedError(errorDescription: String?)
    fun onOAuthTokenInvalidError(errorDescription: String?)
    fun onAccountBlockedError(errorDescription: String?)
    fun onTaskDisabledError(errorDescription: String?)
    fun onAccountDisabledError(errorDescription: String?)
}
