package media.talkative.mobify.models;

import com.google.gson.annotations.SerializedName;
import com.orm.SugarRecord;
import com.orm.dsl.Ignore;

import java.io.Serializable;
import java.util.List;

/**
 * The logged-in account's place in a ranking, stored by Sugar under its server pk; m_ranking holds
 * the ranking's id.
 */
public class RankingAccount extends SugarRecord implements Serializable {

    @SerializedName("pk")
    private Long mPk;

    @SerializedName("ranking")
    private Ranking mRanking;

    @SerializedName("reward")
    private Reward mReward;

    @SerializedName("points")
    private Long mPoints;

    @SerializedName("position")
    private Integer mPosition;

    @SerializedName("rescued")
    private Boolean mRescued;

    @SerializedName("badges")
    @Ignore
    private List<Badge> mBadges;

    @SerializedName("accounts")
    @Ignore
    private List<OtherRankingAccount> mAccounts;

    /**
     * A row read from the database has no accounts: they are loaded lazily from the
     * OtherRankingAccount rows of the same ranking, and cached.
     */
    public List<OtherRankingAccount> getAccounts() {
        if (mAccounts == null && mRanking != null)
            mAccounts = SugarRecord.find(OtherRankingAccount.class, "m_ranking = ?", String.valueOf(mRanking.getId()));
        return mAccounts;
    }

    public List<Badge> getBadges() {
        return mBadges;
    }

    public Long getPk() {
        return mPk;
    }

    public Long getPoints() {
        return mPoints;
    }

    public Integer getPosition() {
        return mPosition;
    }

    public Ranking getRanking() {
        return mRanking;
    }

    public Boolean getRescued() {
        return mRescued;
    }

    public Reward getReward() {
        return mReward;
    }
}
