package media.talkative.mobify.models;

import java.util.ArrayList;
import java.util.List;

/**
 * A reward with the accounts that won it, ordered by the reward's first position.
 */
public class RewardAccounts implements Comparable<RewardAccounts> {

    private Reward mReward;

    private List<OtherRankingAccount> mOtherRankingAccounts = new ArrayList<>();

    public List<OtherRankingAccount> getOtherRankingAccounts() {
        return mOtherRankingAccounts;
    }

    public Reward getReward() {
        return mReward;
    }

    public void setReward(Reward reward) {
        mReward = reward;
    }

    /**
     * A reward without a first position comes last.
     */
    @Override
    public int compareTo(RewardAccounts other) {
        Integer first = mReward.getFirstPosition(), otherFirst = other.mReward.getFirstPosition();
        return Integer.compare(first != null ? first : Integer.MAX_VALUE, otherFirst != null ? otherFirst : Integer.MAX_VALUE);
    }
}
