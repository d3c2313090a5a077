package invitations;

import java.util.List;

import media.talkative.mobify.models.AccountInvitation;
import media.talkative.mobify.models.Organization;

/**
 * Invitation events (OrganizationSelector): loading first, then received or changed (the
 * failure), and refreshed last.
 */
public interface ConnectionsView {

    void onInvitesLoading(boolean loading);

    void onInvitesReceived(Organization organization, List<AccountInvitation> invitations);

    void onInvitesChanged();

    void onInvitesRefreshed();
}
