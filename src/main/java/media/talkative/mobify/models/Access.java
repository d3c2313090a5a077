package media.talkative.mobify.models;

import com.google.gson.annotations.SerializedName;

/**
 * A history entry for consecutive days of access and the points they gave.
 */
public class Access {

    @SerializedName("created_at")
    private String mCreatedAt;

    @SerializedName("days")
    private Integer mDays;

    @SerializedName("points")
    private Integer mPoints;

    public String getCreatedAt() {
        return mCreatedAt;
    }

    public Integer getDays() {
        return mDays;
    }

    public Integer getPoints() {
        return mPoints;
    }
}
