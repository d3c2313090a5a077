/*
 * Posts a notification that opens the given intent, with the intent's parent activities as its
 * back stack. showNotification builds it on the "Task" channel with all default sound, vibration
 * and lights, a tinted small icon and auto cancel, makes sure the channel exists, then posts it
 * under id. The same id is the PendingIntent request code, so posting again with the same id
 * replaces the notification and, through FLAG_UPDATE_CURRENT, the extras of its pending intent.
 */
package app.util;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationChannelCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.app.TaskStackBuilder;

import br.com.cni.talkative.R;

public class NotificationHelper {

  public static void showNotification(final Context context, final Intent intent, final String title, final String message, final int id) {
    final PendingIntent pendingIntent = buildPendingIntent(context, intent, id);

    final NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, "Task");
    notificationBuilder.setDefaults(Notification.DEFAULT_ALL);
    notificationBuilder.setSmallIcon(R.drawable.ic_notification_white);
    notificationBuilder.setColor(context.getResources().getColor(R.color.colorNotification));
    notificationBuilder.setColorized(true);
    notificationBuilder.setContentTitle(title);
    notificationBuilder.setContentText(message);
    notificationBuilder.setContentIntent(pendingIntent);
    notificationBuilder.setAutoCancel(true);

    final NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
    // From Android 8 a notification shows only in its channel; creating it again changes nothing.
    notificationManager.createNotificationChannel(new NotificationChannelCompat.Builder("Task", NotificationManagerCompat.IMPORTANCE_HIGH).setName("Task").build());
    notificationManager.notify(id, notificationBuilder.build());
  }

  private static PendingIntent buildPendingIntent(final Context context, final Intent intent, final int notificationId) {
    final TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
    stackBuilder.addParentStack(intent.getComponent());
    stackBuilder.addNextIntent(intent);

    // FLAG_IMMUTABLE is required for PendingIntents from Android 12; FLAG_UPDATE_CURRENT keeps one
    // pending intent per request code and refreshes its extras.
    return stackBuilder.getPendingIntent(notificationId, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
  }

}
