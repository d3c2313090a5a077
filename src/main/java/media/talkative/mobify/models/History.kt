/*
 * Holds one history entry: its type, optional content text and send time, all kept as strings.
 */
package media.talkative.mobify.models

import com.google.gson.annotations.SerializedName

class History {

    @SerializedName("type")
    var type: String? = null
    @SerializedName("content")
    var obj: String? = null
    @SerializedName("sent_at")
    var sentAt: String? = null
}
