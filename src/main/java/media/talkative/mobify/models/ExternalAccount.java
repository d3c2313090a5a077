/*
 * Holds one external-account entry for an account: a type, an external id, an authorization
 * string, and created and updated timestamps kept as strings. Every field is @Expose, so Gson
 * reads it from JSON whatever its @Expose setting. It is also stored as a Sugar row.
 */
package media.talkative.mobify.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.orm.SugarRecord;

public class ExternalAccount extends SugarRecord {

    /**
     * Its column, m_account, is what Account.getExternalaccountSet matches against the account's
     * row id. logout deletes every row of this table.
     */
    @SerializedName("account")
    @Expose
    private Long mAccount;

    @SerializedName("authorization")
    @Expose
    private String mAuthorization;

    @SerializedName("created_at")
    @Expose
    private String mCreatedAt;

    @SerializedName("external_id")
    @Expose
    private String mExternalId;

    @SerializedName("type")
    @Expose
    private String mType;

    @SerializedName("updated_at")
    @Expose
    private String mUpdatedAt;



    public Long getAccount() {
        return mAccount;
    }

    public String getAuthorization() {
        return mAuthorization;
    }

    public String getCreatedAt() {
        return mCreatedAt;
    }

    public String getExternalId() {
        return mExternalId;
    }

    public String getType() {
        return mType;
    }

    public String getUpdatedAt() {
        return mUpdatedAt;
    }


    public void setAccount(Long account) {
        mAccount = account;
    }

    public void setAuthorization(String authorization) {
        mAuthorization = authorization;
    }

    public void setCreatedAt(String createdAt) {
        mCreatedAt = createdAt;
    }

    public void setExternalId(String externalId) {
        mExternalId = externalId;
    }

    public void setType(String type) {
        mType = type;
    }

    public void setUpdatedAt(String updatedAt) {
        mUpdatedAt = updatedAt;
    }


}
