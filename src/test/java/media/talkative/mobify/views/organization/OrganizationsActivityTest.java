package media.talkative.mobify.views.organization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import br.com.cni.talkative.R;

import com.orm.SugarRecord;

import java.io.IOException;

import media.talkative.mobify.activities.MainActivity;
import media.talkative.mobify.base.MobifyApplication;
import media.talkative.mobify.models.Organization;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import testing.Ui;
import testing.SignedIn;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp") // tall enough that every row of the lists is laid out
public class OrganizationsActivityTest {

    @Rule
    public final SignedIn demo = new SignedIn("demo@talkative.app");

    private static Organization onServer(long id) throws IOException {
        String token = MobifyApplication.getInstance().getLogin().getToken();
        for (Organization o : MobifyApplication.getInstance().getCenturionInterface().getAccountOrganizations(token).execute().body()) {
            if (o.getId() == id) return o;
        }
        return null;
    }

    @Test
    public void searchesLeavesJoinsAndOpensDetails() throws Exception {
        OrganizationsActivity activity = Robolectric.buildActivity(OrganizationsActivity.class).setup().get();
        View list = activity.findViewById(R.id.recycler_view_organizations);
        Ui.until(() -> Ui.find(list, "Conselho Jovem") != null);
        // The default organization cannot be left.
        assertFalse(Ui.find(list, activity.getString(R.string.exit)).isEnabled());

        activity.findViewById(R.id.search).performClick();
        ((TextView) activity.findViewById(androidx.appcompat.R.id.search_src_text)).setText("indústria");
        Ui.until(() -> Ui.find(list, "Talkative") == null);
        Ui.find(list, activity.getString(R.string.exit)).performClick();
        Ui.until(() -> Ui.find(list, activity.getString(R.string.organization_state_get_in)) != null);
        assertEquals("inactive", onServer(2).getStatus());

        Ui.find(list, activity.getString(R.string.organization_state_get_in)).performClick();
        Ui.until(() -> Ui.find(list, activity.getString(R.string.exit)) != null);
        assertEquals("active", onServer(2).getStatus());

        Ui.find(list, activity.getString(R.string.organization_details)).performClick();
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(OrganizationDetailActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("Indústria Viva", ((Organization) details.getSerializableExtra("organization_param")).getName());
    }

    @Test
    public void detailsAskToJoinAClosedOrganizationAndWait() throws Exception {
        Intent intent = new Intent(MobifyApplication.getInstance(), OrganizationDetailActivity.class).putExtra("organization_param", onServer(3));
        OrganizationDetailActivity activity = Robolectric.buildActivity(OrganizationDetailActivity.class, intent).setup().get();
        TextView action = activity.findViewById(R.id.button_action);
        assertEquals(activity.getString(R.string.organization_state_invite), action.getText().toString());

        action.performClick();
        Ui.until(() -> action.getText().toString().equals(activity.getString(R.string.organization_state_waiting)));
        assertFalse(action.isEnabled());
        assertEquals("pending", onServer(3).getStatus());
    }

    @Test
    public void withoutOrganizationsTheMainScreenOffersTheEmailInvitation() throws Exception {
        SugarRecord.deleteAll(Organization.class);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Ui.until(() -> activity.findViewById(R.id.switch_email_invite) != null);
        SwitchCompat optIn = activity.findViewById(R.id.switch_email_invite);
        assertFalse(optIn.isChecked());

        optIn.performClick();
        Ui.until(() -> activity.getSharedPreferences("LoginPersistence", 0).getBoolean("email_invite", false));
        Request me = new Request.Builder().url("http://localhost:8089/v1/accounts/me")
                .header("Authorization", MobifyApplication.getInstance().getLogin().getToken()).build();
        String account = new OkHttpClient().newCall(me).execute().body().string();
        assertTrue(account, account.contains("\"email_new_task\":true"));
        assertNull(activity.findViewById(R.id.timelineList));
    }
}
