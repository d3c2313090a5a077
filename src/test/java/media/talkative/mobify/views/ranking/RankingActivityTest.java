package media.talkative.mobify.views.ranking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import br.com.cni.talkative.R;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;

import java.util.Arrays;

import media.talkative.mobify.base.MobifyApplication;
import media.talkative.mobify.models.Ranking;
import media.talkative.mobify.services.MyFirebaseMessagingService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import testing.Ui;
import testing.SignedIn;

@RunWith(RobolectricTestRunner.class)
public class RankingActivityTest {

    @Rule
    public final SignedIn demo = new SignedIn("demo@talkative.app");

    @Test
    public void aNotificationOpensTheRankingsScoresRewardsWinnersAndClaim() throws Exception {
        Bundle data = new Bundle();
        data.putString("title", "Ranking 2024 encerrado");
        data.putString("action", "end_ranking");
        data.putString("object_id", "2");
        data.putString("notification_id", "7");
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(data));
        NotificationManager notifications = (NotificationManager) MobifyApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        Intent opened = shadowOf(shadowOf(notifications).getAllNotifications().get(0).contentIntent).getSavedIntent();
        RankingActivity activity = Robolectric.buildActivity(RankingActivity.class, opened).setup().get();

        Ui.until(() -> Ui.texts(activity.getWindow().getDecorView(), R.id.txt_name).size() == 2);
        assertEquals(Arrays.asList("Ana Souza", "Bruno Lima"), Ui.texts(activity.findViewById(R.id.list), R.id.txt_name));
        assertEquals("1º", ((TextView) activity.findViewById(R.id.txt_user_place)).getText().toString());

        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(1).select();
        Ui.until(() -> Ui.find(activity.getWindow().getDecorView(), "Camiseta oficial") != null);
        assertEquals(Arrays.asList("Ana Souza"), Ui.texts(activity.findViewById(R.id.list), R.id.txt_name));
        activity.findViewById(R.id.btn_take_reward).performClick();
        Ui.until(() -> demo.contacted(1, "Camiseta oficial"));

        activity.findViewById(R.id.btn_regulation).performClick();
        Intent regulation = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, regulation.getAction());
        assertTrue(regulation.getDataString().endsWith("media/regulamento.png"));
    }

    @Test
    public void aRankingWithoutRegulationFileSaysSo() {
        RankingActivity activity = Robolectric.buildActivity(RankingActivity.class).setup().get();
        activity.onRegulationClick(new Gson().fromJson("{\"title\":\"Desafio\"}", Ranking.class));
        ShadowLooper.idleMainLooper();
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(activity.getString(R.string.regulation_no_file, "Desafio"), message.getText().toString());
    }
}
