package views;

/**
 * Reward claim events (RewardContactService): request start, then success (sent) or error
 * (failed), and request finish last.
 */
public interface Lifecycle {

    void onRequestStart();

    void onRequestSuccess();

    void onRequestError();

    void onRequestFinish();
}
