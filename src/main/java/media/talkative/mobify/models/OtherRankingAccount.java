package media.talkative.mobify.models;

import com.google.gson.annotations.SerializedName;
import com.orm.SugarRecord;

import java.io.Serializable;

/**
 * Another account's place in a ranking, stored by Sugar under its server pk; m_ranking holds the
 * ranking's pk.
 */
public class OtherRankingAccount extends SugarRecord implements Serializable {

    @SerializedName("pk")
    private Long mPk;

    @SerializedName("ranking")
    private Long mRanking;

    /**
     * The account's id, as text.
     */
    @SerializedName("account")
    private String mAccount;

    @SerializedName("name")
    private String mName;

    @SerializedName("avatar_128x0")
    private String mAvatar128X0;

    @SerializedName("points")
    private Long mPoints;

    @SerializedName("position")
    private Integer mPosition;

    @SerializedName("rescued")
    private Boolean mRescued;

    @SerializedName("reward")
    private Reward mReward;

    public String getAccount() {
        return mAccount;
    }

    public String getAvatar128X0() {
        return mAvatar128X0;
    }

    public String getName() {
        return mName;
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

    public Boolean getRescued() {
        return mRescued;
    }

    public Reward getReward() {
        return mReward;
    }
}
