package media.talkative.mobify.models;

import com.google.gson.annotations.SerializedName;
import com.orm.SugarRecord;

import java.io.Serializable;

/**
 * A publication, parsed from JSON and stored by Sugar when opened. ImageCache reads the image URL
 * for the screen density (getImageUrlXHDPI and the like) by reflection. meLike is true for a like,
 * false for an unlike and null for neither; mePoll is "yes", "no" or null.
 */
public class PublishPost extends SugarRecord implements Serializable {

    @SerializedName("post_id")
    private Long mPostId;

    @SerializedName("organization")
    private Long mOrganization;

    @SerializedName("title")
    private String mTitle;

    @SerializedName("description")
    private String mDescription;

    @SerializedName("content")
    private String mContent;

    @SerializedName("link")
    private String mLink;

    @SerializedName("tags")
    private String mTags;

    @SerializedName("published_at")
    private String mPublishedAt;

    @SerializedName("comment_counter")
    private Integer mCommentCounter;

    @SerializedName("like_counter")
    private Integer mLikeCounter;

    @SerializedName("unlike_counter")
    private Integer mUnlikeCounter;

    @SerializedName("me_like")
    private Boolean mMeLike;

    @SerializedName("can_comment")
    private Boolean mCanComment;

    @SerializedName("can_like")
    private Boolean mCanLike;

    @SerializedName("can_share")
    private Boolean mCanShare;

    @SerializedName("have_poll")
    private Boolean mHavePoll;

    @SerializedName("poll")
    private String mPoll;

    @SerializedName("me_poll")
    private String mMePoll;

    @SerializedName("poll_yes_percent")
    private Double mPollYesPercent;

    @SerializedName("poll_no_percent")
    private Double mPollNoPercent;

    @SerializedName("image_url")
    private String mImageUrl;

    @SerializedName("image_url_mdpi")
    private String mImageUrlMDPI;

    @SerializedName("image_url_hdpi")
    private String mImageUrlHDPI;

    @SerializedName("image_url_xhdpi")
    private String mImageUrlXHDPI;

    @SerializedName("image_url_xxhdpi")
    private String mImageUrlXXHDPI;

    @SerializedName("image_url_xxxhdpi")
    private String mImageUrlXXXHDPI;

    public Boolean getCanComment() {
        return mCanComment;
    }

    public Boolean getCanLike() {
        return mCanLike;
    }

    public Boolean getCanShare() {
        return mCanShare;
    }

    public Integer getCommentCounter() {
        return mCommentCounter;
    }

    public String getContent() {
        return mContent;
    }

    public String getDescription() {
        return mDescription;
    }

    public Boolean getHavePoll() {
        return mHavePoll;
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    public String getImageUrlHDPI() {
        return mImageUrlHDPI;
    }

    public String getImageUrlMDPI() {
        return mImageUrlMDPI;
    }

    public String getImageUrlXHDPI() {
        return mImageUrlXHDPI;
    }

    public String getImageUrlXXHDPI() {
        return mImageUrlXXHDPI;
    }

    public String getImageUrlXXXHDPI() {
        return mImageUrlXXXHDPI;
    }

    public Integer getLikeCounter() {
        return mLikeCounter;
    }

    public String getLink() {
        return mLink;
    }

    public Boolean getMeLike() {
        return mMeLike;
    }

    public String getMePoll() {
        return mMePoll;
    }

    public Long getOrganization() {
        return mOrganization;
    }

    public String getPoll() {
        return mPoll;
    }

    public Double getPollNoPercent() {
        return mPollNoPercent;
    }

    public Double getPollYesPercent() {
        return mPollYesPercent;
    }

    public Long getPostId() {
        return mPostId;
    }

    public String getPublishedAt() {
        return mPublishedAt;
    }

    public String getTags() {
        return mTags;
    }

    public String getTitle() {
        return mTitle;
    }

    public Integer getUnlikeCounter() {
        return mUnlikeCounter;
    }
}
