package observers;

/**
 * Start and end of an organization join or leave request (OrganizationRepository).
 */
public interface OrganizationObserver {

    void onOrganizationsReset();

    void onOrganizationsClosed();
}
