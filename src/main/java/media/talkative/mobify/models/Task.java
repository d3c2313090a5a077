package media.talkative.mobify.models;

import com.google.gson.annotations.SerializedName;
import com.orm.SugarRecord;

import java.io.Serializable;

/**
 * A task of the timeline, parsed from JSON. ImageCache reads the cover URL for the screen density
 * (getCoverUrlXHDPI and the like) by reflection. The local files, the pending flag and mTaskDetail
 * (a review card's answer) are kept on the device only.
 */
public class Task implements Serializable {

    @SerializedName("id")
    private Long mId;

    @SerializedName("type")
    private String mType;

    @SerializedName("channel")
    private String mChannel;

    @SerializedName("mode")
    private String mMode;

    @SerializedName("title")
    private String mTitle;

    @SerializedName("description")
    private String mDescription;

    @SerializedName("close_at")
    private String mCloseAt;

    @SerializedName("organization")
    private Long mOrganization;

    @SerializedName("wololo_points")
    private Long mWololoPoints;

    @SerializedName("wololo_reward")
    private String mWololoReward;

    @SerializedName("points")
    private Long mPoints;

    @SerializedName("bonus")
    private Long mBonus;

    @SerializedName("bonus_percent")
    private Long mBonusPercent;

    @SerializedName("children_count")
    private Integer mChildrenCount;

    @SerializedName("comment_counter")
    private Integer mCommentCounter;

    @SerializedName("can_comment")
    private boolean mCanComment;

    @SerializedName("me_create_wololo")
    private boolean mMeCreateWololo;

    @SerializedName("me_create_thunderclap_wololo")
    private boolean mMeCreateThunderclapWololo;

    @SerializedName("thunderclap_goal_percent")
    private Float mThunderclapGoalPercent;

    @SerializedName("wololo_target_id")
    private String mWololoTargetId;

    @SerializedName("wololo_target_message")
    private String mWololoTargetMessage;

    @SerializedName("wololo_target_url")
    private String mWololoTargetUrl;

    @SerializedName("wololo_target_short_url")
    private String mWololoTargetShortUrl;

    @SerializedName("wololo_target_image")
    private String mWololoTargetImage;

    @SerializedName("wololo_target_movie")
    private String mWololoTargetMovie;

    @SerializedName("wololo_target_location")
    private String mWololoTargetLocation;

    @SerializedName("wololo_target_options")
    private String[] mWololoTargetOptions;

    @SerializedName("object_id")
    private String mObjectId;

    @SerializedName("cover_url")
    private String mCoverUrl;

    @SerializedName("cover_url_mdpi")
    private String mCoverUrlMDPI;

    @SerializedName("cover_url_hdpi")
    private String mCoverUrlHDPI;

    @SerializedName("cover_url_xhdpi")
    private String mCoverUrlXHDPI;

    @SerializedName("cover_url_xxhdpi")
    private String mCoverUrlXXHDPI;

    @SerializedName("cover_url_xxxhdpi")
    private String mCoverUrlXXXHDPI;

    private String mLocalWololoTargetImage;

    private String mLocalWololoTargetMovie;

    private boolean mIsPending;

    private Boolean mTaskDetail;

    private Organization mOrganizationObj;

    public Long getBonus() {
        return mBonus;
    }

    public Long getBonusPercent() {
        return mBonusPercent;
    }

    public boolean isCanComment() {
        return mCanComment;
    }

    public String getChannel() {
        return mChannel;
    }

    public Integer getChildrenCount() {
        return mChildrenCount;
    }

    public String getCloseAt() {
        return mCloseAt;
    }

    public Integer getCommentCounter() {
        return mCommentCounter;
    }

    public String getCoverUrl() {
        return mCoverUrl;
    }

    public String getCoverUrlHDPI() {
        return mCoverUrlHDPI;
    }

    public String getCoverUrlMDPI() {
        return mCoverUrlMDPI;
    }

    public String getCoverUrlXHDPI() {
        return mCoverUrlXHDPI;
    }

    public String getCoverUrlXXHDPI() {
        return mCoverUrlXXHDPI;
    }

    public String getCoverUrlXXXHDPI() {
        return mCoverUrlXXXHDPI;
    }

    public String getDescription() {
        return mDescription;
    }

    public Long getId() {
        return mId;
    }

    public String getLocalWololoTargetImage() {
        return mLocalWololoTargetImage;
    }

    public String getLocalWololoTargetMovie() {
        return mLocalWololoTargetMovie;
    }

    public boolean isMeCreateThunderclapWololo() {
        return mMeCreateThunderclapWololo;
    }

    public boolean isMeCreateWololo() {
        return mMeCreateWololo;
    }

    public String getmObjectId() {
        return mObjectId;
    }

    public String getMode() {
        return mMode;
    }

    public Boolean getmTaskDetail() {
        return mTaskDetail;
    }

    public String getmWololoTargetId() {
        return mWololoTargetId;
    }

    public String getmWololoTargetShortUrl() {
        return mWololoTargetShortUrl;
    }

    public Long getOrganization() {
        return mOrganization;
    }

    public Long getPoints() {
        return mPoints;
    }

    public Float getThunderclapGoalPercent() {
        return mThunderclapGoalPercent;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getType() {
        return mType;
    }

    public Long getWololoPoints() {
        return mWololoPoints;
    }

    public String getWololoReward() {
        return mWololoReward;
    }

    public String getWololoTargetImage() {
        return mWololoTargetImage;
    }

    public String getWololoTargetLocation() {
        return mWololoTargetLocation;
    }

    public String getWololoTargetMessage() {
        return mWololoTargetMessage;
    }

    public String getWololoTargetMovie() {
        return mWololoTargetMovie;
    }

    public String[] getWololoTargetOptions() {
        return mWololoTargetOptions;
    }

    public String getWololoTargetUrl() {
        return mWololoTargetUrl;
    }

    public void setLocalWololoTargetImage(String localWololoTargetImage) {
        mLocalWololoTargetImage = localWololoTargetImage;
    }

    public void setLocalWololoTargetMovie(String localWololoTargetMovie) {
        mLocalWololoTargetMovie = localWololoTargetMovie;
    }

    public void setMeCreateThunderclapWololo(boolean meCreateThunderclapWololo) {
        mMeCreateThunderclapWololo = meCreateThunderclapWololo;
    }

    public void setmTaskDetail(Boolean taskDetail) {
        mTaskDetail = taskDetail;
    }

    public void setThunderclapGoalPercent(Float thunderclapGoalPercent) {
        mThunderclapGoalPercent = thunderclapGoalPercent;
    }

    /**
     * Loaded from Sugar by the organization id, and cached; null when it is not stored.
     */
    public Organization getOrganizationObj() {
        if (mOrganizationObj == null && mOrganization != null)
            mOrganizationObj = SugarRecord.findById(Organization.class, mOrganization);
        return mOrganizationObj;
    }

    /**
     * True while the task's completion waits for a review (set by the pending dialog).
     */
    public boolean isPending() {
        return mIsPending;
    }

    public void setIsPending(boolean isPending) {
        mIsPending = isPending;
    }

    /**
     * Takes from the server's answer to a new wololo what it changed: that the task was done, and
     * the points, bonus and unlocked tasks it gave.
     */
    public void processWololoCreateSuccess(Task response) {
        mMeCreateWololo = response.mMeCreateWololo;
        mPoints = response.mPoints;
        mBonus = response.mBonus;
        mBonusPercent = response.mBonusPercent;
        mChildrenCount = response.mChildrenCount;
    }
}
