package downloads;

import media.talkative.mobify.base.api.Paginator;
import media.talkative.mobify.models.OrganizationDownload;

/**
 * Download page events (OrganizationDownloader): loading first, then the page or changed (the
 * failure), and started last on every path.
 */
public interface DownloadListener {

    void onDownloadsLoading(boolean loading);

    void onDownloadsPage(Paginator<OrganizationDownload> page);

    void onDownloadsChanged();

    void onDownloadsStarted();
}
