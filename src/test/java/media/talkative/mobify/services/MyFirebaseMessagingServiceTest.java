package media.talkative.mobify.services;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import br.com.cni.talkative.R;
import media.talkative.mobify.activities.MainActivity;
import media.talkative.mobify.activities.TaskDetailActivity;
import media.talkative.mobify.views.contact_us.ChatActivity;
import testing.SignedIn;
import testing.Ui;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {

    private final NotificationManager notifications =
            (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);

    @Rule
    public final SignedIn demo = new SignedIn("demo@talkative.app");

    @Test
    public void aMessageBecomesANotificationThatOpensItsScreen() {
        push("title", "Sem ação definida"); // no action: the general channel, opening the main screen
        push("action", "new_task", "object_id", "1", "notification_id", "12"); // no title: dropped
        push("title", "Nova tarefa", "action", "new_task", "object_id", "1", "notification_id", "12");

        assertEquals(2, shadowOf(notifications).size());
        assertEquals(MainActivity.class.getName(), opened(0).getComponent().getClassName());
        Notification task = shadowOf(notifications).getNotification(12);
        assertEquals("Nova tarefa", task.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent open = opened(12);
        assertEquals(TaskDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(1L, open.getLongExtra("task_id", 0));
        assertEquals(12L, open.getLongExtra("notification_id", 0));
    }

    @Test
    public void anOpenScreenTakesTheMessageInstead() throws Exception {
        Intent chat = new Intent().putExtra("from_notification", true).putExtra("contact_id", 1L);
        ChatActivity activity = Robolectric.buildActivity(ChatActivity.class, chat).setup().get();
        Ui.until(() -> ((RecyclerView) activity.findViewById(R.id.messageList)).getAdapter() != null);
        push("title", "Nova resposta", "action", "new_contact", "object_id", "1", "notification_id", "15");
        push("title", "Nova conquista", "action", "new_badge", "organization", "1", "badge", "ouro", "name", "Pioneira", "level", "1", "actions", "10");

        assertEquals(0, shadowOf(notifications).size());
        assertEquals(1, badgesShown("Pioneira"));
    }

    @Test
    public void aBadgeWithNoScreenOpenShowsItsDialogOnceWhenOpened() {
        push("title", "Nova conquista", "action", "new_badge", "organization", "1", "badge", "ouro", "name", "Pioneira", "level", "1", "actions", "10");

        Intent open = opened(0);
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        Robolectric.buildActivity(MainActivity.class, open).setup();
        assertEquals(1, badgesShown("Pioneira"));
    }

    private void push(String... keysAndValues) {
        Bundle data = new Bundle();
        for (int i = 0; i < keysAndValues.length; i += 2) data.putString(keysAndValues[i], keysAndValues[i + 1]);
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(data));
    }

    private static int badgesShown(String name) {
        int shown = 0;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView title = dialog.findViewById(R.id.txt_badge_title);
            if (dialog.isShowing() && title != null && name.equals(title.getText().toString())) shown++;
        }
        return shown;
    }

    private Intent opened(int id) {
        return shadowOf(shadowOf(notifications).getNotification(id).contentIntent).getSavedIntent();
    }
}
