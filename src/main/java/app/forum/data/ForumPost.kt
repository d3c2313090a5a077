package app.forum.data

import com.google.gson.annotations.SerializedName
import media.talkative.mobify.models.AccountComment

/**
 * A forum post. A data class: the post list compares contents with ==.
 */
data class ForumPost(
        @SerializedName("id") val id: Long? = null,
        @SerializedName("title") val title: String? = null,
        @SerializedName("body") val body: String? = null,
        @SerializedName("created_at") val createdAt: String? = null,
        @SerializedName("answers_count") val answersCount: Int = 0,
        @SerializedName("owner") val owner: AccountComment.Owner? = null
)
