package media.talkative.mobify.views.achievement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import br.com.cni.talkative.R;

import centurion.Server;

import com.google.android.material.tabs.TabLayout;

import java.util.Arrays;

import media.talkative.mobify.base.NetworkState;
import media.talkative.mobify.views.ranking.RankingActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import rankings.RankingsViewModel;
import testing.Ui;
import testing.SignedIn;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp") // tall enough that every row of the lists is laid out
public class AchievementsActivityTest {

    @Rule
    public final SignedIn demo = new SignedIn("demo@talkative.app");

    @Test
    public void listsOpenedAndClosedRankingsAndTakesAReward() throws Exception {
        AchievementsActivity activity = Robolectric.buildActivity(AchievementsActivity.class).setup().get();
        Ui.until(() -> Ui.texts(activity.findViewById(R.id.recyclerViewOpenedRankings), R.id.txt_ranking_title).size() == 2);
        View opened = activity.findViewById(R.id.recyclerViewOpenedRankings);
        assertEquals(Arrays.asList("Ranking 2026", "Desafio Indústria Viva"), Ui.texts(opened, R.id.txt_ranking_title));
        // Each ranking shows its own account's score.
        assertEquals(Arrays.asList("Talkative", "Indústria Viva"), Ui.texts(opened, R.id.txt_organization));
        assertTrue(Ui.texts(opened, R.id.txt_score).containsAll(Arrays.asList("180 pontos", "60 pontos")));

        ((TabLayout) activity.findViewById(R.id.tabLayout)).getTabAt(1).select();
        Ui.until(() -> activity.findViewById(R.id.btn_take_reward) != null);
        assertEquals(Arrays.asList("Ranking 2024"), Ui.texts(activity.findViewById(R.id.recyclerViewClosedRankings), R.id.txt_ranking_title));
        activity.findViewById(R.id.btn_take_reward).performClick();
        Ui.until(() -> demo.contacted(1, "Quero resgatar o prêmio Camiseta oficial do ranking Ranking 2024."));

        activity.findViewById(R.id.btn_rewards).performClick();
        Intent ranking = shadowOf(activity).getNextStartedActivity();
        assertEquals(RankingActivity.class.getName(), ranking.getComponent().getClassName());
        assertEquals(1, ranking.getIntExtra("tab_initial_param", 0));
        RankingActivity rewards = Robolectric.buildActivity(RankingActivity.class, ranking).setup().get();
        Ui.until(() -> Ui.find(rewards.findViewById(R.id.list), "Camiseta oficial") != null);
    }

    @Test
    public void aNetworkErrorFailsTheLoad() throws Exception {
        Server.stop();
        RankingsViewModel viewModel = new RankingsViewModel.ViewModelFactory().create(RankingsViewModel.class);
        viewModel.fetchRankingsAccounts("opened", true);
        Ui.until(() -> viewModel.getNetworkState().getValue() != null
                && viewModel.getNetworkState().getValue().getStatus() == NetworkState.Status.FAILED);
    }
}
