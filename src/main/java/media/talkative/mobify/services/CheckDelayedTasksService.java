/*
 * Expires delayed tasks once each time the service is created. onCreate starts a worker thread,
 * and run loads every stored DelayedTask and deletes each one due at or before now. If any deleted
 * task had its notification flag set, run posts one notification, id 1, that opens
 * LoginRegisterActivity. The service then stops itself.
 */
package media.talkative.mobify.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import br.com.cni.talkative.R;

import com.orm.SugarRecord;

import java.util.Calendar;
import java.util.List;

import media.talkative.mobify.activities.LoginRegisterActivity;
import media.talkative.mobify.models.DelayedTask;

import app.util.NotificationHelper;

/**
 * Class responsible for checking if there are tasks with activation
 * date matching current time.
 */
public class CheckDelayedTasksService extends Service implements Runnable {

    @Override
    public void onCreate() {
        super.onCreate();

        // The database scan runs on this worker thread, so onCreate returns at once.
        Thread thread = new Thread(this);
        thread.start();
    }

    @Override
    public void run() {
        Log.i("Talkative", "CheckDelayedTasksService : run()");
        boolean showActiveTasksNotification = false;
        try {
            // Verification of DelayedTasks
            List<DelayedTask> delayedTasks = SugarRecord.listAll(DelayedTask.class);
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(System.currentTimeMillis());

            if (!delayedTasks.isEmpty()) {
                for (DelayedTask task : delayedTasks) {
                    // Tasks still in the future are kept for a later pass.
                    if (cal.after(task.getDateTime()) || cal.equals(task.getDateTime())) {
                        if (task.getNotification()) {
                            showActiveTasksNotification = true;
                        }
                        task.delete();
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        if (showActiveTasksNotification) {
            Intent intent = new Intent(this, LoginRegisterActivity.class);
            NotificationHelper.showNotification(this, intent, getString(R.string.notification_title), getString(R.string.notification_content), 1);
        }
        stopSelf();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
