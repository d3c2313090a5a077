/*
 * Pairs the API token with its Account, filled from JSON or from a Sugar row.
 * MobifyApplication.getLogin returns a Login only when the token, the account and the account's
 * profile are all present.
 */
package media.talkative.mobify.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.orm.SugarRecord;

public class Login extends SugarRecord {

    @SerializedName("token")
    @Expose
    private String mToken;

    @SerializedName("account")
    @Expose
    private Account mAccount;

    public Account getAccount() {
        return mAccount;
    }

    public String getToken() {
        return mToken;
    }

    public void setAccount(Account account) {
        this.mAccount = account;
    }

    public void setToken(String token) {
        this.mToken = token;
    }
}
