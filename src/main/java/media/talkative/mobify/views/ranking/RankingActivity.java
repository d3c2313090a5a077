/*
 * Shows a ranking screen with a score tab and, when the app's hasRewards flag is set, a rewards
 * tab, both fed from one RankingPlaces object. The data either arrives ready-made as a serialized
 * intent extra or, when the screen is opened from a notification, comes from LoadRankingTask. That
 * task syncs rankings through RankingRepository, reads them back from the SugarRecord database and
 * groups the organization's badges. Only once rankingPlaces is set do showContent and initTabs
 * swap the placeholder for the content and build the tabs. The activity then listens to both
 * fragments, turning their callbacks into spinners, messages, regulation views and reward contact
 * requests.
 */
package media.talkative.mobify.views.ranking;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import br.com.cni.talkative.R;

import com.google.android.material.tabs.TabLayout;
import com.orm.SugarRecord;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.account.PushSettingsManager;
import app.account.RankingRepository;
import app.account.RewardContactService;
import views.Lifecycle;
import dialog.RegulationNoFileDialog;
import media.talkative.mobify.base.BaseRankingCollapsingActivity;
import media.talkative.mobify.base.MobifyApplication;
import media.talkative.mobify.models.Badge;
import media.talkative.mobify.models.Organization;
import media.talkative.mobify.models.Ranking;
import media.talkative.mobify.models.RankingAccount;
import media.talkative.mobify.models.RankingPlaces;
import media.talkative.mobify.models.Reward;

import events.EventDispatcher;

