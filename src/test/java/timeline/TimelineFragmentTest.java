package timeline;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.content.Intent;
import android.view.MenuItem;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import br.com.cni.talkative.R;

import com.orm.SugarRecord;

import java.util.List;

import app.timeline.TimelineAdapter;
import media.talkative.mobify.activities.MainActivity;
import media.talkative.mobify.models.DelayedTask;
import media.talkative.mobify.models.Organization;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import testing.Ui;
import testing.MainScreen;

/** The timeline of the main screen, as the user sees it after signing in. */
@RunWith(RobolectricTestRunner.class)
public class TimelineFragmentTest {

    @Rule
    public final MainScreen screen = new MainScreen();

    private static int countShown(List<Dialog> dialogs, int viewId) {
        int count = 0;
        for (Dialog dialog : dialogs) {
            if (dialog.findViewById(viewId) != null) count++;
        }
        return count;
    }

    @Test
    public void listsTheFeedPagesOnScrollAndFiltersByTag() throws Exception {
        MainActivity activity = screen.open(new Intent());
        RecyclerView list = MainScreen.timeline(activity);
        TimelineAdapter adapter = (TimelineAdapter) list.getAdapter();
        // The server's first page of ten (tasks, posts and rumors) and the loading row.
        assertEquals(11, adapter.getItemCount());
        assertEquals(64, adapter.getItemViewType(0));
        assertEquals(16, adapter.getItemViewType(1) & 16);
        assertEquals(32, adapter.getItemViewType(3));

        list.scrollBy(0, 100 * list.getHeight());
        Ui.until(() -> adapter.getItemCount() == 21);
        assertEquals(21, adapter.getItemCount());

        MenuItem search = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.search);
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery("tema", true);
        Ui.until(() -> list.getAdapter() != adapter);
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void showsTheDailyBonusAndTheFirstTutorialOnce() throws Exception {
        screen.open(new Intent());
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        assertEquals(1, countShown(shown, R.id.bonusPointsText));
        assertEquals(1, countShown(shown, R.id.txt_tutorial_title));
        for (Dialog dialog : shown) {
            if (dialog.findViewById(R.id.btn_tutorial_skip) != null) dialog.findViewById(R.id.btn_tutorial_skip).performClick();
        }
        int before = ShadowDialog.getShownDialogs().size();
        screen.reopen(new Intent());
        List<Dialog> again = ShadowDialog.getShownDialogs().subList(before, ShadowDialog.getShownDialogs().size());
        assertEquals(0, countShown(again, R.id.bonusPointsText));
        assertEquals(0, countShown(again, R.id.txt_tutorial_title));
    }

    @Test
    public void consumesTheOnboardingInvitationAndHidesDelayedTasks() throws Exception {
        DelayedTask delayed = new DelayedTask();
        delayed.setTaskId(20L);
        delayed.save();
        // The invitation of bruno@talkative.app to Conselho Jovem (organization 3).
        MainActivity activity = screen.open(new Intent().putExtra("UUID_PARAM", "6f1c2a90-0a1b-4c2d-9e3f-000000000004"));

        assertEquals(1, SugarRecord.count(Organization.class, "id=? and m_status=?", new String[]{"3", "active"}));
        RecyclerView list = MainScreen.timeline(activity);
        // The first page less the delayed task (20), and the loading row; the new organization's task comes first.
        assertEquals(10, list.getAdapter().getItemCount());
        assertEquals("Pauta da próxima reunião", MainScreen.taskTitle(list, 1));
        assertEquals("Leia o relatório de sustentabilidade", MainScreen.taskTitle(list, 2));
    }
}
