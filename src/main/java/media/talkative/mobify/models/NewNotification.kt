/*
 * Holds the fields of one notification payload as non-null strings.
 */
package media.talkative.mobify.models

import com.google.gson.annotations.SerializedName

/**
 * Because every parameter has a default, Kotlin also emits a no-argument constructor, so keys
 * missing from the JSON keep their defaults.
 */
data class NewNotification(
        @SerializedName("title") val title: String = "",
        @SerializedName("path") val path: String = "",
        @SerializedName("action") val action: String = "",
        @SerializedName("object_type") val objectType: String = "",
        @SerializedName("object_id") val objectId: String = "",
        @SerializedName("parent_id") val parentId: String = ""
)
