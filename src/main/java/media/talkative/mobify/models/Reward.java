package media.talkative.mobify.models;

import com.google.gson.annotations.SerializedName;
import com.orm.SugarRecord;

import java.io.Serializable;

/**
 * A ranking's reward, stored by Sugar; m_ranking holds the ranking's pk.
 */
public class Reward extends SugarRecord implements Serializable {

    @SerializedName("ranking")
    private Long mRanking;

    @SerializedName("title")
    private String mTitle;

    @SerializedName("description")
    private String mDescription;

    @SerializedName("image")
    private String mImage;

    /**
     * "unique" (one place), "points" (a score) or any other value for a range of places.
     */
    @SerializedName("type")
    private String mType;

    @SerializedName("first_position")
    private Integer mFirstPosition;

    @SerializedName("last_position")
    private Integer mLastPosition;

    @SerializedName("points")
    private Long mPoints;

    public String getDescription() {
        return mDescription;
    }

    public Integer getFirstPosition() {
        return mFirstPosition;
    }

    public String getImage() {
        return mImage;
    }

    public Integer getLastPosition() {
        return mLastPosition;
    }

    public Long getPoints() {
        return mPoints;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getType() {
        return mType;
    }
}
