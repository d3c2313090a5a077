package history;

/**
 * Push settings save events (PushSettingsManager without a callback): loaded when it starts, reset
 * on success, changed on failure, refreshed last.
 */
public interface HistoryListener {

    void onHistoryLoaded();

    void onHistoryReset();

    void onHistoryChanged();

    void onHistoryRefreshed();
}
