/*
 * Launches a caller-built Intent unchanged and returns the result code and returned Intent
 * together as an ActivityResult.
 */
package contract

import android.content.Context
import android.content.Intent

import androidx.activity.result.ActivityResult

// Apenas retorna o intent passado pela app.
class PassThroughContract : ResultContract<Intent, ActivityResult>() {
    companion object {}

    /**
     * The Intent is launched exactly as given, so the caller must set its target and extras.
     */
    override fun createIntent(context: Context, input: Intent): Intent = input

    override fun parseResult(resultCode: Int, intent: Intent?): ActivityResult =
        ActivityResult(resultCode, intent)
}
