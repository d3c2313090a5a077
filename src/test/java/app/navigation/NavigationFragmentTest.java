package app.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import br.com.cni.talkative.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import media.talkative.mobify.activities.MainActivity;
import media.talkative.mobify.base.MobifyApplication;
import media.talkative.mobify.views.customPage.CustomPageActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import testing.Ui;
import testing.MainScreen;

/** The drawer of the main screen, each item opening its screen. */
@RunWith(RobolectricTestRunner.class)
public class NavigationFragmentTest {

    @Rule
    public final MainScreen screen = new MainScreen();

    @Test
    public void eachItemOpensItsScreenAndLogoutReturnsToTheEntry() throws Exception {
        MainActivity activity = screen.open(new Intent());
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(((DrawerLayout) activity.findViewById(R.id.drawer_layout)).isDrawerOpen(GravityCompat.START));

        // The header, then the items (the organization's modules and its custom pages), then the footer.
        RecyclerView menu = activity.findViewById(R.id.navigationList);
        List<String> opened = new ArrayList<>();
        Intent page = null;
        for (int position = 1; position < menu.getAdapter().getItemCount() - 1; position++) {
            MainScreen.row(menu, position).findViewById(R.id.itemLayout).performClick();
            Intent started = shadowOf(activity).getNextStartedActivity();
            if (started == null) break;
            opened.add(started.getComponent().getShortClassName().replaceAll(".*\\.", ""));
            if (page == null && started.hasExtra("PAGE_PARAM")) page = started;
        }
        assertEquals(Arrays.asList("OrganizationsActivity", "MyConnectionsActivity", "AchievementsActivity",
                "HistoryActivity", "ForumActivity", "DownloadActivity", "ChatActivity", "FAQActivity",
                "CustomPageActivity", "CustomPageActivity", "ContactUsActivity"), opened);

        // The first custom page (FAQ of organization 1) shows its content.
        CustomPageActivity custom = Robolectric.buildActivity(CustomPageActivity.class, page).setup().get();
        assertEquals("Perguntas frequentes", custom.getTitle().toString());
        assertTrue(shadowOf((WebView) custom.findViewById(R.id.web_view_page)).getLastLoadDataWithBaseURL().data.contains("Como ganho pontos?"));

        // The last item logs out, once the user says yes.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Ui.until(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        assertEquals("LoginRegisterActivity", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()
                .getComponent().getShortClassName().replaceAll(".*\\.", ""));
        assertNull(MobifyApplication.getInstance().getLogin());
    }
}
