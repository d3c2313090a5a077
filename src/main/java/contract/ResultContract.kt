/*
 * Contract that turns an input into an Intent to launch, then turns the returned result code and
 * Intent into output.
 */
package contract

import android.content.Context
import android.content.Intent

abstract class ResultContract<I, O> {
    abstract fun createIntent(context: Context, input: I): Intent

    /**
     * Returning null, the default, means no synchronous result is available.
     */
    open fun getSynchronousResult(context: Context, input: I): ResultHolder<O>? = null

    abstract fun parseResult(resultCode: Int, intent: Intent?): O

    class ResultHolder<T>(
        val value: T
    )
}
