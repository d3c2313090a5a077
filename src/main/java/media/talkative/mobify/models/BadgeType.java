/*
 * Describes a kind of badge: its name, its description and two strings under the badge and image
 * JSON keys. It is a Gson-mapped, Serializable Sugar row that Badge holds in its type field.
 */
package media.talkative.mobify.models;

import com.google.gson.annotations.SerializedName;
import com.orm.SugarRecord;

import java.io.Serializable;

public class BadgeType extends SugarRecord implements Serializable {
    @SerializedName("description")
    private String mDescription;
    public String getDescription() {
        return mDescription;
    }
    public void setDescription(String description) {
        this.mDescription = description;
    }

    @SerializedName("name")
    private String mName;
    public String getName() {
        return mName;
    }
    public void setName(String name) {
        this.mName = name;
    }

    @SerializedName("badge")
    private String mBadge;
    public String getBadge() {
        return mBadge;
    }
    public void setBadge(String badge) {
        this.mBadge = badge;
    }

    @SerializedName("image")
    private String mImage;
    public String getImage() {
        return mImage;
    }
    public void setImage(String image) {
        this.mImage = image;
    }
}
