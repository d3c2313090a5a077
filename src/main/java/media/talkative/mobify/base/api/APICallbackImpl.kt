/*
 * Gives every specialised failure handler a default that forwards to onServerError, and
 * onServerError in turn forwards to onError. A subclass therefore only has to implement onSuccess
 * and onError. An authentication failure also notifies the global EventDispatcher, after the error
 * has been delivered.
 */
package media.talkative.mobify.base.api

import com.google.gson.JsonArray

import events.EventDispatcher

abstract class APICallbackImpl<T>: APICallback<T> {

    override fun onUniqueError(errorDescription: String?) {
        this.onServerError(errorDescription)
    }

    override fun onFieldError(jsonArray: JsonArray?) {
        // Only the "error" string of the first array entry is forwarded. A null array gives a null
        // message.
        this.onServerError(if (jsonArray != null) jsonArray.get(0).asJsonObject.get("error").asString else null)
    }

    override fun onAuthenticationFailedError(errorDescription: String?) {
        this.onServerError(errorDescription)
        EventDispatcher.getInstance().notifyAuthenticationFailed()
    }

    override fun onOAuthTokenInvalidError(errorDescription: String?){
        this.onServerError(errorDescription)
    }

    override fun onAccountBlockedError(errorDescription: String?) {
        this.onServerError(errorDescription)
    }

    override fun onTaskDisabledError(errorDescription: String?) {
        this.onServerError(errorDescription)
    }

    override fun onInternalServerError(errorMessage: String?) {
        this.onError(errorMessage)
    }

    override fun onServerError(errorDescription: String?) {
        this.onError(errorDescription)
    }

    override fun onAccountDisabledError(errorDescription: String?) {
        this.onServerError(errorDescription)
    }
}
