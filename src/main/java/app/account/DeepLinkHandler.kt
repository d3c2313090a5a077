/*
 * Turns incoming VIEW intents into navigation. handleIntent classifies the link by its path prefix
 * and pulls out its id, key or uuid. It saves the link type and values in the DEEPLINK shared
 * preferences, then starts the matching screen from the application context. Most screens open
 * only when a login exists, but openResetPassword opens regardless. When nothing opens,
 * handleIntent falls back to restorePendingLink, which rebuilds the saved link and tries again, so
 * a link stays stored until clearPendingLink removes it.
 */
package app.account

import android.content.Context
import android.content.Intent
import media.talkative.mobify.activities.MainActivity
import media.talkative.mobify.activities.PublishDetailActivity
import media.talkative.mobify.activities.RumorDetailActivity
import media.talkative.mobify.activities.TaskDetailActivity
import media.talkative.mobify.base.MobifyApplication
import media.talkative.mobify.forum.ui.detail.ForumPostDetailActivity
import media.talkative.mobify.views.login.ResetPasswordActivity

object DeepLinkHandler {
    /**
     * Only ACTION_VIEW intents count as links; a null intent or any other action makes both
     * extractParam and resolveDeepLinkType return null.
     */
    private fun isViewIntent(intent: Intent?): Boolean = intent?.action == Intent.ACTION_VIEW

    /**
     * Returns the raw string for the given type: password-reset and onboard links read the named
     * query parameter, while the path-based types ignore param and take the final path segment.
     */
    private fun extractParam(
        intent: Intent?,
        param: String,
        type: DeepLinkType
    ) = if (isViewIntent(intent)) {
        when (type) {
            DeepLinkType.PASSWORD_RESET,
            DeepLinkType.ONBOARD -> {
                intent?.data?.getQueryParameter(param)
            }

            // For the path /task/42/ the split gives "", task, 42, ""; dropping the blanks leaves
            // task, 42, so the value returned is 42.
            DeepLinkType.TASK,
            DeepLinkType.POST,
            DeepLinkType.FORUM,
            DeepLinkType.RUMOR -> {
                // The value is the last non-blank path segment of the link
                (intent?.data?.path?.split("/")?.filter { it.isNotBlank() } ?: emptyList())
                    .let { it[it.size - 1] }
            }
        }
    } else {
        null
    }

    /**
     * Tests the path prefixes in order and returns the first match, or null for other paths,
     * non-VIEW intents or intents without data. Matching is by prefix only, so /forum/7 yields
     * FORUM and the rest of the path is ignored here.
     */
    private fun resolveDeepLinkType(intent: Intent?) = if (isViewIntent(intent)) {
        intent
            ?.data
            ?.path
            ?.let {
                when {
                    it.startsWith("/password-reset-request") -> DeepLinkType.PASSWORD_RESET
                    it.startsWith("/task") -> DeepLinkType.TASK
                    it.startsWith("/post") -> DeepLinkType.POST
                    it.startsWith("/forum") -> DeepLinkType.FORUM
                    it.startsWith("/rumor") -> DeepLinkType.RUMOR
                    it.startsWith("/onboard") -> DeepLinkType.ONBOARD
                    else -> null
                }
            }
    } else {
        null
    }

    private fun openPostDetail(id: String?): Boolean {
        // A non-null login counts as signed in; without one nothing starts and false is returned,
        // which lets handleIntent fall back to the stored link.
        val isLoggedIn = MobifyApplication.getInstance().getLogin(false) != null

        if (isLoggedIn) {
            // The start comes from the application context rather than an activity, so
            // FLAG_ACTIVITY_NEW_TASK is required; CLEAR_TASK replaces whatever task stack existed
            // with this screen alone.
            MobifyApplication.getInstance().startActivity(
                Intent(MobifyApplication.getInstance(), ForumPostDetailActivity::class.java)
                    .putExtra("FROM_DEEP_LINK_PARAM", true)
                    .putExtra("publish_id", id?.toLong())
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            )
        }

        return isLoggedIn
    }

