package ranking;

/**
 * Told when the stored rankings have been synced.
 */
public interface RankingListener {

    void onRankingChanged();
}
