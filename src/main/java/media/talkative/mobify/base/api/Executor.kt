/*
 * Runs a Retrofit call either on the current thread or queued, with both paths going through
 * CallbackImpl. Synchronously, any exception thrown while executing the call or handling its
 * response goes to onFailure.
 */
package media.talkative.mobify.base.api

import retrofit2.Call

class Executor<T> {

    fun execSync(call: Call<T>, apiCallback: APICallback<in T>) {
        val callbackImpl = CallbackImpl(apiCallback)
        try {
            val response = call.execute()
            callbackImpl.onResponse(call, response)
        } catch (e: Exception) {
            callbackImpl.onFailure(call, e)
        }
    }

    fun execAsync(call: Call<T>, apiCallback: APICallback<in T>) {
        call.enqueue(CallbackImpl(apiCallback))
    }
}
