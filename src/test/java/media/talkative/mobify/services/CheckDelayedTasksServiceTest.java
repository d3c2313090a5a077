package media.talkative.mobify.services;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.orm.SugarRecord;

import java.util.Calendar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import media.talkative.mobify.activities.LoginRegisterActivity;
import media.talkative.mobify.models.DelayedTask;
import testing.Ui;
import testing.Listeners;

@RunWith(RobolectricTestRunner.class)
public class CheckDelayedTasksServiceTest {

    @After
    public void forgetTheEntryScreen() throws Exception {
        Listeners.forget();
    }

    @Test
    public void theEntryScreenRemindsOfDueTasksOnce() throws Exception {
        delay(1L, true, -60);
        delay(2L, true, -30);
        delay(3L, false, -10);
        delay(4L, true, 3600);

        LoginRegisterActivity entry = Robolectric.buildActivity(LoginRegisterActivity.class).setup().get();
        Intent started = shadowOf(entry).getNextStartedService();
        Robolectric.buildService(CheckDelayedTasksService.class, started).create();

        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        Ui.until(() -> SugarRecord.count(DelayedTask.class) == 1 && shadowOf(notifications).size() == 1);
        assertEquals(4L, SugarRecord.first(DelayedTask.class).getTaskId().longValue());
        Intent open = shadowOf(shadowOf(notifications).getNotification(1).contentIntent).getSavedIntent();
        assertEquals(LoginRegisterActivity.class.getName(), open.getComponent().getClassName());
    }

    private static void delay(long taskId, boolean notification, int seconds) {
        DelayedTask task = new DelayedTask();
        task.setTaskId(taskId);
        task.setNotification(notification);
        Calendar at = Calendar.getInstance();
        at.add(Calendar.SECOND, seconds);
        task.setDateTime(at);
        task.save();
    }
}
