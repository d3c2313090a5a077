package media.talkative.mobify.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A rumor of the timeline, parsed from JSON. ImageCache reads the cover URL for the screen density
 * by reflection.
 */
public class Rumor implements Serializable {

    @SerializedName("id")
    private Long mId;

    @SerializedName("organization")
    private Long mOrganization;

    @SerializedName("title")
    private String mTitle;

    @SerializedName("created_at")
    private String mCreatedAt;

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

    public Long getId() {
        return mId;
    }

    public Long getOrganization() {
        return mOrganization;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getCreatedAt() {
        return mCreatedAt;
    }
}
