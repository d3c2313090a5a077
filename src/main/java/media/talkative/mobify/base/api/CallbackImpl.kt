/*
 * Adapts a Retrofit callback to APICallback by sorting each response into a category. A successful
 * response hands its body to onSuccess. A 400, 401 or 403 response is parsed as a JSON object and
 * routed by its "code" field. Any other failure status passes the raw error body to
 * onInternalServerError. A transport failure passes the exception message to onError.
 */
package media.talkative.mobify.base.api

import com.google.gson.JsonParser

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CallbackImpl<T>(callback : APICallback<in T>) : Callback<T> {

    val callback: APICallback<T>

    override fun onFailure(call: Call<T>, t: Throwable) {
        this.callback.onError(t.message)
    }

    override fun onResponse(call: Call<T>, response: Response<T>) {
        if (response.isSuccessful) {
            this.callback.onSuccess(response.body())
        } else if (response.code() == 400 || response.code() == 401|| response.code() == 403) {
            val parser = JsonParser()
            try {
                val jsonObject = parser.parse(response.errorBody()?.string()).asJsonObject
                val code = jsonObject["code"].asString
                if (code != null) {
                    when (code) {
                        "field_error" -> {
                            this.callback.onFieldError(jsonObject["errors"].asJsonArray)
                            return
                        }
                        "unique" -> {
                            val errorMessage = jsonObject["errors"].asString
                            this.callback.onUniqueError(errorMessage)
                            return
                        }

                        "authentication_failed" -> {
                            val errorMessage = jsonObject["errors"].asString
                            this.callback.onAuthenticationFailedError(errorMessage)
                            return
                        }

                        "expired_password" -> {
                            // An expired password goes to the same handler as a failed
                            // authentication, so subclasses of APICallbackImpl also fire the
                            // authentication-failed event for it.
                            val errorMessage = jsonObject["errors"].asString
                            this.callback.onAuthenticationFailedError(errorMessage)
                            return
                        }

                        "oauth_token_invalid" -> {
                            val errorMessage = jsonObject["errors"].asString
                            this.callback.onOAuthTokenInvalidError(errorMessage)
                            return
                        }

                        "account_blocked" -> {
                            val errorMessage = jsonObject["errors"].asString
                            this.callback.onAccountBlockedError(errorMessage)
                            return
                        }

                        "account_disabled" -> {
                            val errorMessage = jsonObject["errors"].asString
                            this.callback.onAccountDisabledError(errorMessage)
                            return
                        }

                        "task_disabled" -> {
                            val errorMessage = jsonObject["errors"].asString
                            this.callback.onTaskDisabledError(errorMessage)
                            return
                        }
                    }
                }
                // This is reached when the code matches no case above. "errors" must then be a
                // string: for example, code "throttled" with errors "Try later" ends up as
                // onServerError("Try later").
                val errorMessage = jsonObject["errors"].asString
                this.callback.onServerError(errorMessage)

            } catch (e: Exception) {
                this.callback.onError(e.message)
            }
        } else {
            // The error body is passed on as plain text, so a 500 response with body "oops"
            // delivers "oops".
            this.callback.onInternalServerError(if (response.errorBody() != null) response.errorBody()!!.string() else null)
        }
    }

    init {
        // The cast narrows APICallback<in T> so that its handlers can be called with a T. It does
        // not fail, because the callback only consumes T.
        this.callback = callback as APICallback<T>
    }
}
