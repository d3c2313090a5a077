package media.talkative.mobify.models;

import com.google.gson.annotations.SerializedName;
import com.orm.SugarRecord;
import com.orm.dsl.Ignore;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * A ranking of an organization, stored by Sugar under its server pk (columns m_organization and
 * m_status are queried).
 */
public class Ranking extends SugarRecord implements Serializable {

    @SerializedName("pk")
    private Long mPk;

    @SerializedName("title")
    private String mTitle;

    /**
     * "opened" or "closed".
     */
    @SerializedName("status")
    private String mStatus;

    @SerializedName("organization")
    private Long mOrganization;

    @SerializedName("open_at")
    private Date mOpenAt;

    @SerializedName("close_at")
    private Date mCloseAt;

    @SerializedName("regulation_file")
    private String mRegulationFile;

    @SerializedName("rewards")
    @Ignore
    private List<Reward> mRewards;

    public Date getCloseAt() {
        return mCloseAt;
    }

    public Date getOpenAt() {
        return mOpenAt;
    }

    public Long getOrganization() {
        return mOrganization;
    }

    public Long getPk() {
        return mPk;
    }

    public String getRegulationFile() {
        return mRegulationFile;
    }

    public List<Reward> getRewards() {
        return mRewards;
    }

    public String getStatus() {
        return mStatus;
    }

    public String getTitle() {
        return mTitle;
    }
}
