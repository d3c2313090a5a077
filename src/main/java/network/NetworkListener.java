package network;

/**
 * Outcome of the organization pages sync (OrganizationPageDownloader).
 */
public interface NetworkListener {

    void onNetworkSuccess();

    void onNetworkError();
}
