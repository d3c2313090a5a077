/*
 * Hosts two tabs of rankings and puts either an OpenedRankingsFragment or a ClosedRankingsFragment
 * into R.id.container, depending on the selected tab. It is also the listener that both fragments
 * call back into. Row actions from the fragments open RankingActivity (with the place and a
 * starting tab) or OrgAchievementsActivity, and reward claims go to RewardContactService. The
 * activity registers with EventDispatcher in onCreate and unregisters in onDestroy. While
 * registered, its Lifecycle callbacks show the loading spinner for request start and finish, and
 * generic messages for error or success.
 */
package media.talkative.mobify.views.achievement;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;

import br.com.cni.talkative.R;

import views.Lifecycle;

import com.google.android.material.tabs.TabLayout;

import events.EventDispatcher;

import media.talkative.mobify.base.BaseToolbarActivity;
import media.talkative.mobify.models.Ranking;
import media.talkative.mobify.models.RankingPlaces;
import media.talkative.mobify.models.Reward;
import media.talkative.mobify.views.ranking.RankingActivity;

import app.account.RewardContactService;

public class AchievementsActivity extends BaseToolbarActivity implements OpenedRankingsFragment.OpenedRankingsListener, ClosedRankingsFragment.ClosedRankingsListener, Lifecycle, TabLayout.OnTabSelectedListener {

    /**
     * These tab positions are used both when adding the tabs and when mapping a selected position
     * back to a fragment, so the two values must stay distinct.
     */
    private static int openTabIndex = 0;
    private static int closedTabIndex = 1;
    private Fragment currentFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initTabs, which looks up R.id.tabLayout inside it.
        setContentView(R.layout.activity_achievements);
        initData();
        initTabs();
        EventDispatcher.getInstance().addViewListener(this);
    }

    @Override
    protected void onDestroy() {
        EventDispatcher.getInstance().removeViewListener(this);
        super.onDestroy();
    }

    private void initTabs() {
        TabLayout tabLayout = findViewById(R.id.tabLayout);
        tabLayout.removeAllTabs();
        TabLayout.Tab openTab = tabLayout.newTab().setText(getString(R.string.rankings_opened));
        TabLayout.Tab closedTab = tabLayout.newTab().setText(getString(R.string.rankings_closed));
        tabLayout.addTab(openTab, openTabIndex);
        tabLayout.addTab(closedTab, closedTabIndex);
        // The listener is attached only after both tabs are added, so the automatic selection of
        // the first added tab does not fire onTabSelected. The explicit selectTab call below shows
        // the first fragment instead.
        tabLayout.addOnTabSelectedListener(this);
        selectTab(tabLayout.getSelectedTabPosition());
    }

    /**
     * Builds a new fragment on every selection, so switching tabs reloads that list rather than
     * reusing the earlier instance. The replace call drops whatever fragment was in the container.
     */
    private void selectTab(int position) {
        if (position == openTabIndex) {
            currentFragment = OpenedRankingsFragment.newInstance();
        } else if (position == closedTabIndex) {
            currentFragment = ClosedRankingsFragment.newInstance();
        }
        getSupportFragmentManager().beginTransaction().replace(R.id.container, this.currentFragment).commit();
    }

    protected void initData() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        setHasTabs(true);
    }

    @Override
    public void showFinalScore(RankingPlaces places) {
        // Opens RankingActivity for the given place. It differs from showRankingRewards only in
        // tab_initial_param, which is 0 here and 1 there.
        Intent rankingIntent = new Intent(this, RankingActivity.class);
        rankingIntent.putExtra("ranking_place_param", places);
        rankingIntent.putExtra("tab_initial_param", 0);
        this.startActivity(rankingIntent);
    }

    @Override
    public void showRankingRewards(RankingPlaces places) {
        Intent rankingIntent = new Intent(this, RankingActivity.class);
        rankingIntent.putExtra("ranking_place_param", places);
        rankingIntent.putExtra("tab_initial_param", 1);
        this.startActivity(rankingIntent);
    }

    @Override
    public void onRewardsClick(RankingPlaces places) {
        showRankingRewards(places);
    }

    @Override
    public void onPartialScoreClick(RankingPlaces places) {
        showFinalScore(places);
    }

    @Override
    public void onBadgesClick(RankingPlaces places) {
        // Passes the place, including its grouped badges, to OrgAchievementsActivity, which reads
        // it back under the same ranking_place_param key.
        Intent orgAchievementsIntent = new Intent(this, OrgAchievementsActivity.class);
        orgAchievementsIntent.putExtra("ranking_place_param", places);
        this.startActivity(orgAchievementsIntent);
    }

    @Override
    public void claimReward(Ranking ranking, Reward reward) {
        RewardContactService.getInstance().sendRewardContact(ranking, reward);
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        selectTab(tab.getPosition());
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    @Override
    public void onRequestStart() {
        showLoadingSpinner();
    }

    @Override
    public void onRequestError() {
        showError(getString(R.string.generic_error));
    }

    @Override
    public void onRequestSuccess() {
        showSuccess(getString(R.string.generic_success));
    }

    @Override
    public void onRequestFinish() {
        hideLoadingSpinner();
    }
}
