package media.talkative.mobify.base;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.com.cni.talkative.R;

import media.talkative.mobify.activities.MainActivity;
import media.talkative.mobify.views.account.MyAccountActivity;
import media.talkative.mobify.views.ranking.RankingActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testing.MainScreen;

/** The main screen's ranking strip and account button. */
@RunWith(RobolectricTestRunner.class)
public class BaseNavigationCollapsingActivityTest {

    @Rule
    public final MainScreen screen = new MainScreen();

    @Test
    public void theStripListsTheAccountsRankingsAndOpensOne() throws Exception {
        MainActivity activity = screen.open(new Intent());
        RecyclerView strip = activity.findViewById(R.id.recycler);
        // The header, then the account's place in each organization's opened ranking.
        assertEquals(3, strip.getAdapter().getItemCount());
        View place = MainScreen.row(strip, 2);
        assertEquals("180 pts", ((TextView) place.findViewById(R.id.rankingPoints)).getText().toString());

        place.performClick();
        Intent ranking = shadowOf(activity).getNextStartedActivity();
        assertEquals(RankingActivity.class.getName(), ranking.getComponent().getClassName());
        assertEquals(1L, ranking.getLongExtra("ranking_id", 0));

        activity.findViewById(R.id.actionButton).performClick();
        assertEquals(MyAccountActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
