package media.talkative.mobify.models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * One ranking of an organization as the screens show it: the ranking, the logged-in account's
 * place, the other places and the badges. Ordered by the ranking's close date, soonest first.
 */
public class RankingPlaces implements Serializable, Comparable<RankingPlaces> {

    private Organization mOrganization;

    private Ranking mRanking;

    private RankingAccount mRankingAccount;

    private List<OtherRankingAccount> mPlaces = new ArrayList<>();

    private List<Badge> mBadges;

    private Map<String, List<Badge>> mBadgesMap;

    public List<Badge> getBadges() {
        return mBadges;
    }

    public Map<String, List<Badge>> getBadgesMap() {
        return mBadgesMap;
    }

    public Organization getOrganization() {
        return mOrganization;
    }

    public List<OtherRankingAccount> getPlaces() {
        return mPlaces;
    }

    public Ranking getRanking() {
        return mRanking;
    }

    public RankingAccount getRankingAccount() {
        return mRankingAccount;
    }

    public void setBadges(List<Badge> badges) {
        mBadges = badges;
    }

    public void setBadgesMap(Map<String, List<Badge>> badgesMap) {
        mBadgesMap = badgesMap;
    }

    public void setOrganization(Organization organization) {
        mOrganization = organization;
    }

    public void setPlaces(List<OtherRankingAccount> places) {
        mPlaces = places;
    }

    public void setRanking(Ranking ranking) {
        mRanking = ranking;
    }

    public void setRankingAccount(RankingAccount rankingAccount) {
        mRankingAccount = rankingAccount;
    }

    /**
     * A ranking without a close date comes last.
     */
    @Override
    public int compareTo(RankingPlaces other) {
        Date close = mRanking.getCloseAt(), otherClose = other.mRanking.getCloseAt();
        return Long.compare(close != null ? close.getTime() : Long.MAX_VALUE, otherClose != null ? otherClose.getTime() : Long.MAX_VALUE);
    }
}
