/*
 * A badge tied to an account, mapped from JSON and stored as a Sugar row. The organization arrives
 * as an id string, and getOrganizationObj turns it into an Organization on demand.
 */
package media.talkative.mobify.models;

import com.google.gson.annotations.SerializedName;
import com.orm.SugarRecord;

import java.io.Serializable;

import com.orm.dsl.Ignore;

public class Badge extends SugarRecord implements Serializable {

    @SerializedName("organization")
    private String mOrganization;
    public String getOrganization() {
        return mOrganization;
    }
    /**
     * Clearing the cached object makes the next getOrganizationObj look up the new id.
     */
    public void setOrganization(String organization) {
        this.mOrganization = organization;
        this.mOrganizationObj = null;
    }

    @Ignore
    private Organization mOrganizationObj;
    /**
     * Looks up the Organization by Long.valueOf of the stored string, so a non-numeric value
     * throws NumberFormatException. A null id or a missing row gives null, and a null result is
     * looked up again on every call.
     */
    public Organization getOrganizationObj() {
        if (mOrganizationObj == null){
            if(mOrganization != null)
                this.mOrganizationObj = Organization.findById(Organization.class, Long.valueOf(this.mOrganization));
        }
        return mOrganizationObj;
    }

    @SerializedName("created_at")
    private String mCreatedAt;
    public String getCreatedAt() {
        return mCreatedAt;
    }
    public void setCreatedAt(String created_at) {
        this.mCreatedAt = created_at;
    }

    @SerializedName("account")
    private String mAccount;
    public String getAccount() {
        return mAccount;
    }
    public void setAccount(String account) {
        this.mAccount = account;
    }

    @SerializedName("type")
    private BadgeType mBadgeType;
    public BadgeType getBadgeType() {
        return mBadgeType;
    }
    public void setBadgeType(BadgeType badgeType) {
        this.mBadgeType = badgeType;
    }
}
