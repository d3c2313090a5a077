package views;

/**
 * Reward claim events (RewardContactService): request start, then destroyed (sent) or stopped
 * (failed), and request finish last.
 */
public interface Lifecycle {

    void onRequestStart();

    void onDestroy2();

    void onStop2();

    void onRequestFinish();
}
