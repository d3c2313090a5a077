/*
 * Pairs an account and an organization, both held as plain strings rather than linked rows, with a
 * points count and a status. It is mapped from JSON by Gson and can be stored as a Sugar row. It
 * has only getters and setters, so no lookup of the related rows happens here.
 */
package media.talkative.mobify.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.orm.SugarRecord;

public class AccountOrganization extends SugarRecord{

    @Expose
    @SerializedName("account")
    private String mAccount;

    @Expose
    @SerializedName("organization")
    private String mOrganization;

    @Expose
    @SerializedName("points")
    private Integer mPoints;

    @Expose
    @SerializedName("status")
    private String mStatus;

    public String getmAccount() {
        return mAccount;
    }

    public String getmOrganization() {
        return mOrganization;
    }

    public Integer getmPoints() {
        return mPoints;
    }

    public String getmStatus() {
        return mStatus;
    }

    public void setmAccount(String account) {
        this.mAccount = account;
    }

    public void setmOrganization(String organization) {
        this.mOrganization = organization;
    }

    public void setmPoints(Integer points) {
        this.mPoints = points;
    }

    public void setmStatus(String status) {
        this.mStatus = status;
    }



}
