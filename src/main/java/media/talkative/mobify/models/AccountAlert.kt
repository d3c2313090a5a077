/*
 * Holds one account alert that Gson fills from JSON and Sugar ORM can store as a table row.
 */
package media.talkative.mobify.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.orm.SugarRecord
import java.util.Date

class AccountAlert : SugarRecord() {
    @SerializedName("type_id")
    var typeId: String? = null
    @SerializedName("type_url")
    var typeUrl: String? = null
    @SerializedName("open_at")
    var openAt: Date? = null
    @SerializedName("close_at")
    var closeAt: Date? = null
    var type: String? = null
    var title: String? = null
    var description: String? = null
    var organization: Long? = null
    var image: String? = null
    /**
     * displayed is false on every newly created alert until code sets it.
     */
    @Expose(deserialize = false, serialize = false)
    var displayed: Boolean = false
}
