/*
 * Describes one downloadable file of an organization, with cover images and timestamps, filled by
 * Gson and stored through Sugar ORM.
 */
package media.talkative.mobify.models

import com.google.gson.annotations.SerializedName
import com.orm.SugarRecord

class OrganizationDownload : SugarRecord() {
    @SerializedName("title")
    var title: String? = null
    @SerializedName("file")
    var file: String? = null
    /**
     * size is nullable, so a download without a size key stays null instead of becoming zero.
     */
    @SerializedName("size")
    var size: Long? = null
    @SerializedName("extension")
    var extension: String? = null
    @SerializedName("cover")
    var cover: String? = null
    /**
     * cover128 comes from its own cover_128x0 key and is not derived from cover.
     */
    @SerializedName("cover_128x0")
    var cover128: String? = null
    @SerializedName("organization")
    var organization: Long? = null
    @SerializedName("created_at")
    var createdAt: String? = null
    @SerializedName("updated_at")
    var updatedAt: String? = null

}
