/*
 * Turns incoming Firebase data messages into in-app events or system notifications, and inherits
 * token upload from its parent service. onMessageReceived ignores messages without a title, then
 * picks a branch on the action value. Each branch builds a Bundle of extras from the payload and
 * an Intent for a target screen. It either passes the Bundle to EventDispatcher when that reports
 * a matching listener, or calls showNotification with a per-action channel name. Unknown actions
 * fall through to a plain notification on the Custom channel that opens MainActivity.
 */
package media.talkative.mobify.services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import br.com.cni.talkative.R;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import media.talkative.mobify.activities.MainActivity;
import media.talkative.mobify.activities.PublishDetailActivity;
import media.talkative.mobify.activities.RumorDetailActivity;
import media.talkative.mobify.activities.TaskDetailActivity;
import media.talkative.mobify.base.MobifyApplication;
import media.talkative.mobify.models.Login;
import media.talkative.mobify.views.contact_us.ChatActivity;
import media.talkative.mobify.views.ranking.RankingActivity;

import events.EventDispatcher;

public class MyFirebaseMessagingService extends MyFirebaseInstanceIDService {

	/**
	 * Shows one notification whose tap launches newIntent, or MainActivity when newIntent is null;
	 * contactId serves as both the PendingIntent request code and the notification id, with 0 used
	 * for null.
	 */
	private void showNotification(String channelId, String body, Long contactId, Intent newIntent) {
		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Channels exist only from API 26; the channel name equals its id, and creating a channel
		// whose id already exists does not add a second one.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O && notificationManager != null) {
			NotificationChannel channel = new NotificationChannel(channelId, channelId,
					NotificationManager.IMPORTANCE_HIGH);
			notificationManager.createNotificationChannel(channel);
		}

		Intent intent;
		if (newIntent != null) {
			intent = newIntent;
		} else {
			intent = new Intent(this, MainActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		}

		// FLAG_UPDATE_CURRENT makes a later notification with the same request code replace the
		// extras of the earlier PendingIntent, so all null-id calls (badge, task results, custom)
		// share request code 0 and the newest extras win.
		PendingIntent piDismiss = PendingIntent.getActivity(
				this, contactId != null ? contactId.intValue() : 0,
				intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		// The payload title is shown as the content text and the expanded big text; no separate
		// content title is set, and every notification joins one group named after the app.
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, channelId)
				.setSmallIcon(R.drawable.ic_launcher_white)
				.setColor(getResources().getColor(R.color.colorNotification))
				.setColorized(true)
				.setStyle(new NotificationCompat.BigTextStyle().bigText(body))
				.setContentText(body).setAutoCancel(true)
				.setGroup(getResources().getString(R.string.app_name))
				.setGroupSummary(false)
				.setSound(soundUri)
				.setContentIntent(piDismiss);
		if (notificationManager != null) {
			// intValue keeps only the low 32 bits, so a notification_id of 4294967338 maps to 42.
			// Notifying with an id already on screen replaces that notification, so each id-less
			// notification replaces the previous id-less one.
			notificationManager.notify(contactId != null ? contactId.intValue() : 0 /* ID of notification */, mBuilder.build());
		}
	}