public class RankingActivity extends BaseRankingCollapsingActivity implements RankingScoreFragment.RankingScoreListener,
        RankingRewardsFragment.ClosedRankingsListener, Lifecycle, TabLayout.OnTabSelectedListener {

    /**
     * Fragment last created for a tab; showTabFragment leaves it unchanged for any position other
     * than 0 or 1.
     */
    private Fragment currentFragment;
    private RankingPlaces rankingPlaces;
    /**
     * Kept only so onDestroy can cancel a notification-driven load that is still running.
     */
    private LoadRankingTask loadTask;

    /**
     * Does nothing while finishing or before rankingPlaces is known, so a load that returned null
     * leaves the placeholder on screen. Otherwise it builds the tabs, shows the selected tab's
     * fragment and hands the ranking, organization and badges to the base class.
     */
    private void initTabs(int selectedTab) {
        if (isFinishing() || rankingPlaces == null) {
            return;
        }

        setupTabLayout(selectedTab);
        // The first tab added to an empty TabLayout is selected before this activity is registered
        // as listener, so selecting it again is only a reselect, which is ignored; the fragment is
        // therefore shown here directly.
        showTabFragment(((TabLayout) findViewById(R.id.tabs)).getSelectedTabPosition());
        setHasTabs(true);
        loadRankingData(rankingPlaces, rankingPlaces.getOrganization(), rankingPlaces.getBadges());
    }

    /**
     * Reveals the content and hides the no-data placeholder, but only when there is ranking data
     * to show.
     */
    private void showContent() {
        if (rankingPlaces == null) {
            return;
        }
        findViewById(R.id.content).setVisibility(View.VISIBLE);
        findViewById(R.id.placeholder).setVisibility(View.GONE);
    }

    private void setupTabLayout(int selectedTab) {
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        // Clearing first keeps repeated calls from stacking duplicate tabs.
        tabLayout.removeAllTabs();
        TabLayout.Tab tabOne = tabLayout.newTab().setText(getString(R.string.ranking_score));
        TabLayout.Tab tabTwo = tabLayout.newTab().setText(getString(R.string.ranking_rewards));
        tabLayout.addTab(tabOne, 0);
        // With this flag false only the score tab exists, so position 1 is never offered.
        boolean hasRewards = MobifyApplication.getInstance().getResources().getBoolean(R.bool.hasRewards);
        if (hasRewards) {
            tabLayout.addTab(tabTwo, 1);
        }
        tabLayout.addOnTabSelectedListener(this);

        // An initial tab other than 0 without a rewards tab falls back to the score tab, e.g.
        // tab_initial_param 1 with hasRewards false selects tab 0.
        if (selectedTab != 0 && hasRewards) {
            tabTwo.select();
        } else {
            tabOne.select();
        }
    }

    private void showTabFragment(int position) {
        if (position == 0) {
            currentFragment = RankingScoreFragment.newInstance(rankingPlaces);
        } else if (position == 1) {
            currentFragment = RankingRewardsFragment.newInstance(rankingPlaces);
        }

        // RankingRewardsFragment.newInstance returns null when rankingPlaces has no ranking or no
        // ranking account, so showing the rewards tab for such data ends the screen with a generic
        // error.
        if (currentFragment == null) {
            showError(getString(R.string.generic_error));
            finish();
            return;
        }

        // replace keeps only one tab fragment in the container at a time.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, currentFragment).commit();
    }

    @Override
    public void onRegulationClick(Ranking ranking) {
        // A ranking with no regulation file gets a dialog; otherwise the file's URI is handed to
        // whatever app handles ACTION_VIEW.
        String regulationFile = ranking.getRegulationFile();
        if (regulationFile == null || regulationFile.isEmpty()) {
            RegulationNoFileDialog.newInstance(ranking).show(getSupportFragmentManager(), "dialog");
        } else {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(regulationFile));
            startActivity(intent);
        }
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
    public void onRequestFinish() {
        hideLoadingSpinner();
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTakeReward(Ranking ranking, Reward reward) {
        // Take-reward clicks from the rewards list go straight to the contact service with the
        // clicked ranking and reward.
        RewardContactService.getInstance().sendRewardContact(ranking, reward);
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        int position = tab.getPosition();
        showTabFragment(position);
    }

    @Override
    public void onRewardsLoaded() {
        hideLoadingSpinner();
    }

    @Override
    public void onRewardsLoading() {
        showLoadingSpinner();
    }

    @Override
    public void onRequestSuccess() {
        showSuccess(getString(R.string.generic_success));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ranking);

        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        TextView placeholderText = (TextView) findViewById(R.id.txt_placeholder_title);
        TextView placeholderDesc = (TextView) findViewById(R.id.txt_placeholder_description);
        placeholderText.setText(R.string.no_data_title);
        placeholderDesc.setText(R.string.no_data_description);

        Bundle extras = getIntent().getExtras();
        boolean hasBundle = extras != null;
        // A notification only supplies ids, so the ranking data has to be synced and loaded in the
        // background before the tabs can be built.
        if (hasBundle && extras.getBoolean("from_notification", false)) {
            // A missing ranking_id reads as 0.
            long rankingId = extras.getLong("ranking_id", 0);

            // The notification is acknowledged before the load starts, so it happens even if the
            // load fails; the ranking strip opens this screen without one.
            if (extras.containsKey("notification_id")) {
                PushSettingsManager.getInstance().ackNotification(extras.getLong("notification_id"));
            }

            loadTask = new LoadRankingTask(rankingId);
            loadTask.execute();
        } else {
            // Other callers pass the full RankingPlaces, so content and tabs are set up at once.
            rankingPlaces = (RankingPlaces) getIntent().getSerializableExtra("ranking_place_param");
            showContent();
            int selectedTab = getIntent().getIntExtra("tab_initial_param", 0);
            initTabs(selectedTab);
        }

        // Registered for the activity's lifetime; onDestroy removes it.
        EventDispatcher.getInstance().addViewListener(this);
    }

    @Override
    protected void onDestroy() {
        EventDispatcher.getInstance().removeViewListener(this);

        if (loadTask != null) {
            // After a cancel, AsyncTask calls onCancelled instead of onPostExecute, so no views
            // are touched after destruction.
            loadTask.cancel(true);
        }

        super.onDestroy();
    }

    /**
     * Builds a RankingPlaces for one ranking id. It returns null when the organization is missing
     * or any step in the try throws, and returns one without account, organization or badges when
     * the user has no account row for the ranking.
     */
    class LoadRankingTask extends AsyncTask<Void, Void, RankingPlaces> {

        private Long rankingId;

        public LoadRankingTask(Long rankingId) {
            this.rankingId = rankingId;
        }

        @Override
        protected RankingPlaces doInBackground(Void... voids) {
            // Both syncs run before the database reads below, so those reads see the synced rows.
            RankingRepository.getInstance().syncRankings();
            RankingRepository.getInstance().syncRanking(rankingId);

            // If no row exists, ranking is null and the getId call below throws inside the try, so
            // the task returns null.
            Ranking ranking = SugarRecord.findById(Ranking.class, rankingId);

            try {
                HashMap<String, List<Badge>> badges = new HashMap<>();

                RankingPlaces rankingPlaces = new RankingPlaces();
                rankingPlaces.setRanking(ranking);

                List<RankingAccount> list = SugarRecord.find(RankingAccount.class,
                        "m_ranking = ?", String.valueOf(ranking.getId()));

                // The user has no account in this ranking: only the ranking is set.
                if (list.isEmpty()) {
                    return rankingPlaces;
                }

                RankingAccount rankingAccount = list.get(0);
                rankingPlaces.setRankingAccount(rankingAccount);

                Organization organization = SugarRecord.findById(Organization.class, ranking.getOrganization());
                if (organization == null) {
                    return null;
                }

                List<Badge> orgBadges = SugarRecord.find(Badge.class,
                        "m_organization = ?", String.valueOf(organization.getId()));

                for (Badge badge : orgBadges) {
                    if (badge.getBadgeType() == null || badge.getBadgeType().getBadge() == null) {
                        continue;
                    }

                    String[] parts = badge.getBadgeType().getBadge().split("-");

                    // A badge name made only of dashes, such as "--", splits into zero parts and
                    // is skipped.
                    if (parts.length <= 0) {
                        continue;
                    }

                    // group by the second part when the badge name has more than two parts, else by the first
                    int i = 0;
                    if (parts.length > 2) {
                        i = 1;
                    }

                    // For example "a-b-c" is grouped under "b", while "a-b" and "a" are grouped
                    // under "a".
                    String key = parts[i];

                    List<Badge> keyBadges = badges.get(key);

                    if (keyBadges == null) {
                        keyBadges = new ArrayList<>();
                        badges.put(key, keyBadges);
                    }

                    keyBadges.add(badge);
                }
                rankingPlaces.setOrganization(organization);
                // Both the flat list and the grouped map are kept on the result.
                rankingPlaces.setBadges(orgBadges);
                rankingPlaces.setBadgesMap(badges);

                return rankingPlaces;
            } catch (Exception ex) {
                return null;
            }
        }

        @Override
        protected void onPreExecute() {
            // Skips the spinner when the activity is already closing.
            if (isFinishing()) {
                return;
            }
            showLoadingSpinner();
        }

        @Override
        protected void onPostExecute(RankingPlaces result) {
            if (isFinishing()) {
                return;
            }
            hideLoadingSpinner();
            // A null result still reaches showContent and initTabs, both of which return early and
            // leave the placeholder shown.
            rankingPlaces = result;
            showContent();
            initTabs(getIntent().getIntExtra("tab_initial_param", 0));
        }
    }
}