    /**
     * Opens the main screen carrying the onboarding uuid, under the same login rule and flags as
     * the detail openers.
     */
    private fun openMainWithUuid(uuid: String?): Boolean {
        val isLoggedIn = MobifyApplication.getInstance().getLogin(false) != null

        if (isLoggedIn) {
            MobifyApplication.getInstance().startActivity(
                Intent(MobifyApplication.getInstance(), MainActivity::class.java)
                    .putExtra("FROM_DEEP_LINK_PARAM", true)
                    .putExtra("UUID_PARAM", uuid)
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            )
        }

        return isLoggedIn
    }

    /**
     * The only opener with no login check: it always starts the reset screen and always returns
     * true, so a reset link never falls through to restorePendingLink.
     */
    private fun openResetPassword(id: String?, key: String?): Boolean {
        MobifyApplication.getInstance().startActivity(
            Intent(MobifyApplication.getInstance(), ResetPasswordActivity::class.java)
                .putExtra("FROM_DEEP_LINK_PARAM", true)
                .putExtra("ID_PARAM", id)
                .putExtra("KEY_PARAM", key)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        )

        return true
    }

    /**
     * Post links open PublishDetailActivity, whereas forum links open ForumPostDetailActivity;
     * both pass the id as a Long under publish_id.
     */
    private fun openPublishDetail(id: String?): Boolean {
        val isLoggedIn = MobifyApplication.getInstance().getLogin(false) != null

        if (isLoggedIn) {
            MobifyApplication.getInstance().startActivity(
                Intent(MobifyApplication.getInstance(), PublishDetailActivity::class.java)
                    .putExtra("FROM_DEEP_LINK_PARAM", true)
                    .putExtra("publish_id", id?.toLong())
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            )
        }

        return isLoggedIn
    }

    /**
     * Same pattern as the other openers, with the id passed as a Long under rumor_id.
     */
    private fun openRumorDetail(id: String?): Boolean {
        val isLoggedIn = MobifyApplication.getInstance().getLogin(false) != null

        if (isLoggedIn) {
            MobifyApplication.getInstance().startActivity(
                Intent(MobifyApplication.getInstance(), RumorDetailActivity::class.java)
                    .putExtra("FROM_DEEP_LINK_PARAM", true)
                    .putExtra("rumor_id", id?.toLong())
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            )
        }

        return isLoggedIn
    }

    /**
     * Task links carry the id as a Long under task_id.
     */
    private fun openTaskDetail(id: String?): Boolean {
        val isLoggedIn = MobifyApplication.getInstance().getLogin(false) != null

        if (isLoggedIn) {
            MobifyApplication.getInstance().startActivity(
                Intent(MobifyApplication.getInstance(), TaskDetailActivity::class.java)
                    .putExtra("FROM_DEEP_LINK_PARAM", true)
                    .putExtra("task_id", id?.toLong())
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            )
        }

        return isLoggedIn
    }

    /**
     * Removes both saved keys, so later calls to restorePendingLink return false until a new link
     * is handled.
     */
    fun clearPendingLink() {
        MobifyApplication.getInstance()
            .getSharedPreferences("DEEPLINK", Context.MODE_PRIVATE)
            .edit()
            .remove("DEEP_LINK")
            .remove("DEEP_LINK_VALUES")
            .apply()
    }

    /**
     * Reads the saved type name and the comma-joined values back, then dispatches to the same
     * opener handleIntent uses. The first value is the id or uuid; for password reset the second
     * is the key. With no saved type it returns false.
     */
    fun restorePendingLink(): Boolean {
        val preferences = MobifyApplication
            .getInstance()
            .getSharedPreferences("DEEPLINK", Context.MODE_PRIVATE)
        // The stored string is the enum name written by handleIntent, so enumValueOf maps it
        // straight back to the constant.
        val link = preferences
            .getString("DEEP_LINK", null)
            ?.let { enumValueOf<DeepLinkType>(it) }
        // Values are split on commas and trimmed, mirroring the joinToString(",") used when
        // saving.
        val values = preferences
            .getString("DEEP_LINK_VALUES", null)
            ?.split(",")
            ?.map { it.trim() }
        return when (link) {
            DeepLinkType.PASSWORD_RESET -> openResetPassword(values?.get(0), values?.get(1))

            DeepLinkType.TASK -> openTaskDetail(values?.get(0))

            DeepLinkType.POST -> openPublishDetail(values?.get(0))

            DeepLinkType.FORUM -> openPostDetail(values?.get(0))

            DeepLinkType.RUMOR -> openRumorDetail(values?.get(0))

            DeepLinkType.ONBOARD -> openMainWithUuid(values?.get(0))

            null -> false
        }
    }

