package media.talkative.mobify.views.myConnections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import br.com.cni.talkative.R;

import com.orm.SugarRecord;

import java.util.Arrays;

import media.talkative.mobify.models.Organization;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import testing.Ui;
import testing.SignedIn;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp") // tall enough that every row of the lists is laid out
public class MyConnectionsActivityTest {

    @Rule
    public final SignedIn demo = new SignedIn("demo@talkative.app");

    @Test
    public void switchesOrganizationSortsConnectionsAndCopiesTheInvitation() throws Exception {
        MyConnectionsActivity activity = Robolectric.buildActivity(MyConnectionsActivity.class).setup().get();
        View picker = activity.findViewById(R.id.organizationsRecyclerView);
        activity.findViewById(R.id.changeOrganizationButton).performClick();
        Ui.until(() -> Ui.find(picker, "Talkative") != null);
        ((View) Ui.find(picker, "Talkative").getParent()).performClick();
        Ui.until(() -> Ui.texts(activity.findViewById(R.id.connectionsList), R.id.nameText).size() == 2);
        assertEquals(Arrays.asList("Bruno Lima", "Carla Mendes"), Ui.texts(activity.findViewById(R.id.connectionsList), R.id.nameText));
        assertEquals("2", Ui.texts(activity.getWindow().getDecorView(), R.id.connectionsTotalText).get(0));

        activity.findViewById(R.id.sortByButton).performClick();
        ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        choices.performItemClick(null, 3, 3);
        Ui.until(() -> Ui.texts(activity.findViewById(R.id.connectionsList), R.id.nameText).get(0).equals("Carla Mendes"));
        assertEquals(1L, activity.getSharedPreferences("LoginPersistence", 0).getLong("CONNECTIONS_ORG_SELECTED", 0));

        activity.findViewById(R.id.changeOrganizationButton).performClick();
        ((View) Ui.find(picker, "Indústria Viva").getParent()).performClick();
        Ui.until(() -> activity.findViewById(R.id.invitationUrlText) != null);
        activity.findViewById(R.id.invitationUrlText).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getUri().toString().endsWith("uuid=6f1c2a90-0a1b-4c2d-9e3f-000000000002"));
        assertEquals(activity.getString(R.string.invite_link_copy), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutAnActiveOrganizationTheScreenCloses() {
        SugarRecord.deleteAll(Organization.class);
        assertTrue(Robolectric.buildActivity(MyConnectionsActivity.class).setup().get().isFinishing());
    }
}
