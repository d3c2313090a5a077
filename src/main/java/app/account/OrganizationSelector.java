/*
 * Opens one organization for the signed-in user and loads that user's invitations to it. A first
 * request fetches the organization by id; only when exactly one comes back is it saved and a
 * second, nested request made for invitations. Every path that reaches the network ends with
 * notifyInvitesRefreshed, preceded by InvitesReceived on full success or InvitesChanged on any
 * failure.
 */
package app.account;

import java.util.List;

import events.EventDispatcher;

import media.talkative.mobify.base.MobifyApplication;
import media.talkative.mobify.base.api.APICallbackImpl;
import media.talkative.mobify.base.api.Executor;
import media.talkative.mobify.models.AccountInvitation;
import media.talkative.mobify.models.Login;
import media.talkative.mobify.models.Organization;

import retrofit2.Call;

/**
 * Stateless singleton; each call starts its own requests.
 */
public class OrganizationSelector {

    private static OrganizationSelector mInstance;

    private OrganizationSelector() {
    }

    /**
     * Synchronized lazy creation so all callers share one instance.
     */
    public static synchronized OrganizationSelector getInstance() {
        if (mInstance == null) {
            mInstance = new OrganizationSelector();
        }
        return mInstance;
    }

    /**
     * createLobby is only passed on in the loading event. With no login only that loading event is
     * sent, with no Refreshed after it.
     */
    public void selectOrganization(Organization organization, boolean createLobby) {
        EventDispatcher.getInstance().notifyInvitesLoading(createLobby);
        Login login = MobifyApplication.getInstance().getLogin();
        if (login != null) {
            Call<List<Organization>> cs = MobifyApplication.getInstance().getCenturionInterface().getOrganizationsById(login.getToken(), String.valueOf(organization.getId()));
            new Executor<List<Organization>>().execAsync(cs, new APICallbackImpl<List<Organization>>() {
                @Override
                public void onSuccess(List<Organization> list) {
                    // An empty list, or a list of two or more organizations, counts as a failure
                    // and takes the else branch.
                    if (list.size() == 1) {
                        // The fetched copy is stored, replacing nothing but what its own save
                        // targets, before invitations are asked for.
                        list.get(0).save();
                        // The invitation request uses the id returned by the server, not the id of
                        // the organization passed in.
                        Call<List<AccountInvitation>> cs = MobifyApplication.getInstance().getCenturionInterface().getAccountInvitations(login.getToken(), String.valueOf(list.get(0).getId()));
                        new Executor<List<AccountInvitation>>().execAsync(cs, new APICallbackImpl<List<AccountInvitation>>() {
                            @Override
                            public void onSuccess(List<AccountInvitation> invites) {
                                EventDispatcher.getInstance().notifyInvitesReceived(list.get(0), invites);
                                EventDispatcher.getInstance().notifyInvitesRefreshed();
                            }

                            @Override
                            public void onError(String error) {
                                EventDispatcher.getInstance().notifyInvitesChanged();
                                EventDispatcher.getInstance().notifyInvitesRefreshed();
                            }
                        });
                    } else {
                        EventDispatcher.getInstance().notifyInvitesChanged();
                        EventDispatcher.getInstance().notifyInvitesRefreshed();
                    }
                }

                @Override
                public void onError(String error) {
                    EventDispatcher.getInstance().notifyInvitesChanged();
                    EventDispatcher.getInstance().notifyInvitesRefreshed();
                }
            });
        }
    }

}
