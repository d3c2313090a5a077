package media.talkative.mobify.models;

import com.google.gson.annotations.SerializedName;

/**
 * An account that joined through an invitation: who joined, who invited, and how it performs.
 */
public class AccountInvitation {

    @SerializedName("account")
    private AccountComment.Owner mAccount;

    @SerializedName("parent")
    private AccountComment.Owner mParent;

    @SerializedName("points")
    private Integer mPoints;

    @SerializedName("performance_percent")
    private Integer mPerformancePercent;

    public AccountComment.Owner getAccount() {
        return mAccount;
    }

    public AccountComment.Owner getParent() {
        return mParent;
    }

    public Integer getPerformancePercent() {
        return mPerformancePercent;
    }

    public Integer getPoints() {
        return mPoints;
    }
}