    /**
     * Saves every recognized link before trying to open it, so a link that cannot open now, for
     * example while logged out, stays available to restorePendingLink.
     */
    fun handleIntent(intent: Intent?): Boolean {
        val preferences = MobifyApplication
            .getInstance()
            .getSharedPreferences("DEEPLINK", Context.MODE_PRIVATE)
        val result = when (resolveDeepLinkType(intent)) {
            DeepLinkType.PASSWORD_RESET -> {
                // Reset links carry two query parameters, stored in the order id, key;
                // restorePendingLink relies on that order when it reads index 0 and 1.
                val id = extractParam(intent, "id", DeepLinkType.PASSWORD_RESET)
                val key = extractParam(intent, "key", DeepLinkType.PASSWORD_RESET)
                preferences
                    .edit()
                    .putString("DEEP_LINK", DeepLinkType.PASSWORD_RESET.name)
                    .putString("DEEP_LINK_VALUES", listOf(id, key).joinToString(","))
                    .apply()
                openResetPassword(id, key)
            }

            DeepLinkType.TASK -> {
                val id = extractParam(intent, "id", DeepLinkType.TASK)
                preferences
                    .edit()
                    .putString("DEEP_LINK", DeepLinkType.TASK.name)
                    .putString("DEEP_LINK_VALUES", listOf(id).joinToString(","))
                    .apply()
                openTaskDetail(id)
            }

            DeepLinkType.POST -> {
                val id = extractParam(intent, "id", DeepLinkType.POST)
                preferences
                    .edit()
                    .putString("DEEP_LINK", DeepLinkType.POST.name)
                    .putString("DEEP_LINK_VALUES", listOf(id).joinToString(","))
                    .apply()
                openPublishDetail(id)
            }

            DeepLinkType.FORUM -> {
                val id = extractParam(intent, "id", DeepLinkType.FORUM)
                preferences
                    .edit()
                    .putString("DEEP_LINK", DeepLinkType.FORUM.name)
                    .putString("DEEP_LINK_VALUES", listOf(id).joinToString(","))
                    .apply()
                openPostDetail(id)
            }

            DeepLinkType.RUMOR -> {
                val id = extractParam(intent, "id", DeepLinkType.RUMOR)
                preferences
                    .edit()
                    .putString("DEEP_LINK", DeepLinkType.RUMOR.name)
                    .putString("DEEP_LINK_VALUES", listOf(id).joinToString(","))
                    .apply()
                openRumorDetail(id)
            }

            DeepLinkType.ONBOARD -> {
                val uuid = extractParam(intent, "uuid", DeepLinkType.ONBOARD)
                preferences
                    .edit()
                    .putString("DEEP_LINK", DeepLinkType.ONBOARD.name)
                    .putString("DEEP_LINK_VALUES", listOf(uuid).joinToString(","))
                    .apply()
                openMainWithUuid(uuid)
            }

            null -> false
        }

        // When the link opened, the || short-circuits and nothing is restored. Otherwise the saved
        // link is retried. For an unrecognized intent this is the link from an earlier call; for a
        // recognized one that failed, it is the link just saved, tried again under the same login
        // state.
        return result || restorePendingLink()
    }

    /**
     * The constant names are persisted in preferences, so renaming a constant stops enumValueOf
     * from restoring links saved under the old name.
     */
    enum class DeepLinkType {
        PASSWORD_RESET,
        TASK,
        POST,
        FORUM,
        RUMOR,
        ONBOARD,
    }
}
