package activity;

import media.talkative.mobify.base.api.Paginator;
import media.talkative.mobify.models.History;

/**
 * History page events (HistoryDownloader): loading first, then the page or refreshed (the
 * failure), and paused last on every path.
 */
public interface ActivityListener {

    void onActivityLoading(boolean loading);

    void onHistoryPage(Paginator<History> page);

    void onActivityRefreshed();

    void onActivityPaused();
}
