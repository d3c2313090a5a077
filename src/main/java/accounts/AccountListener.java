package accounts;

import media.talkative.mobify.models.Account;

/**
 * Account sync events (AccountSyncTask): refreshed when the sync starts, changed when it ends.
 */
public interface AccountListener {

    void onAccountRefreshed();

    void onAccountChanged(Account account, Boolean logout);
}
