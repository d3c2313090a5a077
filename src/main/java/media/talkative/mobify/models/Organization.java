package media.talkative.mobify.models;

import com.google.gson.annotations.SerializedName;
import com.orm.SugarRecord;
import com.orm.dsl.Ignore;

import java.io.Serializable;
import java.util.List;

/**
 * Organization stored by Sugar and parsed from JSON. Queries use the columns m_status, m_name and
 * m_custom_app. Compared by id, so a sorted set holds each organization once.
 */
public class Organization extends SugarRecord implements Serializable, Comparable<Organization> {

    @SerializedName("name")
    private String mName;

    @SerializedName("avatar")
    private String mAvatar;

    /**
     * "active", "inactive", "pending" or "queue".
     */
    @SerializedName("status")
    private String mStatus;

    @SerializedName("type")
    private String mType;

    @SerializedName("custom_app")
    private Boolean mCustomApp;

    @SerializedName("subtitle")
    private String mSubtitle;

    @SerializedName("description")
    private String mDescription;

    @SerializedName("content")
    private String mContent;

    @SerializedName("tags")
    private String mTags;

    @SerializedName("facebook")
    private String mFacebook;

    @SerializedName("instagram")
    private String mInstagram;

    @SerializedName("twitter")
    private String mTwitter;

    @SerializedName("youtube")
    private String mYoutube;

    @SerializedName("site")
    private String mSite;

    @SerializedName("invitation_url")
    private String mInvitationUrl;

    /**
     * Points arrive as text.
     */
    @SerializedName("points")
    private String mPoints;

    @SerializedName("invitation_total")
    private Integer mInvitationTotal;

    @SerializedName("invitation_count")
    private Integer mInvitationCount;

    @SerializedName("invitation_second_count")
    private Integer mInvitationSecondCount;

    @SerializedName("invitation_performance")
    private Integer mInvitationPerformance;

    @SerializedName("settings")
    private OrganizationSettings mOrganizationSettings;

    @Ignore
    private List<Badge> mBadges;

    public String getAvatar() {
        return mAvatar;
    }

    /**
     * Loaded lazily from the Badge rows whose m_organization equals this id, and cached.
     */
    public List<Badge> getBadges() {
        if (mBadges == null)
            mBadges = SugarRecord.find(Badge.class, "m_organization = ?", String.valueOf(getId()));
        return mBadges;
    }

    public String getContent() {
        return mContent;
    }

    public String getDescription() {
        return mDescription;
    }

    public String getFacebook() {
        return mFacebook;
    }

    public String getInstagram() {
        return mInstagram;
    }

    public Integer getInvitationCount() {
        return mInvitationCount;
    }

    public Integer getInvitationPerformance() {
        return mInvitationPerformance;
    }

    public Integer getInvitationSecondCount() {
        return mInvitationSecondCount;
    }

    public Integer getInvitationTotal() {
        return mInvitationTotal;
    }

    public String getInvitationUrl() {
        return mInvitationUrl;
    }

    public String getName() {
        return mName;
    }

    /**
     * When the organization came without settings, they are loaded from the OrganizationSettings
     * row whose m_organization equals this id; null when there is none.
     */
    public OrganizationSettings getOrganizationSettings() {
        if (mOrganizationSettings == null) {
            List<OrganizationSettings> settings = SugarRecord.find(OrganizationSettings.class, "m_organization = ?", String.valueOf(getId()));
            if (!settings.isEmpty())
                mOrganizationSettings = settings.get(0);
        }
        return mOrganizationSettings;
    }

    public String getPoints() {
        return mPoints;
    }

    public String getSite() {
        return mSite;
    }

    public String getStatus() {
        return mStatus;
    }

    public String getSubtitle() {
        return mSubtitle;
    }

    public String getTags() {
        return mTags;
    }

    public String getTwitter() {
        return mTwitter;
    }

    public String getType() {
        return mType;
    }

    public String getYoutube() {
        return mYoutube;
    }

    /**
     * True when there is more to show than the list row: content, tags or a channel link.
     */
    public boolean hasDetails() {
        for (String detail : new String[]{mContent, mTags, mFacebook, mInstagram, mTwitter, mYoutube, mSite})
            if (detail != null && !detail.isEmpty())
                return true;
        return false;
    }

    public void setStatus(String status) {
        mStatus = status;
    }

    @Override
    public int compareTo(Organization other) {
        return Long.compare(getId(), other.getId());
    }
}