	@Override
	public void onMessageReceived(RemoteMessage remoteMessage) {
		Log.d("MyFirebaseMsgService", "From: " + remoteMessage.getFrom());
		// Messages without a title are dropped entirely, whatever their action.
		if (remoteMessage.getData().get("title") != null) {           // title é o texto principal da notificação

			String action = remoteMessage.getData().get("action");    // action é o assunto da notificação

			// Both ranking actions open RankingActivity. Here and in the contact, task, post and
			// rumor branches, object_id and notification_id must be numeric strings; Long.valueOf
			// throws NumberFormatException otherwise, and nothing in this method catches it.
			if ("new_ranking".equals(action) || "end_ranking".equals(action)) {
				Long rankingId = Long.valueOf(remoteMessage.getData().get("object_id"));
				Long notificationId = Long.valueOf(remoteMessage.getData().get("notification_id"));
				String channel = "Ranking";

				Bundle extras = new Bundle();
				extras.putLong("ranking_id", rankingId);
				extras.putLong("notification_id", notificationId);
				extras.putBoolean("from_notification", true);

				// setFlags replaces any earlier flags; CLEAR_TOP closes activities above an
				// existing instance of the target in its task.
				Intent intent = new Intent(getApplicationContext(), RankingActivity.class)
						.putExtras(extras)
						.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

				// notificationId, not rankingId, sets the notification and request-code id, so two
				// messages with the same notification_id replace each other.
				showNotification(channel, remoteMessage.getData().get("title"), notificationId, intent);
			} else if ("new_contact".equals(action)) {
				Long contactId = Long.valueOf(remoteMessage.getData().get("object_id"));
				Long notificationId = Long.valueOf(remoteMessage.getData().get("notification_id"));
				String channel = "Contact";

				Bundle bundle = new Bundle();
				bundle.putLong("contact_id", contactId);
				bundle.putLong("notification_id", notificationId);
				bundle.putBoolean("from_notification", true);

				Intent intent = new Intent(getApplicationContext(), ChatActivity.class)
						.putExtras(bundle)
						.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

				// When EventDispatcher.hasBundleFor returns true for this contact id, the bundle
				// is delivered to it and no system notification appears.
				if (EventDispatcher.getInstance().hasBundleFor(contactId)) {
					EventDispatcher.getInstance().notifyBundleReceived(bundle);
				} else {
					showNotification(channel, remoteMessage.getData().get("title"), notificationId, intent);
				}
			} else if ("new_task".equals(action)) {
				// Same pattern as the ranking branch, opening TaskDetailActivity with the id under
				// task_id.
				Long taskId = Long.valueOf(remoteMessage.getData().get("object_id"));
				Long notificationId = Long.valueOf(remoteMessage.getData().get("notification_id"));
				String channel = "Task";

				Bundle bundle = new Bundle();
				bundle.putLong("task_id", taskId);
				bundle.putLong("notification_id", notificationId);
				bundle.putBoolean("from_notification", true);

				Intent intent = new Intent(getApplicationContext(), TaskDetailActivity.class)
						.putExtras(bundle)
						.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

				showNotification(channel, remoteMessage.getData().get("title"), notificationId, intent);
			} else if ("new_post".equals(action)) {
				// Same shape as the task branch; the id travels as publish_id to
				// PublishDetailActivity.
				Long publishId = Long.valueOf(remoteMessage.getData().get("object_id"));
				Long notificationId = Long.valueOf(remoteMessage.getData().get("notification_id"));
				String channel = "Post";

				Bundle bundle = new Bundle();
				bundle.putLong("publish_id", publishId);
				bundle.putLong("notification_id", notificationId);
				bundle.putBoolean("from_notification", true);

				Intent intent = new Intent(getApplicationContext(), PublishDetailActivity.class)
						.putExtras(bundle)
						.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

				showNotification(channel, remoteMessage.getData().get("title"), notificationId, intent);
			} else if ("new_rumor".equals(action)) {
				// Rumors open RumorDetailActivity and always notify, with no EventDispatcher
				// check.
				Long rumorId = Long.valueOf(remoteMessage.getData().get("object_id"));
				Long notificationId = Long.valueOf(remoteMessage.getData().get("notification_id"));
				String channel = "Rumor";

				Bundle bundle = new Bundle();
				bundle.putLong("rumor_id", rumorId);
				bundle.putLong("notification_id", notificationId);
				bundle.putBoolean("from_notification", true);

				Intent intent = new Intent(getApplicationContext(), RumorDetailActivity.class)
						.putExtras(bundle)
						.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

				showNotification(channel, remoteMessage.getData().get("title"), notificationId, intent);

			} else if ("new_badge".equals(action)) {
				// Badge, task_succeeded and task_failed are handled only while a login exists;
				// otherwise the message is dropped silently.
				Login login = MobifyApplication.getInstance().getLogin(false);
				if (login != null) {
					String channel = "Badge";

					Long organizationId = null;
					// A missing or non-numeric organization leaves organizationId null, and the
					// method returns without notifying.
					try {
						organizationId = Long.valueOf(remoteMessage.getData().get("organization"));
					} catch (Exception ignore) {

					}

					if (organizationId == null) {
						return;
					}

					Bundle bundle = new Bundle();
					bundle.putLong("organization_id", organizationId);
					// Badge details are copied as strings without checks; absent keys are stored
					// as null.
					bundle.putString("badge", remoteMessage.getData().get("badge"));
					bundle.putString("name", remoteMessage.getData().get("name"));
					bundle.putString("level", remoteMessage.getData().get("level"));
					bundle.putString("actions", remoteMessage.getData().get("actions"));
					bundle.putString("image_url", remoteMessage.getData().get("image"));
					bundle.putBoolean("from_notification", true);

					// NEW_TASK with CLEAR_TASK starts MainActivity in a fresh task, discarding the
					// screens that were open in that task.
					Intent intent = new Intent(getApplicationContext(), MainActivity.class)
							.putExtras(bundle)
							.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

					if (EventDispatcher.getInstance().hasBadgeListeners()) {
						EventDispatcher.getInstance().notifyBadgeReceived(bundle);
					} else {
						showNotification(channel, remoteMessage.getData().get("title"), null, intent);
					}
				}
			} else if ("task_succeeded".equals(action)) {
				Login login = MobifyApplication.getInstance().getLogin(false);
				if (login != null) {
					String channel = "Task";

					Long organizationId = null;
					Long objectId = null;

					// Both parses share one try: if organization fails, object_id is never parsed,
					// and either null value ends the method.
					try {
						organizationId = Long.valueOf(remoteMessage.getData().get("organization"));
						objectId = Long.valueOf(remoteMessage.getData().get("object_id"));
					} catch (Exception ignore) {}

					if (organizationId == null || objectId == null) {
						return;
					}

					Bundle bundle = new Bundle();
					bundle.putLong("organization_id", organizationId);
					bundle.putLong("task_succeeded_id", objectId);
					bundle.putString("task_title", remoteMessage.getData().get("task_title"));
					bundle.putString("task_status", remoteMessage.getData().get("task_status"));
					bundle.putString("task_channel", remoteMessage.getData().get("task_channel"));
					bundle.putString("task_type", remoteMessage.getData().get("task_type"));
					bundle.putString("task_wololo_points", remoteMessage.getData().get("task_wololo_points"));
					bundle.putString("total_points", remoteMessage.getData().get("total_points"));
					bundle.putString("ranking_points", remoteMessage.getData().get("ranking_points"));
					bundle.putString("ranking_title", remoteMessage.getData().get("ranking_title"));
					// bonus, bonus_percent and children_count are parsed outside the try, so they
					// must be present and numeric or Long.valueOf throws.
					bundle.putLong("task_bonus", Long.valueOf(remoteMessage.getData().get("bonus")));
					bundle.putLong("task_bonus_percent", Long.valueOf(remoteMessage.getData().get("bonus_percent")));
					bundle.putString("mode", remoteMessage.getData().get("mode"));
					// Only the exact string true sets the flag; any other value or a missing key
					// gives false.
					bundle.putBoolean("me_create_thunderclap_wololo", "true".equals(remoteMessage.getData().get("me_create_thunderclap_wololo")));
					bundle.putLong("children_count", Long.valueOf(remoteMessage.getData().get("children_count")));
					bundle.putString("task_wololo_reward", remoteMessage.getData().get("task_wololo_reward"));
					bundle.putBoolean("from_notification", true);

					Intent intent = new Intent(getApplicationContext(), MainActivity.class)
							.putExtras(bundle)
							.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

					// In-app delivery depends on hasBadgeListeners, the same check the badge
					// branch uses, and the bundle goes to notifyTaskSucceeded.
					if (EventDispatcher.getInstance().hasBadgeListeners()) {
						EventDispatcher.getInstance().notifyTaskSucceeded(bundle);
					} else {
						showNotification(channel, remoteMessage.getData().get("title"), null, intent);
					}
				}
			} else if ("task_failed".equals(action)) {
				Login login = MobifyApplication.getInstance().getLogin(false);
				if (login != null) {
					String channel = "Task";

					Long organizationId = null;
					Long objectId = null;

					try {
						organizationId = Long.valueOf(remoteMessage.getData().get("organization"));
						objectId = Long.valueOf(remoteMessage.getData().get("object_id"));
					} catch (Exception ignore) {}

					if (organizationId == null || objectId == null) {
						return;
					}

					// Unlike task_succeeded, this bundle carries the id under task_failed_id and
					// has no bonus, mode or children fields, so only organization and object_id
					// must be numbers.
					Bundle bundle = new Bundle();
					bundle.putLong("organization_id", organizationId);
					bundle.putLong("task_failed_id", objectId);
					bundle.putString("task_title", remoteMessage.getData().get("task_title"));
					bundle.putString("task_status", remoteMessage.getData().get("task_status"));
					bundle.putString("task_channel", remoteMessage.getData().get("task_channel"));
					bundle.putString("task_type", remoteMessage.getData().get("task_type"));
					bundle.putString("task_wololo_points", remoteMessage.getData().get("task_wololo_points"));
					bundle.putString("total_points", remoteMessage.getData().get("total_points"));
					bundle.putString("ranking_points", remoteMessage.getData().get("ranking_points"));
					bundle.putString("ranking_title", remoteMessage.getData().get("ranking_title"));
					bundle.putBoolean("from_notification", true);

					Intent intent = new Intent(getApplicationContext(), MainActivity.class)
							.putExtras(bundle)
							.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

					if (EventDispatcher.getInstance().hasBadgeListeners()) {
						EventDispatcher.getInstance().notifyTaskFailed(bundle);
					} else {
						showNotification(channel, remoteMessage.getData().get("title"), null, intent);
					}
				}
			} else {
				// Unrecognized or missing actions show the title on the Custom channel, open
				// MainActivity with CLEAR_TOP, and use id 0.
				String channel = "Custom";
				showNotification(channel, remoteMessage.getData().get("title"), null, null);
			}
		}
	}
}
