package media.talkative.mobify.views.achievement;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;

import app.account.RankingRepository;

import br.com.cni.talkative.R;

import com.orm.SugarRecord;

import java.util.Arrays;

import media.talkative.mobify.base.MobifyApplication;
import media.talkative.mobify.models.Organization;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import testing.Ui;
import testing.SignedIn;

@RunWith(RobolectricTestRunner.class)
public class OrgAchievementsActivityTest {

    @Rule
    public final SignedIn demo = new SignedIn("demo@talkative.app");

    @Test
    public void showsTheOrganizationsBadgesByGroup() throws Exception {
        // The ranking strip syncs the rankings, and with them the account's badges.
        RankingRepository.getInstance().syncRankings();
        Intent intent = new Intent(MobifyApplication.getInstance(), OrgAchievementsActivity.class)
                .putExtra("organization_param", SugarRecord.findById(Organization.class, 1L));
        OrgAchievementsActivity activity = Robolectric.buildActivity(OrgAchievementsActivity.class, intent).setup().get();
        View list = activity.findViewById(R.id.list);
        Ui.until(() -> !Ui.texts(list, R.id.txt_badge_group).isEmpty());
        assertEquals(Arrays.asList("Ouro"), Ui.texts(list, R.id.txt_badge_group));
        assertEquals(Arrays.asList("Pioneira"), Ui.texts(list, R.id.txt_badge_name));
    }
}
