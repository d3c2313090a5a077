/*
 * Describes one content page of an organization, filled by Gson and stored through Sugar ORM.
 */
package media.talkative.mobify.models

import com.google.gson.annotations.SerializedName
import com.orm.SugarRecord

class OrganizationPage : SugarRecord() {
    @SerializedName("title")
    var title: String? = null
    @SerializedName("content")
    var content: String? = null
    @SerializedName("url")
    var url: String? = null
    /**
     * organization is a plain Long rather than a nested object, and both timestamps stay unparsed
     * strings.
     */
    @SerializedName("organization")
    var organization: Long? = null
    @SerializedName("created_at")
    var createdAt: String? = null
    @SerializedName("updated_at")
    var updatedAt: String? = null
}
