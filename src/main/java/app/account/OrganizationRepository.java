/*
 * Keeps the signed-in account's organizations in sync with the server and reports changes through
 * EventDispatcher. Each method reads the current Login from MobifyApplication and does nothing
 * with the network when it is null, using its token for the request. getOrganizations blocks and
 * returns a list, while the other three run asynchronously and answer through events or an
 * OrganizationCallback. Local storage is changed only in callbacks: organizations are saved or
 * deleted there. Builds with the hasRestrictOrganization flag set accept and store only the
 * organization whose id matches restrictedOrganizationId.
 */
package app.account;

import br.com.cni.talkative.R;

import java.util.ArrayList;
import java.util.List;

import events.EventDispatcher;

import media.talkative.mobify.base.MobifyApplication;
import media.talkative.mobify.base.api.APICallbackImpl;
import media.talkative.mobify.base.api.Executor;
import media.talkative.mobify.models.AccountOrganization;
import media.talkative.mobify.models.Login;
import media.talkative.mobify.models.Organization;

import retrofit2.Call;

public class OrganizationRepository {

    /**
     * Single shared instance, created on first use by getInstance.
     */
    private static OrganizationRepository mInstance;

    private OrganizationRepository() {
    }

    /**
     * Synchronized so two threads asking at once cannot each create an instance.
     */
    public static synchronized OrganizationRepository getInstance() {
        if (mInstance == null) {
            mInstance = new OrganizationRepository();
        }
        return mInstance;
    }

    /**
     * Returns a new list on every call; it stays empty when nobody is logged in or the request
     * fails, so callers cannot tell an error from an account with no organizations.
     */
    public List<Organization> getOrganizations() {

        final List<Organization> list = new ArrayList<Organization>();

        Login login = MobifyApplication.getInstance().getLogin();
        if(login != null) {
            Call<List<Organization>> cs = MobifyApplication.getInstance().getCenturionInterface().getAccountOrganizations(login.getToken());
            // The list is filled from onSuccess, so it holds the server's entries only if execSync
            // runs the callback before it returns.
            new Executor<List<Organization>>().execSync(cs, new APICallbackImpl<List<Organization>>() {
                @Override
                public void onSuccess(List<Organization> entries) {
                    list.addAll(entries);
                }

                @Override
                public void onError(String error) {
                }
            });
        }
        return list;
    }

    /**
     * Asks the server for the account's link to this organization and updates the given object in
     * place; listeners see Reset at the start and always Closed at the end.
     */
    public void activateOrganization(final Organization organization) {
        // Sent before the login check, so Reset is dispatched even when no request follows and
        // Closed then never arrives.
        EventDispatcher.getInstance().notifyOrganizationsReset();
        Login login = MobifyApplication.getInstance().getLogin();
        if(login != null) {
            Call<AccountOrganization> cs = MobifyApplication.getInstance().getCenturionInterface().getOrganizationAccounts(login.getToken(), String.valueOf(organization.getId()));
            new Executor<AccountOrganization>().execAsync(cs, new APICallbackImpl<AccountOrganization>() {
                @Override
                public void onSuccess(AccountOrganization entry) {

                  // Read on each response, so a build's restriction applies to every activation;
                  // with the flag off the id is not consulted.
                  boolean restrictout = MobifyApplication.getInstance().getResources().getBoolean(R.bool.hasRestrictOrganization);
                  int restrictid = MobifyApplication.getInstance().getResources().getInteger(R.integer.restrictedOrganizationId);

                  // With a restricted build only the configured organization is accepted
                  if(!restrictout || (restrictout && (restrictid == organization.getId()))){
                    organization.setStatus(entry.getmStatus());
                    // The status is copied onto the object in every accepted case, but only an
                    // "active" status is written to storage.
                    if("active".equals(entry.getmStatus())) {
                        organization.save();
                    }
                    EventDispatcher.getInstance().notifyOrganizationUpdated(organization);
                  } else {
                    // A rejected organization, such as id 8 when the restricted id is 5, is
                    // reported as Changed instead of Updated and nothing is saved.
                    EventDispatcher.getInstance().notifyOrganizationChanged();
                  }
                  EventDispatcher.getInstance().notifyOrganizationsClosed();
                }

                @Override
                public void onError(String error) {
                    EventDispatcher.getInstance().notifyOrganizationChanged();
                    EventDispatcher.getInstance().notifyOrganizationsClosed();
                }
            });
        }
    }

    /**
     * Removes the account's link to the organization on the server; Stopped is sent first and
     * Detached last on both outcomes.
     */
    public void deactivateOrganization(final Organization organization) {
        EventDispatcher.getInstance().notifyOrganizationsStopped();
        Login login = MobifyApplication.getInstance().getLogin();
        if(login != null) {
            Call<AccountOrganization> cs = MobifyApplication.getInstance().getCenturionInterface().deleteOrganizationAccounts(login.getToken(), String.valueOf(organization.getId()));
            new Executor<AccountOrganization>().execAsync(cs, new APICallbackImpl<AccountOrganization>() {
                @Override
                public void onSuccess(AccountOrganization entry) {
                    // The stored row is deleted before the status changes, so "inactive" lives
                    // only on the in-memory object handed to listeners.
                    organization.delete();
                    organization.setStatus("inactive");
                    EventDispatcher.getInstance().notifyOrganizationSwitched(organization);
                    EventDispatcher.getInstance().notifyOrganizationsDetached();
                }

                @Override
                public void onError(String error) {
                    // On failure local storage is untouched and listeners get Refreshed instead of
                    // Switched.
                    EventDispatcher.getInstance().notifyOrganizationsRefreshed();
                    EventDispatcher.getInstance().notifyOrganizationsDetached();
                }
            });
        }
    }

    /**
     * Saves every active organization from the server, with its settings, and then calls the
     * callback once.
     */
    public void refreshOrganizations(final OrganizationCallback callback) {
        Login login = MobifyApplication.getInstance().getLogin();
        if(login != null) {
            Call<List<Organization>> cs = MobifyApplication.getInstance().getCenturionInterface().getAccountOrganizations(login.getToken());
            new Executor<List<Organization>>().execAsync(cs, new APICallbackImpl<List<Organization>>() {
                @Override
                public void onSuccess(List<Organization> entries) {

                  boolean restrictout = MobifyApplication.getInstance().getResources().getBoolean(R.bool.hasRestrictOrganization);
                  int restrictid = MobifyApplication.getInstance().getResources().getInteger(R.integer.restrictedOrganizationId);

                  for(Organization entry : entries) {
                    // Entries with any other status are skipped and not saved.
                    if("active".equals(entry.getStatus())) {
                      if(!restrictout) {
                        // The settings are saved before the organization that holds them.
                        entry.getOrganizationSettings().save();
                        entry.save();
                      } else {
                        // With restricted id 5 and entries 5 and 8 both active, only 5 is saved
                        // and the loop stops at the break.
                        if(entry.getId() == restrictid){
                          entry.getOrganizationSettings().save();
                          entry.save();
                          break;
                        }
                      }
                    }
                  }
                  // onComplete is called on success, on error and when there is no login, so a
                  // caller waiting on it is always released.
                  callback.onComplete();
                }

                @Override
                public void onError(String error) {
                    callback.onComplete();
                }
            });
        } else {
            callback.onComplete();
        }
    }

    public interface OrganizationCallback {
        void onComplete();
    }

}
