package organizations;

import media.talkative.mobify.models.Organization;

import observers.OrganizationObserver;

/**
 * Outcome of a join (updated, or changed when refused) and of a leave (switched, or refreshed when
 * refused), between the observer's reset and closed.
 */
public interface OrganizationListener extends OrganizationObserver {

    void onOrganizationUpdated(Organization organization);

    void onOrganizationChanged();

    void onOrganizationSwitched(Organization organization);

    void onOrganizationsRefreshed();
}
