/*
 * Carries a task from the user's action through to its completion on the server. Depending on the
 * task type it opens an external app, a web view or the in-app player, reads the activity result
 * back, and then posts task fields, a file upload or a profile change. Each submitting call gets a
 * new TaskCompletionHandler, which turns the outcome into EventDispatcher events. On success it
 * deletes queued DelayedTask rows, refreshes organizations, claims the reward and syncs rankings
 * before announcing the task finished. The one CallbackManager is shared by Facebook sharing and
 * login, so the activity must pass every result to onActivityResult. The create* methods build
 * result, badge, confirm, connect, error and preview dialogs and return them without showing them.
 */
package app.util;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import br.com.cni.talkative.R;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.model.ShareVideo;
import com.facebook.share.model.ShareVideoContent;
import com.facebook.share.widget.ShareDialog;
import com.orm.SugarRecord;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import app.account.OrganizationRepository;
import app.account.ProfileManager;
import app.account.PushSettingsManager;
import app.account.RankingRepository;
import app.account.TaskRepository;
import events.EventDispatcher;
import app.image.ImageLoader;

import media.talkative.mobify.activities.MainActivity;
import media.talkative.mobify.base.BaseActivity;
import media.talkative.mobify.base.MobifyApplication;
import media.talkative.mobify.base.api.APICallbackImpl;
import media.talkative.mobify.base.api.Executor;
import media.talkative.mobify.components.Checkbox;
import media.talkative.mobify.models.DelayedTask;
import media.talkative.mobify.models.Login;
import media.talkative.mobify.models.Organization;
import media.talkative.mobify.models.Ranking;
import media.talkative.mobify.models.RankingAccount;
import media.talkative.mobify.models.Task;
import media.talkative.mobify.views.player.YoutubePlayerActivity;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Part;

import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;
import static android.view.View.GONE;
import static android.view.View.VISIBLE;

/**
 * Process-wide helper reached through getInstance(); its only per-instance state is the Facebook
 * CallbackManager, and everything else is passed in on each call.
 */
public class TaskDialogs {

    /**
     * Created lazily by getInstance() and never cleared, so the same CallbackManager serves every
     * share dialog and login for the life of the process.
     */
    private static TaskDialogs instance;
    /**
     * Shared by the ShareDialog callbacks registered in shareOnFacebook and by the Facebook logins
     * in submitTaskForm, handleShareError and createConnectDialog. Those callbacks only fire once
     * onActivityResult has passed the result into it.
     */
    private CallbackManager callbackManager;

    /**
     * Private so that the synchronized getInstance() is the only place an instance, and therefore
     * a CallbackManager, is created.
     */
    private TaskDialogs() {
        callbackManager = CallbackManager.Factory.create();
    }

    public interface LocationCallback {
        void onLocation(double lat, double lng);
    }

    /**
     * Outcome of shareOnFacebook. onShared receives the post id from the SDK result. If the task
     * type cannot be shared, or the local media path is missing, none of the three methods is
     * called.
     */
    public interface ShareCallback {
        void onShared(String postId);

        void onCanceled();

        void onError();
    }

    /**
     * Implemented by the screen that forwards results to onActivityResult and handleShareError.
     * The helper reports alerts, errors and completions through it instead of showing UI itself.
     */
    public interface TaskResultListener {
        void onTaskCompleted(Task task);

        void onCheckinError(Task task);

        void showAlert(String title, String message);

        void showError(String message);

        void onUnknownError();
    }

    /**
     * Used by createPendingDialog: onConfirm follows the OK button; onCanceled comes only from the
     * dialog's own cancel event.
     */
    public interface PendingTaskCallback {
        void onConfirm();

        void onCanceled();
    }

    /**
     * Used by createExternalDialog; onConfirm carries whether the dialog's checkbox was selected
     * when OK was pressed.
     */
    public interface ExternalTaskCallback {
        void onConfirm(boolean mustGiveLike);

        void onCanceled();
    }

    /**
     * Used by prepareImageTask and prepareVideoTask. onPrepareStart runs on the main thread before
     * the download begins. onPrepared gets a null filename when the download failed, and in that
     * case the task's local media path is left unchanged.
     */
    public interface MediaPrepareCallback {
        void onPrepareStart();

        void onPrepared(Task task, String filename);
    }

    /**
     * Bridges the completion callbacks of TaskRepository, ProfileManager and PushSettingsManager
     * into EventDispatcher events for one task. Every path that ends a request, whether success,
     * error or login-required, emits notifyTaskRequestFinished last, so listeners can rely on it
     * to stop their progress state.
     */
    public class TaskCompletionHandler implements ProfileManager.ProfileCallback, PushSettingsManager.PushSettingsCallback {

        /**
         * Fixed at construction; every event this handler emits carries this task, so a handler
         * must never be reused for another task.
         */
        private Task task;

        TaskCompletionHandler(Task task) {
            this.task = task;
        }

        /**
         * Emits nothing; the success chain ends with its own request-finished event. The
         * social-login callback in submitTaskForm still calls it after success or error.
         */
        @Override
        public void onFinish() {

        }

        @Override
        public void onStart() {
            EventDispatcher.getInstance()
                    .notifyTaskStarted(task);
        }

        /**
         * The login-required event always goes out before the request-finished event.
         */
        public void onLoginRequired(String answer) {
            EventDispatcher.getInstance()
                    .notifyTaskLoginRequired(answer, task);
            EventDispatcher.getInstance()
                    .notifyTaskRequestFinished(task);
        }

        @Override
        public void onError() {
            // Forwards a null message to onError(String), so listeners of notifyTaskError receive
            // null as the error text.
            onError(null);
        }

        /**
         * Runs in this order: delete the local DelayedTask rows for the task, refresh
         * organizations, then claim the task reward once that refresh completes. When the claim
         * reports onFinish, rankings are synced on a background thread, and only then are the
         * finished and request-finished events posted on the main thread.
         */
        @Override
        public void onSuccess() {
            // Removes every stored DelayedTask whose m_task_id column equals this task's id, so no
            // queued copy of the task remains once the server has accepted it.
            SugarRecord.deleteAll(DelayedTask.class,
                    "m_task_id = ?", String.valueOf(task.getId()));
            // The reward claim is nested in the completion callback, so it never starts before the
            // organization refresh has completed.
            OrganizationRepository.getInstance().refreshOrganizations(new OrganizationRepository.OrganizationCallback() {
                @Override
                public void onComplete() {
                    // Only onFinish drives the rest of the chain; onStart, onSuccess and onError
                    // of the claim do nothing here. If the claim never reports onFinish, no
                    // finished events are emitted for the task.
                    ProfileManager.getInstance().claimTaskReward(task, new ProfileManager.ProfileCallback() {
                        @SuppressLint("StaticFieldLeak")
                        @Override
                        public void onFinish() {
                            // syncRankings runs synchronously inside doInBackground, so
                            // onPostExecute, and with it the events, fires only after the sync has
                            // returned. Listeners that then read Ranking rows, as the success
                            // dialogs do, see the synced data.
                            new AsyncTask<Void, Void, Void>() {
                                @Override
                                protected Void doInBackground(Void... params) {

                                    RankingRepository.getInstance()
                                            .syncRankings();

                                    return null;
                                }

                                @Override
                                protected void onPostExecute(Void res) {
                                    // The task-finished event goes out before request-finished,
                                    // which keeps request-finished as the last event for the task,
                                    // as on the error and login paths.
                                    EventDispatcher.getInstance()
                                            .notifyTaskFinished(task);
                                    EventDispatcher.getInstance()
                                            .notifyTaskRequestFinished(task);
                                }
                            }.execute();
                        }

                        @Override
                        public void onStart() {
                        }

                        @Override
                        public void onSuccess() {
                        }

                        @Override
                        public void onError(String error) {
                        }
                    });
                }
            });
        }

        /**
         * The failure is reported under the task, followed by the same request-finished event that
         * the success path ends with.
         */
        @Override
        public void onError(String error) {
            EventDispatcher.getInstance()
                    .notifyTaskError(error, task);
            EventDispatcher.getInstance()
                    .notifyTaskRequestFinished(task);
        }

    }

    /**
     * Sends a multipart file for the task; the outcome reaches listeners through the same
     * completion handler as the field updates.
     */
    private void uploadTaskPart(@Part MultipartBody.Part file, Task task) {
        TaskRepository.getInstance().uploadTaskPart(task, file, new TaskCompletionHandler(task));
    }

    /**
     * Like the other dismiss helpers below, it only dismisses; the View parameter lets it be used
     * as a View.OnClickListener lambda.
     */
    private static void dismissSuccessDialog(AlertDialog dialog, View view) {
        dialog.dismiss();
    }

    /**
     * Builds a timeline tag from the task id: for example, id 42 becomes "#t42". When timeline
     * listeners are registered, the filter is applied live. Otherwise the tag is stored under
     * "filterByTag" in the "LoginPersistence" preferences and MainActivity is restarted. The
     * dialog is dismissed in both cases.
     */
    private static void showTagFilterFromSuccess(long taskId, Context context, AlertDialog dialog, View view) {
        if (EventDispatcher.getInstance().hasTimelineListeners()) {
            EventDispatcher.getInstance().notifyTimelineFiltered(String.format(Locale.getDefault(), "#t%d", taskId));
        } else {
            context.getSharedPreferences("LoginPersistence", Context.MODE_PRIVATE)
                    .edit().putString("filterByTag", String.format(Locale.getDefault(), "#t%d", taskId)).apply();
            // FLAG_ACTIVITY_NEW_TASK allows starting from a non-activity context, and CLEAR_TASK
            // finishes the activities already in the task, so MainActivity becomes the only
            // screen.
            context.startActivity(new Intent(context, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        }
        dialog.dismiss();
    }

    private static void dismissUnlockedActionsDialog(AlertDialog dialog, View view) {
        dialog.dismiss();
    }

    private static void dismissSuccessNoActions(AlertDialog dialog, View view) {
        dialog.dismiss();
    }

    /**
     * Same as showTagFilterFromSuccess, but the id comes from the task object; used by
     * createTaskSuccessDialog's unlocked-actions button.
     */
    private static void showTagFilterFromTask(Task task, Context context, AlertDialog dialog, View view) {
        if (EventDispatcher.getInstance().hasTimelineListeners()) {
            EventDispatcher.getInstance().notifyTimelineFiltered(String.format(Locale.getDefault(), "#t%d", task.getId()));
        } else {
            context.getSharedPreferences("LoginPersistence", Context.MODE_PRIVATE)
                    .edit().putString("filterByTag", String.format(Locale.getDefault(), "#t%d", task.getId())).apply();
            context.startActivity(new Intent(context, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        }
        dialog.dismiss();
    }

    private static void dismissChildrenDialog(AlertDialog dialog, View view) {
        dialog.dismiss();
    }

    private static void dismissErrorDialog(AlertDialog dialog, View view) {
        dialog.dismiss();
    }

    /**
     * Downloads the task's target image, saves it and hands it to the channel's app through
     * ACTION_SEND, started for result with requestCode. The wrapper passes 700, which
     * onActivityResult treats as the share result. Nothing happens when the task has no target
     * image. When storage permission is missing, the permission is only requested and the share is
     * not retried.
     */
    @SuppressLint("StaticFieldLeak")
    private void shareImageTask(final BaseActivity activity, final Task task, final int requestCode) {

        if (StringUtils.isNotEmpty(task.getWololoTargetImage())) {

            // On API 33 and above the media-specific READ_MEDIA_IMAGES permission is checked;
            // older releases check WRITE_EXTERNAL_STORAGE.
            if (androidx.core.content.ContextCompat.checkSelfPermission(activity, Build.VERSION.SDK_INT >= 33 ?
                    android.Manifest.permission.READ_MEDIA_IMAGES : android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                StoragePermissions.Factory.requestStoragePermissions(activity);
                return;
            }

            // onPreExecute shows the spinner on the main thread, doInBackground does the network
            // call and the disk write off it, and onPostExecute hides the spinner and starts the
            // share back on the main thread.
            new AsyncTask<String, Void, String>() {
                @Override
                protected String doInBackground(String... params) {
                    // Download the target image.
                    Call<ResponseBody> request = MobifyApplication.getInstance().getCenturionInterface()
                            .getUrl(task.getWololoTargetImage());

                    // A one-element array lets the anonymous callback hand the file name back. It
                    // is read right after execSync returns, so the callback must already have run
                    // by then.
                    final String[] filename = new String[1];

                    Executor<ResponseBody> executor = new Executor<>();
                    executor.execSync(request, new APICallbackImpl<ResponseBody>() {
                        @Override
                        public void onSuccess(ResponseBody body) {
                            // The fixed name "image_task" is what onPostExecute uses to locate the
                            // saved file, so the two must stay in step.
                            filename[0] = "image_task";
                            ImageSaver.Saver.saveBody(body, filename[0], false);
                        }

                        @Override
                        public void onError(String error) {
                            // A null name makes onPostExecute show the generic error instead of
                            // sharing.
                            filename[0] = null;
                        }
                    });

                    return filename[0];
                }

                @Override
                protected void onPostExecute(String filename) {
                    // If the activity is finishing, no dialog or share intent is started against
                    // it.
                    if (activity.isFinishing())
                        return;

                    activity.hideLoadingSpinner(true);

                    if (filename != null) {
                        // image saved
                        Intent share = new Intent(Intent.ACTION_SEND);
                        share.setType("image/*");
                        share.setPackage(ChannelPackages.getPackageName(task.getChannel()));
                        MobifyApplication mobifyApplication = MobifyApplication.getInstance();
                        // The saved image's path goes through ImageLoader.downloadTo with the
                        // app's external cache directory as destination. The path it returns is
                        // the file that is actually shared.
                        String imagePartPath = ImageLoader.with(mobifyApplication)
                                .downloadTo(ImageCache.getExternalImagePath(filename), new File(mobifyApplication.getExternalCacheDir().getAbsolutePath()));
                        File savedImage = new File(imagePartPath);
                        // Lets the receiving app read the content URI in EXTRA_STREAM; without it
                        // the target app cannot open the file.
                        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        String message = task.getWololoTargetMessage();
                        if (message != null && !message.isEmpty()) {
                            share.putExtra(Intent.EXTRA_TEXT, message);
                        }
                        // FileProvider.getUriForFile throws IllegalArgumentException when the file
                        // lies outside the paths configured for this authority, so the cache
                        // location and the provider paths must match.
                        share.putExtra(Intent.EXTRA_STREAM, androidx.core.content.FileProvider.getUriForFile(
                                activity,
                                "br.com.cni.talkative.com.vansuita.pickimage.provider",
                                savedImage));

                        // resolveActivity returns null when no activity in the channel's package
                        // accepts the intent, for example when the app is not installed. The user
                        // then gets the channel-specific "not installed" message.
                        if (share.resolveActivity(activity.getPackageManager()) != null) {
                            activity.startActivityForResult(share, requestCode);
                        } else {
                            activity.showError(activity.getString(getChannelNotInstalledMessage(task.getChannel())));
                        }
                    } else {
                        activity.showError(activity.getString(R.string.generic_error));
                    }
                }

                @Override
                protected void onPreExecute() {
                    activity.showLoadingSpinner(true);
                }
            }.execute();
        }
    }

    /**
     * Same flow as shareImageTask for the task's target movie. The file is saved as "movie_task"
     * with saveBody's flag set to true, and the shared file is taken straight from
     * ImageCache.getVideoPath without the ImageLoader step.
     */
    @SuppressLint("StaticFieldLeak")
    private void shareVideoTask(final BaseActivity activity, final Task task, final int requestCode) {

        if (StringUtils.isNotEmpty(task.getWololoTargetMovie())) {
            // The permission choice mirrors the image case but uses READ_MEDIA_VIDEO on API 33 and
            // above.
            if (androidx.core.content.ContextCompat.checkSelfPermission(activity, Build.VERSION.SDK_INT >= 33 ?
                    android.Manifest.permission.READ_MEDIA_VIDEO : android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                StoragePermissions.Factory.requestStoragePermissions(activity);
                return;
            }

            new AsyncTask<String, Void, String>() {
                @Override
                protected String doInBackground(String... params) {
                    // Download the target movie.
                    Call<ResponseBody> request = MobifyApplication.getInstance().getCenturionInterface()
                            .getUrl(task.getWololoTargetMovie());

                    final String[] filename = new String[1];

                    Executor<ResponseBody> executor = new Executor<>();
                    executor.execSync(request, new APICallbackImpl<ResponseBody>() {
                        @Override
                        public void onSuccess(ResponseBody body) {
                            filename[0] = "movie_task";
                            ImageSaver.Saver.saveBody(body, filename[0], true);
                        }

                        @Override
                        public void onError(String error) {
                            filename[0] = null;
                        }
                    });

                    return filename[0];
                }

                @Override
                protected void onPostExecute(String filename) {
                    if (activity.isFinishing())
                        return;

                    activity.hideLoadingSpinner(true);

                    if (filename != null) {
                        // movie saved
                        Intent share = new Intent(Intent.ACTION_SEND);
                        // The video MIME type limits the targets to apps that accept video streams
                        // within the channel's package.
                        share.setType("video/*");
                        share.setPackage(ChannelPackages.getPackageName(task.getChannel()));
                        File savedVideo = new File(ImageCache.getVideoPath(filename));
                        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        String message = task.getWololoTargetMessage();
                        if (message != null && !message.isEmpty()) {
                            share.putExtra(Intent.EXTRA_TEXT, message);
                        }
                        share.putExtra(Intent.EXTRA_STREAM, androidx.core.content.FileProvider.getUriForFile(
                                activity,
                                "br.com.cni.talkative.com.vansuita.pickimage.provider",
                                savedVideo));

                        if (share.resolveActivity(activity.getPackageManager()) != null) {
                            activity.startActivityForResult(share, requestCode);
                        } else {
                            activity.showError(activity.getString(getChannelNotInstalledMessage(task.getChannel())));
                        }
                    } else {
                        activity.showError(activity.getString(R.string.generic_error));
                    }
                }

                @Override
                protected void onPreExecute() {
                    activity.showLoadingSpinner(true);
                }
            }.execute();
        }
    }

    /**
     * Shows the bonus rows only when a positive bonus exists and returns that bonus as the
     * starting total; otherwise it touches nothing and returns 0. For example, score 50, bonus 10
     * and percent 20 show 50 on the thunderbolt line, 10 as bonus and "20" as the percentage, and
     * return 10.
     */
    private long bindBonusPoints(View dialog, long score, Long bonus, Long bonusPercent) {

        if (bonus != null && bonus > 0) {
            dialog.findViewById(R.id.img_bonus_separator).setVisibility(VISIBLE);
            dialog.findViewById(R.id.layout_ranking_points1).setVisibility(VISIBLE);
            dialog.findViewById(R.id.layout_ranking_points2).setVisibility(VISIBLE);
            dialog.findViewById(R.id.layout_content_bonus).setVisibility(VISIBLE);

            TextView txt_points_thunderbolt = dialog.findViewById(R.id.txt_points_thunderbolt);
            txt_points_thunderbolt.setText(String.format(dialog.getContext()
                    .getString(R.string.new_score_short), score));

            TextView txt_bonus_points = dialog.findViewById(R.id.txt_bonus_points);
            txt_bonus_points.setText(String.format(dialog.getContext()
                    .getString(R.string.new_score_short), bonus));

            TextView txt_bonus_percent = dialog.findViewById(R.id.txt_bonus_percent);
            txt_bonus_percent.setText(String.format(dialog.getContext()
                    .getString(R.string.bonus_percent), String.valueOf(bonusPercent)));

            return bonus;
        }

        return 0;
    }

    /**
     * Adds the task score to the running total and doubles the sum when thunderclap is set; the
     * doubling also covers the bonus. For example, score 50 with a returned bonus of 10 gives 60,
     * or 120 with thunderclap. Without a bonus, 50 becomes 100.
     */
    private long bindThunderclapPoints(View dialog, long score, long totalScore, boolean thunderclap) {
        totalScore += score;
        if (thunderclap) {
            dialog.findViewById(R.id.layout_thunderclap).setVisibility(VISIBLE);
            dialog.findViewById(R.id.img_bonus_separator).setVisibility(VISIBLE);
            dialog.findViewById(R.id.layout_ranking_points1).setVisibility(VISIBLE);

            totalScore *= 2;

            TextView txt_points_thunderbolt = dialog.findViewById(R.id.txt_points_thunderbolt);
            txt_points_thunderbolt.setText(String.format(dialog.getContext()
                    .getString(R.string.new_score_short), score));
        }

        return totalScore;
    }

    /**
     * Synchronized so that two threads calling it first cannot create two instances, each with its
     * own CallbackManager.
     */
    public static synchronized TaskDialogs getInstance() {
        if (instance == null) {
            instance = new TaskDialogs();
        }
        return instance;
    }

    /**
     * Maps a channel to its "not installed" message. Channels other than the four listed yield the
     * generic error message.
     */
    private int getChannelNotInstalledMessage(String channel) {
        int res = R.string.generic_error;
        // A switch on a String throws NullPointerException for null, so callers must pass a
        // non-null channel.
        switch (channel) {
            case "instagram":
                res = R.string.instagram_not_installed;
                break;
            case "facebook":
                res = R.string.facebook_not_installed;
                break;
            case "linkedin":
                res = R.string.linkedin_not_installed;
                break;
            case "whatsapp":
                res = R.string.whatsapp_not_installed;
                break;
            default:
                break;
        }
        return res;
    }

    /**
     * Every field-based submission goes through TaskRepository.updateTaskFields with a fresh
     * completion handler; this one sends only the "message" key.
     */
    private void submitTaskData(String data, Task task) {
        Map<String, String> body = new HashMap<>();
        body.put("message", data);
        TaskRepository.getInstance().updateTaskFields(task, body, new TaskCompletionHandler(task));
    }

    public void completeTask(Task task) {
        // Completes a task that needs no answer by sending "message" mapped to null.
        submitTaskData(null, task);
    }

    /**
     * Used when the proof of completion is an id from the social network, such as the object id
     * submitted by the web-view dialog.
     */
    public void submitShareId(Task task, String shareId) {
        Map<String, String> body = new HashMap<>();
        body.put("share_id", shareId);
        TaskRepository.getInstance().updateTaskFields(task, body, new TaskCompletionHandler(task));
    }

    /**
     * Coordinates are sent as the strings given; no parsing or range check happens here.
     */
    public void submitLocation(Task task, String lat, String lng) {
        Map<String, String> body = new HashMap<>();
        body.put("lat", lat);
        body.put("lng", lng);
        TaskRepository.getInstance().updateTaskFields(task, body, new TaskCompletionHandler(task));
    }

    /**
     * Opens the target URL inside the channel's app with request code 750. onActivityResult
     * answers 750 with listener.onTaskCompleted, whatever the result code, and sends nothing to
     * the server.
     */
    public void openCommentUrl(final BaseActivity activity, Task task) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(task.getWololoTargetUrl()));
        intent.setPackage(ChannelPackages.getPackageName(task.getChannel()));
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivityForResult(intent, 750);
        } else {
            activity.showError(activity.getString(getChannelNotInstalledMessage(task.getChannel())));
        }
    }

    /**
     * Identical to openCommentUrl, including request code 750; both differ only in the entry point
     * that callers use.
     */
    public void openLikeUrl(final BaseActivity activity, Task task) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(task.getWololoTargetUrl()));
        intent.setPackage(ChannelPackages.getPackageName(task.getChannel()));
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivityForResult(intent, 750);
        } else {
            activity.showError(activity.getString(getChannelNotInstalledMessage(task.getChannel())));
        }
    }

    public void onTaskIgnored(final BaseActivity activity, Task task) {
    }

    /**
     * Opens the like URL only when it is non-null and matches Patterns.WEB_URL; otherwise it
     * returns silently. The context must be a BaseActivity, or the cast throws ClassCastException.
     */
    public void validateTaskUrl(Context context, Task task) {
        if (task.getWololoTargetUrl() != null) {
            if (Patterns.WEB_URL.matcher(task.getWololoTargetUrl()).matches()) {
                openLikeUrl((BaseActivity) context, task);
            }
        }
    }

    /**
     * Builds share content from the task type: image and movie tasks use the local file set by
     * prepareImageTask or prepareVideoTask, and share or comment tasks use the target link. Other
     * types, or a missing local path or link, return without calling back. The native dialog is
     * tried first, then a plain link share, and then callback.onError.
     */
    public void shareOnFacebook(BaseActivity activity, Task task, ShareCallback callback) {
        ShareDialog shareDialog = new ShareDialog(activity);

        String url = null;
        ShareContent shareContent;

        switch (task.getType()) {
            case "image": {
                // The local path is filled by prepareImageTask, so that preparation must finish
                // before sharing an image task.
                String localImageUrl = task.getLocalWololoTargetImage();
                if (localImageUrl == null) {
                    return;
                }
                SharePhoto image = new SharePhoto.Builder()
                        .setImageUrl(Uri.parse(localImageUrl))
                        .build();

                // Remembers the remote image URL so the fallback can share it as a link when photo
                // content cannot be shown.
                url = task.getWololoTargetImage();
                List<SharePhoto> photos = new ArrayList<>();
                photos.add(image);
                shareContent = new SharePhotoContent.Builder()
                        .setPhotos(photos)
                        .build();
                break;
            }
            case "movie": {
                String localMovieUrl = task.getLocalWololoTargetMovie();
                if (localMovieUrl == null) {
                    return;
                }
                ShareVideo shareVideo = new ShareVideo.Builder()
                        .setLocalUrl(Uri.parse(localMovieUrl))
                        .build();

                // As with images, the remote movie URL is kept for the link fallback.
                url = task.getWololoTargetMovie();
                shareContent = new ShareVideoContent.Builder()
                        .setVideo(shareVideo)
                        .build();
                break;
            }
            case "share":
            case "comment":
                url = task.getWololoTargetUrl();
                if (url == null) {
                    return;
                }
                shareContent = new ShareLinkContent.Builder()
                        .setContentUrl(Uri.parse(url))
                        .build();
                break;
            default:
                return;
        }

        // Final copies let the anonymous callback below reuse the content and fallback link.
        final ShareContent content = shareContent;
        final String finalUrl = url;
        // Registering before show() is required: the result comes back through callbackManager,
        // which onActivityResult feeds.
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                callback.onShared(result.getPostId());
            }

            @Override
            public void onCancel() {
                callback.onCanceled();
            }

            @Override
            public void onError(FacebookException e) {
                // Only an exception whose message is the literal text "null" triggers a retry. The
                // same content is shown again in WEB mode, or the link in WEB mode, or onError is
                // reported if neither can be shown. Any other error goes straight to onError.
                if (e != null && "null".equals(e.getMessage())) {
                    if (shareDialog.canShow(content)) {
                        shareDialog.show(content, ShareDialog.Mode.WEB);
                    } else {
                        ShareLinkContent shareLinkContent = new ShareLinkContent.Builder()
                                .setContentUrl(Uri.parse(finalUrl))
                                .build();
                        if (shareDialog.canShow(shareLinkContent)) {
                            shareDialog.show(shareLinkContent, ShareDialog.Mode.WEB);
                        } else {
                            callback.onError();
                        }
                    }
                } else {
                    callback.onError();
                }
            }
        });
        // canShow checks whether the dialog can present this content type in automatic mode; when
        // it cannot, a link share of the same URL is tried next.
        if (shareDialog.canShow(content)) {
            shareDialog.show(content);
        } else {
            ShareLinkContent shareLinkContent = new ShareLinkContent.Builder()
                    .setContentUrl(Uri.parse(url))
                    .build();
            if (shareDialog.canShow(shareLinkContent)) {
                shareDialog.show(shareLinkContent);
            } else {
                callback.onError();
            }
        }
    }

    /**
     * Expects the file path under "file"; a missing or empty value shows invalid_fields. The file
     * is uploaded as the multipart part "image" with its own file name and a declared type of
     * image/png whatever its real format.
     */
    public void submitImageFile(BaseActivity activity, Task task, Map<String, String> fields) {
        String image = fields.get("file");
        if (image != null && !image.isEmpty()) {
            File file = new File(image);

            // create RequestBody instance from file
            RequestBody requestFile =
                    RequestBody.create(MediaType.parse("image/png"), file);

            // MultipartBody.Part is used to send also the actual file name
            MultipartBody.Part body =
                    MultipartBody.Part.createFormData("image", file.getName(), requestFile);

            uploadTaskPart(body, task);
        } else {
            activity.showError(activity.getString(R.string.invalid_fields));
        }
    }

    @SuppressLint("StaticFieldLeak")
    public void shareImageTaskWrapper(BaseActivity activity, Task task) {
        // Request code 700 is the one onActivityResult treats as a share result.
        shareImageTask(activity, task, 700);
    }

    /**
     * Starts the device-side action for the four types listed; any other type does nothing here.
     */
    public void performTask(BaseActivity activity, Task task) {
        switch (task.getType()) {
            case "image":
                shareImageTaskWrapper(activity, task);
                break;
            case "movie":
                shareVideoTaskWrapper(activity, task);
                break;
            case "like":
                openLikeUrl(activity, task);
                break;
            case "comment":
                openCommentUrl(activity, task);
                break;
        }
    }

    /**
     * Requires a non-empty "answer"; unlike submitOptions and submitOption, an empty string is
     * rejected.
     */
    public void submitAnswer(BaseActivity activity, Task task, Map<String, String> fields) {
        String answer = fields.get("answer");
        if (answer != null && !answer.isEmpty()) {
            submitTaskData(answer, task);
        } else {
            activity.showError(activity.getString(R.string.invalid_fields));
        }
    }

    /**
     * Sends the task message as plain text to the channel's app with request code 700, so the
     * result goes through the share branch of onActivityResult.
     */
    public void shareText(final BaseActivity activity, Task task) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.setPackage(ChannelPackages.getPackageName(task.getChannel()));
        share.putExtra(Intent.EXTRA_TEXT, task.getWololoTargetMessage());

        if (share.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivityForResult(share, 700);
        } else {
            activity.showError(activity.getString(getChannelNotInstalledMessage(task.getChannel())));
        }
    }

    @SuppressLint("StaticFieldLeak")
    public void shareVideoTaskWrapper(BaseActivity activity, Task task) {
        shareVideoTask(activity, task, 700);
    }

    /**
     * Only a missing "options" key is rejected; an empty string is submitted as the message.
     */
    public void submitOptions(BaseActivity activity, Task task, Map<String, String> fields) {
        String answers = fields.get("options");
        if (answers != null) {
            submitTaskData(answers, task);
        } else {
            activity.showError(activity.getString(R.string.invalid_fields));
        }
    }

    /**
     * Same rule as submitOptions for the single "option" field.
     */
    public void submitOption(BaseActivity activity, Task task, Map<String, String> fields) {
        String answer = fields.get("option");
        if (answer != null) {
            submitTaskData(answer, task);
        } else {
            activity.showError(activity.getString(R.string.invalid_fields));
        }
    }

    /**
     * Profile task types validate their fields and go through ProfileManager or
     * PushSettingsManager. "review" submits its value as the message. The four network types
     * select a preference key and continue to the connect-or-complete step after the switch.
     * Unknown types return silently. The profile branches call isEmpty or length on the values
     * they read, so the map must contain those keys.
     */
    public void submitTaskForm(BaseActivity activity, Task task, Map<String, String> fields) {
        HashMap<String, Object> options = new HashMap<>();
        String loggedKey;

        switch (task.getType()) {
            case "twitter":
                loggedKey = "twitter_logged";
                break;
            case "facebook":
                loggedKey = "fb_logged";
                break;
            case "instagram":
                loggedKey = "insta_logged";
                break;
            case "linkedin":
                loggedKey = "li_logged";
                break;
            case "review": {
                // The "like" value is sent as the message without any check, so a missing key
                // submits null.
                String like = fields.get("like");
                submitTaskData(like, task);
                return;
            }
            case "gender": {
                String gender = fields.get("gender");
                if (!gender.isEmpty()) {
                    options.put("gender", gender);
                    ProfileManager.getInstance().updateProfile(options, new TaskCompletionHandler(task));
                    return;
                }
                activity.showError(activity.getString(R.string.invalid_fields));
                return;
            }
            case "born_at": {
                String day = fields.get("day");
                String month = fields.get("month");
                String year = fields.get("year");
                // Day, month and year are parsed as integers and rebuilt as dd/MM/yyyy. For
                // example, "5", "3" and "1990" become "05/03/1990" and are sent as "1990-03-05".
                // SimpleDateFormat is lenient by default, so "31/02/1990" rolls over to 3 March
                // 1990 instead of failing.
                if (!day.isEmpty() && !month.isEmpty() && !year.isEmpty()) {
                    try {
                        SimpleDateFormat format
                                = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
                        SimpleDateFormat outputFormat
                                = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                        Date date = format.parse(String.format(Locale.getDefault(), "%02d/%02d/%04d",
                                Integer.parseInt(day), Integer.parseInt(month), Integer.parseInt(year)));
                        // The minimum age comes from the minimumAgeForUse integer resource and is
                        // also inserted into the error message.
                        int minimumAge = activity.getResources().getInteger(R.integer.minimumAgeForUse);
                        if (DateUtils.getAgeInYears(date) < minimumAge) {

                            activity.showError(String.format(Locale.getDefault(), activity.getString(R.string.invalid_birth_field), minimumAge));

                            // Returning here skips the generic date message below, so an under-age
                            // date shows only the age error.
                            return;
                        }
                        options.put("born_at", outputFormat.format(date));
                        ProfileManager.getInstance().updateProfile(options, new TaskCompletionHandler(task));
                        return;
                    } catch (Exception ignored) {
                    }
                }
                activity.showError(activity.getString(R.string.invalid_date_field));
                return;
            }
            case "notifications": {
                // Needs no input: all four push settings flags are switched on and the task
                // completes through the handler.
                PushSettingsManager.getInstance().updatePushSettings(
                        true, true, true, true, new TaskCompletionHandler(task));
                return;
            }
            case "avatar": {
                String filename = fields.get("file");
                if (!filename.isEmpty()) {
                    // The avatar is uploaded from the given file path and the task completes
                    // through the same completion handler.
                    ProfileManager.getInstance().uploadAvatar(filename, new TaskCompletionHandler(task));
                    return;
                }
                activity.showError(activity.getString(R.string.invalid_fields));
                return;
            }
            case "addr_cep": {
                String cep = fields.get("cep");
                String state = fields.get("state");
                String city = fields.get("city");
                String address = fields.get("address");
                String number = fields.get("number");
                String complement = fields.get("complement");
                String neighborhood = fields.get("neighborhood");
                // The complement is the only address field not checked for emptiness; it is sent
                // as given. The screen's field names are renamed on the way: address to
                // addr_street and neighborhood to addr_district.
                if (!cep.isEmpty() && !state.isEmpty() && !city.isEmpty() && !address.isEmpty() &&
                        !number.isEmpty() && !neighborhood.isEmpty()) {
                    options.put("addr_cep", cep);
                    options.put("addr_state", state);
                    options.put("addr_city", city);
                    options.put("addr_street", address);
                    options.put("addr_number", number);
                    options.put("addr_complement", complement);
                    options.put("addr_district", neighborhood);
                    ProfileManager.getInstance().updateProfile(options, new TaskCompletionHandler(task));
                    return;
                }
                activity.showError(activity.getString(R.string.invalid_fields));
                return;
            }
            case "cpf": {
                String value = fields.get("cpf");
                // Only the length is checked: exactly 11 characters pass, and the content is sent
                // unchanged.
                if (value.length() == 11) {
                    options.put("cpf", value);
                    ProfileManager.getInstance().updateProfile(options, new TaskCompletionHandler(task));
                    return;
                }
                activity.showError(activity.getString(R.string.invalid_fields));
                return;
            }
            case "cni": {
                String sesi_senai = fields.get("sesi_senai");
                String office = fields.get("office");
                String area = fields.get("area");
                String erg = fields.get("erg");
                // sesi_senai, office and erg must be non-empty. The area is required only for one
                // combination: the second entry of cni_work_place together with the fifth entry of
                // cni_work_role_senai.
                if (!sesi_senai.isEmpty() && !office.isEmpty() && !erg.isEmpty()) {
                    if (sesi_senai.equals(activity.getResources().getStringArray(R.array.cni_work_place)[1]) &&
                            office.equals(activity.getResources().getStringArray(R.array.cni_work_role_senai)[4]) &&
                            area.isEmpty()) {
                        activity.showError(activity.getString(R.string.invalid_fields));
                        return;
                    }
                    options.put("sesi_senai", sesi_senai);
                    options.put("office", office);
                    options.put("area", area);
                    options.put("erg", erg);
                    ProfileManager.getInstance().updateProfile(options, new TaskCompletionHandler(task));
                    return;
                }
                activity.showError(activity.getString(R.string.invalid_fields));
                return;
            }
            default:
                return;
        }

        // Social network tasks: connect the network first unless it is already logged in.
        if (!activity.getSharedPreferences("LoginPersistence", Context.MODE_PRIVATE).getBoolean(loggedKey, false)) {
            Login favoriteLogin = MobifyApplication.getInstance().getLogin();
            if (favoriteLogin != null) {
                // One handler serves the whole login. onStart emits task-started before the login
                // opens, and on login success onSuccess runs the full completion chain directly,
                // without sending any task fields.
                TaskCompletionHandler handler = new TaskCompletionHandler(task);
                SocialLogin.LoginCallback loginCallback = new SocialLogin.LoginCallback() {
                    @Override
                    public void onSuccess() {
                        handler.onSuccess();
                        handler.onFinish();
                    }

                    @Override
                    public void onError(String error) {
                        activity.showError(activity.getString(R.string.generic_error));
                        EventDispatcher.getInstance()
                                .notifyTaskRequestFinished(task);
                        handler.onFinish();
                    }
                };

                // The second switch picks the login flow; the types here are exactly the four that
                // reach this point. Only the Facebook login uses the shared callbackManager.
                switch (task.getType()) {
                    case "facebook":
                        handler.onStart();
                        SocialLogin.getInstance().loginWithFacebook(activity, favoriteLogin,
                                callbackManager, loginCallback);
                        break;
                    case "twitter":
                        handler.onStart();
                        SocialLogin.getInstance().loginWithTwitter(activity, favoriteLogin, loginCallback);
                        break;
                    case "instagram":
                        handler.onStart();
                        SocialLogin.getInstance().loginWithInstagram(activity, favoriteLogin, loginCallback);
                        break;
                    case "linkedin":
                        handler.onStart();
                        SocialLogin.getInstance().loginWithLinkedIn(activity, favoriteLogin, loginCallback);
                        break;
                }
            }
        } else {
            completeTask(task);
        }
    }

    /**
     * Sends the message and the short URL as one text, separated by a space: message "Hi" and
     * short URL s give "Hi s". With no message, only the URL is sent. The package is fixed to
     * WhatsApp, and the not-installed text still comes from the task's channel.
     */
    public void shareOnWhatsapp(BaseActivity activity, Task task) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.setPackage("com.whatsapp");
        String url = task.getmWololoTargetShortUrl();
        String message = task.getWololoTargetMessage();
        if (message != null && !message.isEmpty()) {
            url = String.format("%s %s", task.getWololoTargetMessage(), url);
        }

        share.putExtra(Intent.EXTRA_TEXT, url);

        if (share.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivityForResult(share, 700);
        } else {
            activity.showError(activity.getString(getChannelNotInstalledMessage(task.getChannel())));
        }
    }

    /**
     * Shows the network's intent page in a dialog WebView and detects the result from the page's
     * own traffic. After each load, a script wraps XMLHttpRequest.open so every completed request
     * reports its status, URL and body to the JsBridge registered as "ajaxHandler". Each positive
     * result from the bridge dismisses the dialog and submits the task's object id as the share
     * id.
     */
    public void openTwitterDialog(final BaseActivity activity, final Task task) {
        View contentView = LayoutInflater.from(activity).inflate(R.layout.task_web_content, null);
        WebView webView = contentView.findViewById(R.id.wv_content);
        ImageView closeImg = contentView.findViewById(R.id.img_close);
        View loadingView = contentView.findViewById(R.id.loading);

        final AlertDialog dialog = new AlertDialog
                .Builder(activity)
                .setView(contentView)
                .create();

        // The path depends on the type: "retweet" with object id 123 appends the path segment
        // retweet and the query tweet_id=123. Any type other than like or retweet opens the tweet
        // composer with the task's message and URL.
        Uri.Builder builder = Uri.parse("https://twitter.com/intent").buildUpon();
        switch (task.getType()) {
            case "like":
            case "retweet":
                builder
                        .appendPath(task.getType())
                        .appendQueryParameter("tweet_id", task.getmObjectId());
                break;
            default:
                builder
                        .appendPath("tweet")
                        .appendQueryParameter("text", task.getWololoTargetMessage())
                        .appendQueryParameter("url", task.getWololoTargetUrl());
                break;
        }

        // JavaScript must be on both for the intent page and for the injected script that reports
        // back.
        webView.getSettings().setJavaScriptEnabled(true);
        // Replaces the WebView's default user agent with a fixed desktop browser string.
        webView.getSettings().setUserAgentString("Mozilla/5.0 (Macintosh; Intel Mac OS X 10_14_1) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/71.0.3578.80 Safari/537.36");

        webView.setWebChromeClient(new WebChromeClient());

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                loadingView.setVisibility(View.GONE);
                super.onPageFinished(view, url);
                // The script patches the page's XMLHttpRequest prototype; only requests made after
                // this point are reported, and the load listener forwards status, responseURL and
                // response to ajaxHandler.handle.
                view.loadUrl("javascript:((() => {\n" +
                        "    const origOpen = XMLHttpRequest.prototype.open;\n" +
                        "    XMLHttpRequest.prototype.open = function() {\n" +
                        "        this.addEventListener('load', function() {\n" +
                        "            ajaxHandler.handle(this.status, this.responseURL, this.response);\n" +
                        "        });\n" +
                        "        origOpen.apply(this, arguments);\n" +
                        "    };\n" +
                        "}))();");
                // Also passes the whole page HTML to the bridge's showHTML after each finished
                // load.
                view.loadUrl("javascript:window.ajaxHandler.showHTML('<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>');");
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                loadingView.setVisibility(View.VISIBLE);
                super.onPageStarted(view, url, favicon);
            }
        });

        CookieManager.getInstance().setAcceptCookie(true);
        // setAcceptThirdPartyCookies exists only from API 21; on those releases a WebView rejects
        // third-party cookies unless this is set.
        if (Build.VERSION.SDK_INT >= 21) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }

        // Closing only dismisses the dialog; no task event or server call follows.
        closeImg.setOnClickListener(v -> dismissErrorDialog(dialog, v));

        // The bridge is registered under "ajaxHandler", the exact name the injected script calls,
        // so the two must stay in step. A retweet counts only when the bridge also supplies a
        // non-null result. A page match submits without any further condition.
        webView.addJavascriptInterface(new JsBridge(task.getType(), new JsBridge.ActionListener() {
            @Override
            public void onLikeResult(boolean like) {
                String id = task.getmObjectId();
                if (like) {
                    dialog.dismiss();
                    submitShareId(task, id);
                }
            }

            @Override
            public void onRetweetResult(boolean retweet, String result) {
                if (retweet && result != null) {
                    dialog.dismiss();
                    submitShareId(task, task.getmObjectId());
                }
            }

            @Override
            public void onPageMatched() {
                dialog.dismiss();
                submitShareId(task, task.getmObjectId());
            }

            @Override
            public void onPostResult(boolean posted) {
                String id = task.getmObjectId();
                if (posted) {
                    dialog.dismiss();
                    submitShareId(task, id);
                }
            }
        }), "ajaxHandler");

        // The dialog is shown only after the URL is set loading, through the activity's
        // showDialog.
        webView.loadUrl(builder.build().toString());
        activity.showDialog(dialog);
    }

    /**
     * The task travels to the player as the serializable extra "TASK_KEY". Request code 800 makes
     * onActivityResult read the task back from the returned intent instead of the task parameter.
     */
    public void openYoutubePlayer(BaseActivity activity, Task task) {
        activity.startActivityForResult(new Intent(activity, YoutubePlayerActivity.class)
                .putExtra("TASK_KEY", task), 800);
    }

    /**
     * Vimeo videos play in the same in-app player as YouTube videos, so the result also comes back
     * as request code 800.
     */
    public void openVimeoPlayer(BaseActivity activity, Task task) {
        activity.startActivityForResult(new Intent(activity, YoutubePlayerActivity.class)
                .putExtra("TASK_KEY", task), 800);
    }

    /**
     * Must receive every activity result. It first passes the result to callbackManager so that
     * Facebook share and login callbacks fire, then dispatches on the request code. For 64209 and
     * 800 the task comes from the result intent's "TASK_KEY" extra, so data must be non-null
     * there. Unlisted codes only reach callbackManager.
     */
    public void onActivityResult(Context context, TaskResultListener listener, int requestCode, int resultCode, Intent data, Task task) {
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
        if (requestCode == 64209) {
            // This code completes the task without looking at the result code.
            completeTask((Task) data.getSerializableExtra("TASK_KEY"));
        } else if (requestCode == 64212 && resultCode == RESULT_OK) {
            completeTask((Task) data.getSerializableExtra("TASK_KEY"));
        } else if (requestCode == 64212 && resultCode == RESULT_CANCELED) {
            listener.showAlert(context.getString(R.string.video_not_watched),
                    context.getString(R.string.video_not_watched_description));
        } else if (requestCode == 700) {
            // For request 700 a task on the "instagram" channel completes even when the result is
            // not RESULT_OK; for any other channel a non-OK result shows the "action not finished"
            // alert.
            if (resultCode == RESULT_OK ||
                    (task != null && "instagram".equals(task.getChannel()))) {
                completeTask(task);
            } else {
                // action not performed
                listener.showAlert(context.getString(R.string.action_not_finished),
                        context.getString(R.string.action_not_finished_description));
            }
        } else if (requestCode == 750) {
            // Reports completion to the listener only; no data is sent to the server for request
            // code 750.
            listener.onTaskCompleted(task);
        } else if (requestCode == 800) {
            if (resultCode == RESULT_OK) {
                // The player has to return RESULT_OK together with video_watched set to true; a
                // missing extra counts as not watched.
                boolean watched = data.getBooleanExtra("video_watched", false);
                if (watched) {
                    completeTask((Task) data.getSerializableExtra("TASK_KEY"));
                } else {
                    listener.showAlert(context.getString(R.string.video_not_watched),
                            context.getString(R.string.video_not_watched_description));
                }
            } else if (resultCode == RESULT_CANCELED) {
                listener.showAlert(context.getString(R.string.video_not_watched),
                        context.getString(R.string.video_not_watched_description));
            }
        }
    }

    /**
     * Branches are checked in order. A message containing "(#200)" on a Facebook share task starts
     * a Facebook login and completes the task once it succeeds. A publishing check-in goes to
     * onCheckinError whatever the message. Any other non-null message is shown, and a null one
     * reaches onUnknownError.
     */
    public void handleShareError(final BaseActivity activity, final TaskResultListener listener, Login favoriteLogin, String error, final Task task) {
        if (error != null && error.contains("(#200)")
                && "facebook".equals(task.getChannel()) && "share".equals(task.getType())) {
            SocialLogin.getInstance().loginWithFacebook(activity, favoriteLogin, callbackManager, new SocialLogin.LoginCallback() {
                @Override
                public void onSuccess() {
                    completeTask(task);
                }

                @Override
                public void onError(String error) {
                    listener.showError(error);
                }
            });
        } else if ("publishing".equals(task.getChannel()) && "checkin".equals(task.getType())) {
            listener.onCheckinError(task);
        } else if (error != null) {
            listener.showError(error);
        } else {
            listener.onUnknownError();
        }
    }

    /**
     * Fills the badge layout and returns it unshown. Images load through Picasso with a grey
     * placeholder and error color, and are skipped when their URL is empty. A missing organization
     * or title shows "---". The level line hides when empty. The description fills the actions
     * text, and both description views hide when it is empty.
     */
    public AlertDialog createBadgeDialog(Context context,
                                         Organization organization, String badgeName, String badgeTitle, String level, String description, String badgeImage) {
        AlertDialog.Builder alert = new AlertDialog.Builder(context, R.style.AppTheme_CustomDialog);
        LayoutInflater inflater =
                (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View alertLayout = inflater.inflate(R.layout.badge_dialog, null);
        alert.setCancelable(true).setView(alertLayout);

        final ImageView ivBadge = alertLayout.findViewById(R.id.img_badge);
        final ImageView ivOrganization = alertLayout.findViewById(R.id.img_organization);

        final TextView txtOrganization = alertLayout.findViewById(R.id.txt_organization);
        final TextView txtBadgeName = alertLayout.findViewById(R.id.txt_badge_title);
        final TextView txtBadgeLevel = alertLayout.findViewById(R.id.txt_badge_level);
        final TextView txtBadgeDescription = alertLayout.findViewById(R.id.txt_badge_description);
        final TextView txtBadgeActions = alertLayout.findViewById(R.id.txt_badge_actions);
        final Button btnOk = alertLayout.findViewById(R.id.btn_ok);

        if (badgeImage != null && !badgeImage.isEmpty()) {
            Picasso
                    .with(context)
                    .load(badgeImage)
                    .placeholder(R.color.textLightGrey)
                    .error(R.color.textLightGrey)
                    .into(ivBadge);
        }

        if (organization != null && organization.getAvatar() != null && !organization.getAvatar().isEmpty()) {
            Picasso
                    .with(context)
                    .load(organization.getAvatar())
                    .placeholder(R.color.textLightGrey)
                    .error(R.color.textLightGrey)
                    .into(ivOrganization);
        }

        txtOrganization.setText(organization != null ? organization.getName() : "---");
        txtBadgeName.setText(badgeTitle != null ? badgeTitle : "---");
        if (level != null && !level.isEmpty()) {
            txtBadgeLevel.setText(String.format(context.getString(R.string.level_fmt), level));
        } else {
            txtBadgeLevel.setVisibility(GONE);
        }
        if (description != null && !description.isEmpty()) {
            txtBadgeActions.setText(description);
        } else {
            txtBadgeDescription.setVisibility(GONE);
            txtBadgeActions.setVisibility(GONE);
        }

        AlertDialog dialog = alert.create();
        // The window exists once create() has run, so the blur flag can be added here before the
        // dialog is shown.
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND);

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        return dialog;
    }

    /**
     * Closing with the close icon, the back key or an outside touch all cancel the dialog, which
     * reports onCanceled. OK dismisses instead, so that path reports only onConfirm.
     */
    public AlertDialog createExternalDialog(Context context,
                                            final ExternalTaskCallback callback) {
        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        LayoutInflater inflater =
                (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View alertLayout = inflater.inflate(R.layout.dialog_task_external, null);
        View close = alertLayout.findViewById(R.id.img_close);

        alert.setCancelable(true).setView(alertLayout);

        final AlertDialog dialog = alert.create();

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                callback.onCanceled();
            }
        });

        Button btnOk = alertLayout.findViewById(R.id.btn_ok);
        Checkbox checkbox = alertLayout.findViewById(R.id.check_option);

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The checkbox state is read at click time, so it reflects the user's last choice.
                callback.onConfirm(checkbox.isCheckSelected());
            }
        });

        return dialog;
    }

    /**
     * The close icon and the cancel button call dismiss(), which does not fire the
     * OnCancelListener. onCanceled is reported only when the system cancels the dialog with the
     * back key or an outside touch.
     */
    public AlertDialog createPendingDialog(Context context,
                                           final PendingTaskCallback callback) {
        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        LayoutInflater inflater =
                (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View alertLayout = inflater.inflate(R.layout.dialog_task_pending, null);
        View close = alertLayout.findViewById(R.id.img_close);
        Button cancel = alertLayout.findViewById(R.id.btn_cancel);

        alert.setCancelable(true).setView(alertLayout);

        final AlertDialog dialog = alert.create();

        View.OnClickListener cancelListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        };

        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                callback.onCanceled();
            }
        });

        close.setOnClickListener(cancelListener);
        cancel.setOnClickListener(cancelListener);

        Button btnOk = alertLayout.findViewById(R.id.btn_ok);

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                callback.onConfirm();
            }
        });

        return dialog;
    }

    /**
     * Shows the user's avatar and the network icon, and starts that network's login when Connect
     * is pressed. networkName must match one of "Facebook", "Twitter", "Instagram" or "LinkedIn"
     * exactly, case included; any other name only dismisses the dialog. favoriteLogin must have an
     * account with a profile for the avatar lookup.
     */
    public AlertDialog createConnectDialog(final BaseActivity activity,
                                           final Login favoriteLogin,
                                           int networkRes,
                                           final String networkName,
                                           final SocialLogin.LoginCallback callback) {
        AlertDialog.Builder alert = new AlertDialog.Builder(activity);
        LayoutInflater inflater = LayoutInflater.from(activity);
        View alertLayout = inflater.inflate(R.layout.task_dialog_connect, null);

        CircleImageView imgAvatar = alertLayout.findViewById(R.id.img_avatar);

        Picasso
                .with(activity)
                .load(favoriteLogin.getAccount().getProfile().getAvatar())
                .into(imgAvatar);

        ImageView imgNetwork = alertLayout.findViewById(R.id.img_network);
        imgNetwork.setImageResource(networkRes);

        TextView txtNetwork = alertLayout.findViewById(R.id.txt_network);
        // The network name is substituted into the to_perform_task_need_connect string as its
        // format argument.
        txtNetwork.setText(activity.getString(R.string.to_perform_task_need_connect, networkName));

        Button btnConnect = alertLayout.findViewById(R.id.btn_connect);

        alert.setCancelable(true).setView(alertLayout);

        AlertDialog dialog = alert.create();

        btnConnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                switch (networkName) {
                    case "Facebook":
                        SocialLogin.getInstance().loginWithFacebook(activity, favoriteLogin, callbackManager, callback);
                        break;
                    case "Twitter":
                        SocialLogin.getInstance().loginWithTwitter(activity, favoriteLogin, callback);
                        break;
                    case "Instagram":
                        SocialLogin.getInstance().loginWithInstagram(activity, favoriteLogin, callback);
                        break;
                    case "LinkedIn":
                        SocialLogin.getInstance().loginWithLinkedIn(activity, favoriteLogin, callback);
                        break;
                }
            }
        });

        return dialog;
    }

    /**
     * Its single button only dismisses; the dialog sends no callback or event.
     */
    public AlertDialog createErrorDialog(final Context context) {
        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        LayoutInflater inflater =
                (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View alertLayout = inflater.inflate(R.layout.task_dialog_error, null);
        Button btnBackToTasks = alertLayout.findViewById(R.id.btn_back_to_tasks);

        alert.setCancelable(true).setView(alertLayout);

        final AlertDialog dialog = alert.create();

        btnBackToTasks.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        return dialog;
    }

    /**
     * Explains why a pending task failed. The lowercase channel is mapped to its display name for
     * the description, and an unmapped channel is shown as given. channel and taskType are
     * compared with equals, so both must be non-null.
     */
    public AlertDialog createPendingErrorDialog(final Context context,
                                                Organization organization,
                                                long taskId,
                                                String taskStatusMessage,
                                                String taskStatus,
                                                String channel,
                                                String taskType,
                                                String idAccountHashName,
                                                String nameTask,
                                                String idOrganizationTag,
                                                String urlIcon) {
        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        LayoutInflater inflater =
                (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View alertLayout = inflater.inflate(R.layout.task_dialog_pending_error, null);

        alert.setCancelable(true).setView(alertLayout);

        final AlertDialog dialog = alert.create();

        String socialNetwork = channel;
        switch (channel) {
            case "facebook":
                socialNetwork = "Facebook";
                break;
            case "twitter":
                socialNetwork = "Twitter";
                break;
            case "instagram":
                socialNetwork = "Instagram";
                break;
            case "linkedin":
                socialNetwork = "LinkedIn";
                break;
            default:
                break;
        }

        TextView txtDescription = alertLayout.findViewById(R.id.txt_description);
        // A publishing check-in shows the server's status message alone, while other tasks wrap it
        // in the pending-error sentence together with the network name.
        if (channel.equals("publishing") && taskType.equals("checkin")) {
            txtDescription.setText(taskStatusMessage);
        } else {
            txtDescription.setText(String.format(context.getString(R.string.pending_task_error_description), taskStatusMessage, socialNetwork));
        }

        TextView txtQuestion = alertLayout.findViewById(R.id.txt_question);
        Button btnOk = alertLayout.findViewById(R.id.btn_ok);
        Button btnCancel = alertLayout.findViewById(R.id.btn_cancel);

        // For an "active" task the dialog offers a retry: OK fetches the task again by id and
        // Cancel only closes. For any other status the cancel button hides and OK only closes.
        if ("active".equals(taskStatus)) {
            txtQuestion.setText(R.string.pending_task_error_question);
            txtQuestion.setTextColor(context.getResources().getColor(R.color.greenTalkative));
            btnOk.setText(R.string.pending_task_error_ok);
            btnCancel.setVisibility(View.VISIBLE);

            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TaskRepository.getInstance().fetchTask(taskId);
                    dialog.dismiss();
                }
            });

            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

        } else {
            // Inactive check-ins get the incorrect-location text instead of the generic no-retry
            // text.
            if (channel.equals("publishing") && taskType.equals("checkin")) {
                txtQuestion.setText(R.string.checkin_incorrect_location);
            }
            else {
                txtQuestion.setText(R.string.pending_task_error_no_question);
            }

            txtQuestion.setTextColor(context.getResources().getColor(R.color.textDarkGrey));

            btnOk.setText(R.string.pending_task_error_no_ok);
            btnCancel.setVisibility(GONE);

            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

        }


        return dialog;
    }

    /**
     * Builds the post-completion summary from values passed in. points must be a numeric string,
     * since Integer.valueOf throws NumberFormatException otherwise. The score block appears only
     * when the organization has the points module. Ranking, unlocked-actions and reward blocks
     * each depend on their own arguments, as traced below.
     */
    public AlertDialog createSuccessDialog(final Context context,
                                           Login favoriteLogin,
                                           Organization organization,
                                           long taskId,
                                           String taskStatusMessage,
                                           String taskStatus,
                                           String channel,
                                           String taskType,
                                           String points,
                                           String urlIcon,
                                           String rankingPoints,
                                           String rankingLabel,
                                           Long bonus,
                                           Long bonusPercent,
                                           String wololoGif,
                                           boolean isThunderclapWololo,
                                           Long unlockTasks,
                                           String taskReward) {

        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        LayoutInflater inflater =
                (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View alertLayout = inflater.inflate(R.layout.task_dialog_success, null);

        alert.setCancelable(true).setView(alertLayout);

        AlertDialog dialog = alert.create();

        LinearLayout layoutRankingPoints = alertLayout.findViewById(R.id.layout_ranking_points);

        TextView txtChannel = alertLayout.findViewById(R.id.txt_channel);
        // The channel is shown upper-cased in the task_success_channel text and must be non-null.
        txtChannel.setText(String.format(context.getString(R.string.task_success_channel), channel.toUpperCase()));
        txtChannel.setVisibility(VISIBLE);

        View layout_content_score = alertLayout.findViewById(R.id.layout_content_score);
        View layout_total_points = alertLayout.findViewById(R.id.layout_total_points);
        // For example, "50" becomes 50; this value decides every points-related block below.
        long taskPoints = Integer.valueOf(points);

        if (organization != null && organization.getOrganizationSettings() != null && organization.getOrganizationSettings().getModulePoints()) {
            View layout_score = alertLayout.findViewById(R.id.layout_score);
            View layout_no_score = alertLayout.findViewById(R.id.layout_no_score);
            layout_content_score.setVisibility(VISIBLE);

            // The organization's points are stored as a string and parsed here, so a non-numeric
            // value throws NumberFormatException.
            long totalPoints = Long.parseLong(organization.getPoints());
            TextView txt_total_points = alertLayout.findViewById(R.id.txt_total_points);
            txt_total_points.setText(String.format(context.getString(R.string.new_score_short), totalPoints));

            if (taskPoints > 0) {
                // The earned total is the bonus plus the task points, doubled for a thunderclap.
                // For points "50", bonus 10 and thunderclap true, (10 + 50) × 2 = 120 is shown.
                long totalEarningPoints = bindBonusPoints(alertLayout, taskPoints, bonus, bonusPercent);
                totalEarningPoints = bindThunderclapPoints(alertLayout,
                        taskPoints, totalEarningPoints, isThunderclapWololo);

                layout_score.setVisibility(VISIBLE);
                layout_no_score.setVisibility(GONE);

                TextView txt_points = alertLayout.findViewById(R.id.txt_points);
                String text = String.format(context.getString(R.string.new_score_short),
                        totalEarningPoints);
                txt_points.setText(text);
            } else {
                layout_score.setVisibility(GONE);
                layout_no_score.setVisibility(VISIBLE);
            }
        } else {
            layout_content_score.setVisibility(View.GONE);
        }

        // A zero-point task hides the total line whether or not the points module is on.
        if (taskPoints == 0) {
            layout_total_points.setVisibility(GONE);
        }

        // The ranking rows appear only when the task earned points, a ranking label was given and
        // the organization has a ranking with status "opened"; with no organization, id 0 is
        // queried.
        if (taskPoints > 0 && (rankingLabel != null && !rankingLabel.isEmpty())) {
            List<Ranking> rankings = SugarRecord.find(Ranking.class,
                    "m_organization = ? and m_status = ?",
                    String.valueOf(organization != null ? organization.getId() : 0),
                    "opened");

            if (!rankings.isEmpty()) {
                List<RankingAccount> rankingAccounts =
                        SugarRecord.find(RankingAccount.class, "m_ranking = ?", String.valueOf(rankings.get(0).getId()));

                layoutRankingPoints.setVisibility(VISIBLE);

                TextView txtRankingPoints = alertLayout.findViewById(R.id.txt_ranking_points);
                // rankingPoints is parsed with Integer.valueOf, so it must be numeric whenever
                // this block is reached.
                String text = String.format(context.getString(R.string.new_score_short), Integer.valueOf(rankingPoints));
                txtRankingPoints.setText(text);

                TextView txtLabelRanking = alertLayout.findViewById(R.id.txt_label_ranking);
                // The first RankingAccount row of the first open ranking gives the position text;
                // without a row, the given label is shown as is.
                if (!rankingAccounts.isEmpty()) {
                    RankingAccount rankingAccount = rankingAccounts.get(0);
                    txtLabelRanking.setText(String.format(context.getString(R.string.label_ranking_position), String.valueOf(rankingAccount.getPosition())));
                } else {
                    txtLabelRanking.setText(rankingLabel);
                }
            }
        }

        CircleImageView imgIconAvatar = alertLayout.findViewById(R.id.icon_avatar);
        CircleImageView imgIconOrganization = alertLayout.findViewById(R.id.icon_organization);
        CircleImageView imgIconOrganizationScore = alertLayout.findViewById(R.id.icon_organization_score);

        // favoriteLogin must be non-null and have an account with a profile; the avatar falls back
        // to item_user while loading or on error.
        Picasso
                .with(context)
                .load(favoriteLogin.getAccount().getProfile().getAvatar())
                .placeholder(R.drawable.item_user)
                .error(R.drawable.item_user)
                .into(imgIconAvatar);

        if (organization != null) {
            Picasso
                    .with(context)
                    .load(organization.getAvatar())
                    .placeholder(R.drawable.item_talkative)
                    .error(R.drawable.item_talkative)
                    .into(imgIconOrganization);

            Picasso
                    .with(context)
                    .load(organization.getAvatar())
                    .placeholder(R.drawable.item_talkative)
                    .error(R.drawable.item_talkative)
                    .into(imgIconOrganizationScore);
        }

        Button btnBackToTasks = alertLayout.findViewById(R.id.btn_back_to_tasks);

        alert.setCancelable(true).setView(alertLayout);

        final AlertDialog dialog1 = dialog;
        btnBackToTasks.setOnClickListener(v -> dismissSuccessDialog(dialog1, v));

        // When tasks were unlocked, the back button is replaced by two choices: view them through
        // the timeline tag filter, or just close.
        if (unlockTasks != null && unlockTasks > 0) {
            btnBackToTasks.setVisibility(GONE);

            View layoutUnlockedActions = alertLayout.findViewById(R.id.layout_unlocked_actions);
            TextView txtActionsLabel = alertLayout.findViewById(R.id.txt_actions_label);
            TextView txtUnlockedActions = alertLayout.findViewById(R.id.txt_unlocked_actions);
            Button btnViewUnlockedActions = alertLayout.findViewById(R.id.btn_view_unlocked_actions);
            Button btnNoViewUnlockedActions = alertLayout.findViewById(R.id.btn_no_view_unlocked_actions);
            final AlertDialog dialog2 = dialog;

            btnViewUnlockedActions.setOnClickListener(v -> showTagFilterFromSuccess(taskId, context, dialog2, v));
            btnNoViewUnlockedActions.setOnClickListener(v -> dismissUnlockedActionsDialog(dialog2, v));

            layoutUnlockedActions.setVisibility(VISIBLE);
            txtUnlockedActions.setText(String.valueOf(unlockTasks));
            // One unlocked task uses the singular label and two or more use the plural, for
            // example 1 gives "action" and 3 gives "actions".
            txtActionsLabel.setText(unlockTasks > 1 ? R.string.actions : R.string.action);
        }

        // A reward with points shows the badge-reward icon. A reward alone hides the no-score
        // block and its separator and shows the plain reward icon.
        if (StringUtils.isNotEmpty(taskReward)) {
            View layout_reward = alertLayout.findViewById(R.id.layout_reward);

            TextView txt_reward = alertLayout.findViewById(R.id.txt_reward);
            TextView txt_congrats = alertLayout.findViewById(R.id.txt_congrats);
            ImageView img_coin = alertLayout.findViewById(R.id.img_coin);

            layout_reward.setVisibility(VISIBLE);

            txt_reward.setText(taskReward);

            if (taskPoints > 0) {
                txt_congrats.setText(R.string.task_success_with_reward);
                img_coin.setImageResource(R.drawable.ic_badge_reward);
            }
            else {
                View layout_no_score = alertLayout.findViewById(R.id.layout_no_score);
                View img_reward_separator = alertLayout.findViewById(R.id.img_reward_separator);

                layout_no_score.setVisibility(GONE);
                img_reward_separator.setVisibility(GONE);

                txt_congrats.setText(R.string.task_success_only_reward);
                img_coin.setImageResource(R.drawable.ic_reward);
            }
        }

        return dialog;
    }

    /**
     * Builds the same success layout from a Task and local data. The organization is loaded by the
     * task's organization id, the ranking figures come from the stored RankingAccount, and the
     * unlocked count comes from the task's children. Unlike createSuccessDialog, no channel line
     * is filled in.
     */
    public AlertDialog createTaskSuccessDialog(final Context context,
                                               Login favoriteLogin,
                                               Task task) {

        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        LayoutInflater inflater =
                (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View alertLayout = inflater.inflate(R.layout.task_dialog_success, null);

        Organization organization = SugarRecord.findById(Organization.class, task.getOrganization());

        LinearLayout layoutRankingPoints = alertLayout.findViewById(R.id.layout_ranking_points);

        View layout_content_score = alertLayout.findViewById(R.id.layout_content_score);
        View layout_total_points = alertLayout.findViewById(R.id.layout_total_points);

        // The points can be null here; each check below tests for null before comparing.
        Long taskPoints = task.getWololoPoints();

        if (organization != null && organization.getOrganizationSettings() != null && organization.getOrganizationSettings().getModulePoints()) {
            View layout_score = alertLayout.findViewById(R.id.layout_score);
            View layout_no_score = alertLayout.findViewById(R.id.layout_no_score);
            layout_content_score.setVisibility(VISIBLE);

            long totalPoints = Long.parseLong(organization.getPoints());
            TextView txt_total_points = alertLayout.findViewById(R.id.txt_total_points);
            txt_total_points.setText(String.format(context.getString(R.string.new_score_short), totalPoints));

            if (taskPoints != null && taskPoints > 0) {
                long totalEarningPoints = bindBonusPoints(alertLayout,
                        taskPoints, task.getBonus(), task.getBonusPercent());
                totalEarningPoints = bindThunderclapPoints(alertLayout,
                        taskPoints, totalEarningPoints, task.isMeCreateThunderclapWololo());

                layout_score.setVisibility(VISIBLE);
                layout_no_score.setVisibility(GONE);

                TextView txt_points = alertLayout.findViewById(R.id.txt_points);
                TextView txt_congrats = alertLayout.findViewById(R.id.txt_congrats);

                // A positive wololo point value with no positive task points replaces the
                // congratulation text with response_poll_type_error and hides the score row.
                if(task.getPoints() != null && task.getPoints() > 0) {
                    String text = String.format(context.getString(R.string.new_score_short),
                            totalEarningPoints);
                    txt_points.setText(text);
                }
                else{
                    txt_congrats.setText(R.string.response_poll_type_error);
                    layout_score.setVisibility(GONE);
                }
            } else {
                layout_score.setVisibility(GONE);
                layout_no_score.setVisibility(VISIBLE);
            }
        } else {
            layout_content_score.setVisibility(View.GONE);
        }

        if (taskPoints == null || (taskPoints != null && taskPoints == 0)) {
            layout_total_points.setVisibility(GONE);
        }

        if (taskPoints != null && taskPoints > 0 ) {
            List<Ranking> rankings = SugarRecord.find(Ranking.class,
                    "m_organization = ? and m_status = ?",
                    String.valueOf(organization != null ? organization.getId() : 0),
                    "opened");

            if (!rankings.isEmpty()) {
                List<RankingAccount> rankingAccounts =
                        SugarRecord.find(RankingAccount.class, "m_ranking = ?", String.valueOf(rankings.get(0).getId()));

                // Ranking rows show only when the first open ranking has an account row. Both the
                // points and the position come from that row.
                if(!rankingAccounts.isEmpty()) {
                    RankingAccount rankingAccount = rankingAccounts.get(0);
                    layoutRankingPoints.setVisibility(VISIBLE);

                    TextView txtRankingPoints = alertLayout.findViewById(R.id.txt_ranking_points);
                    String text = String.format(context.getString(R.string.new_score_short), rankingAccount.getPoints());
                    txtRankingPoints.setText(text);

                    TextView txtLabelRanking = alertLayout.findViewById(R.id.txt_label_ranking);
                    txtLabelRanking.setText(String.format(context.getString(R.string.label_ranking_position),
                            String.valueOf(rankingAccount.getPosition())));
                }
            }
        }

        CircleImageView imgIconAvatar = alertLayout.findViewById(R.id.icon_avatar);
        CircleImageView imgIconOrganization = alertLayout.findViewById(R.id.icon_organization);
        CircleImageView imgIconOrganizationScore = alertLayout.findViewById(R.id.icon_organization_score);

        Picasso
                .with(context)
                .load(favoriteLogin.getAccount().getProfile().getAvatar())
                .placeholder(R.drawable.item_user)
                .error(R.drawable.item_user)
                .into(imgIconAvatar);

        if (organization != null) {
            Picasso
                    .with(context)
                    .load(organization.getAvatar())
                    .placeholder(R.drawable.item_talkative)
                    .error(R.drawable.item_talkative)
                    .into(imgIconOrganization);

            Picasso
                    .with(context)
                    .load(organization.getAvatar())
                    .placeholder(R.drawable.item_talkative)
                    .error(R.drawable.item_talkative)
                    .into(imgIconOrganizationScore);
        }

        Button btnBackToTasks = alertLayout.findViewById(R.id.btn_back_to_tasks);

        alert.setCancelable(true).setView(alertLayout);

        // The dialog is created after the view and cancelable flag are set on the builder, so both
        // take effect.
        AlertDialog dialog = alert.create();

        final AlertDialog dialog1 = dialog;
        btnBackToTasks.setOnClickListener(v -> dismissSuccessNoActions(dialog1, v));

        if (task.getChildrenCount() != null && task.getChildrenCount() > 0) {
            btnBackToTasks.setVisibility(GONE);

            View layoutUnlockedActions = alertLayout.findViewById(R.id.layout_unlocked_actions);
            TextView txtActionsLabel = alertLayout.findViewById(R.id.txt_actions_label);
            TextView txtUnlockedActions = alertLayout.findViewById(R.id.txt_unlocked_actions);
            Button btnViewUnlockedActions = alertLayout.findViewById(R.id.btn_view_unlocked_actions);
            Button btnNoViewUnlockedActions = alertLayout.findViewById(R.id.btn_no_view_unlocked_actions);
            final AlertDialog dialog2 = dialog;

            // The view button filters the timeline by this task's id tag, "#t" followed by the id.
            btnViewUnlockedActions.setOnClickListener(v -> showTagFilterFromTask(task, context, dialog2, v));
            btnNoViewUnlockedActions.setOnClickListener(v -> dismissChildrenDialog(dialog2, v));

            layoutUnlockedActions.setVisibility(VISIBLE);
            txtUnlockedActions.setText(String.valueOf(task.getChildrenCount()));
            txtActionsLabel.setText(task.getChildrenCount() > 1 ? R.string.actions : R.string.action);
        }

        if (StringUtils.isNotEmpty(task.getWololoReward())) {
            View layout_reward = alertLayout.findViewById(R.id.layout_reward);

            TextView txt_reward = alertLayout.findViewById(R.id.txt_reward);
            TextView txt_congrats = alertLayout.findViewById(R.id.txt_congrats);
            ImageView img_coin = alertLayout.findViewById(R.id.img_coin);

            layout_reward.setVisibility(VISIBLE);

            txt_reward.setText(task.getWololoReward());

            if (taskPoints != null && taskPoints > 0) {
                txt_congrats.setText(R.string.task_success_with_reward);
                img_coin.setImageResource(R.drawable.ic_badge_reward);
            }
            else {
                View layout_no_score = alertLayout.findViewById(R.id.layout_no_score);
                View img_reward_separator = alertLayout.findViewById(R.id.img_reward_separator);

                layout_no_score.setVisibility(GONE);
                img_reward_separator.setVisibility(GONE);

                txt_congrats.setText(R.string.task_success_only_reward);
                img_coin.setImageResource(R.drawable.ic_reward);
            }
        }

        return dialog;
    }

    /**
     * Shows the server's preview page for a task in a WebView. The channel picks the header icon
     * and label, and an unlisted channel leaves the defaults. The page loads only when an app
     * login exists, and it is requested with the login token as the Authorization header. Links
     * the page opens go to external apps and not into the WebView.
     */
    public AlertDialog createPreviewDialog(final BaseActivity activity,
                                           String channel,
                                           String action,
                                           Long taskId) {
        View contentView = LayoutInflater.from(activity).inflate(R.layout.task_preview_web_content, null);
        WebView webView = contentView.findViewById(R.id.wv_content);
        TextView txtSocial = contentView.findViewById(R.id.txt_social);
        ImageView imgSocial = contentView.findViewById(R.id.img_social);

        ImageView imgClose = contentView.findViewById(R.id.img_close);
        View loadingView = contentView.findViewById(R.id.loading);


        switch (channel) {
            case "twitter":
                imgSocial.setImageResource(R.drawable.item_twitter);
                txtSocial.setText(activity.getString(R.string.channel_twitter));
                break;
            case "facebook":
                imgSocial.setImageResource(R.drawable.item_facebook);
                txtSocial.setText(activity.getString(R.string.channel_facebook));
                break;
            case "instagram":
                imgSocial.setImageResource(R.drawable.item_instagram);
                txtSocial.setText(activity.getString(R.string.channel_instagram));
                break;
            case "linkedin":
                imgSocial.setImageResource(R.drawable.item_linkedin);
                txtSocial.setText(activity.getString(R.string.channel_linkedin));
                break;
            case "whatsapp":
                imgSocial.setImageResource(R.drawable.item_whatsapp);
                txtSocial.setText(activity.getString(R.string.channel_whatsapp));
                break;
            case "vimeo":
                imgSocial.setImageResource(R.drawable.item_vimeo);
                txtSocial.setText(activity.getString(R.string.channel_vimeo));
                break;
            case "youtube":
                imgSocial.setImageResource(R.drawable.item_youtube);
                txtSocial.setText(activity.getString(R.string.channel_youtube));
                break;
        }

        // && binds tighter than ||, so YouTube always gets the 400 dp height, while Facebook and
        // LinkedIn get it only for the "watch" action.
        if ("youtube".equals(channel) || ("facebook".equals(channel) || "linkedin".equals(channel)) && "watch".equals(action)) {
            FrameLayout.LayoutParams layoutParams =
                    (FrameLayout.LayoutParams) webView.getLayoutParams();
            layoutParams.height = DimensionUtils.dpToPx(400);
        }

        webView.getSettings().setJavaScriptEnabled(true);
        // Exposes reloadPreview to page scripts under the name "Talkative"; only the method marked
        // @JavascriptInterface is callable from JavaScript.
        webView.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void reloadPreview(final String url) {
                if (activity.isFinishing())
                    return;

                // Only http and https URLs are loaded; null or any other scheme is ignored.
                if (!isWebUrl(url))
                    return;

                // JavascriptInterface methods run on a WebView background thread, and the WebView
                // may only be used from the main thread, so the load is posted there.
                activity.runOnUiThread(() -> loadUrl(webView, url));
            }

            private boolean isWebUrl(String url) {
                if (url == null)
                    return false;
                String scheme = Uri.parse(url).getScheme();
                return "https".equalsIgnoreCase(scheme) || "http".equalsIgnoreCase(scheme);
            }

            private void loadUrl(WebView webView, String url) {
                webView.loadUrl(url);
            }
        }, "Talkative");

        webView.setBackgroundColor(activity.getResources().getColor(R.color.background));
        webView.getSettings().setAllowFileAccess(false);
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true keeps the WebView from navigating. The URL is handed to the
                // system as ACTION_VIEW, and if no app can open it the click does nothing.
                if (activity.isFinishing())
                    return true;

                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                try {
                    activity.startActivity(intent);
                } catch (ActivityNotFoundException ignored) {
                }
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                loadingView.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
                // Replacing the layout params with MATCH_PARENT on each finished load also
                // replaces the 400 dp height set earlier.
                webView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                // Reload the preview from the first iframe's source.
                if (action.equals("share")) {
                    // For share previews, the first iframe's src is passed back to reloadPreview.
                    // If the page has no iframe, reading src on undefined throws in the page and
                    // nothing is reloaded. action must be non-null for equals.
                    view.loadUrl("javascript:Talkative.reloadPreview(document.querySelectorAll(\"iframe\")[0].src)");
                }
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                loadingView.setVisibility(View.VISIBLE);
                webView.setVisibility(View.GONE);
                super.onPageStarted(view, url, favicon);
            }
        });

        // The same cookie setup as the web-view dialog, including third-party cookies from API 21.
        CookieManager.getInstance().setAcceptCookie(true);
        if (Build.VERSION.SDK_INT >= 21) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }

        Login favoriteLogin = MobifyApplication.getInstance().getLogin();

        AlertDialog dialog = new AlertDialog
                .Builder(activity)
                .setView(contentView)
                .create();
        if (favoriteLogin != null) {
            Map<String, String> headers = new HashMap<>();
            headers.put("Authorization", favoriteLogin.getToken());

            // The base URL comes from the centurion_url string resource; for id 7 the path
            // "v1/tasks/7/preview/" is appended directly, so the resource must end with a slash.
            // The extra headers apply only to this request.
            webView.loadUrl(String.format(Locale.getDefault(), "%sv1/tasks/%d/preview/", activity.getString(R.string.centurion_url), taskId), headers);
        }

        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        return dialog;
    }

    @SuppressLint("StaticFieldLeak")
    public void prepareImageTask(final BaseActivity activity, final Task task, final MediaPrepareCallback callback) {

        if (StringUtils.isNotEmpty(task.getWololoTargetImage())) {

            if (androidx.core.content.ContextCompat.checkSelfPermission(activity, Build.VERSION.SDK_INT >= 33 ?
                    android.Manifest.permission.READ_MEDIA_IMAGES : android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                StoragePermissions.Factory.requestStoragePermissions(activity);
                return;
            }

            new AsyncTask<String, Void, String>() {
                @Override
                protected void onPreExecute() {
                    callback.onPrepareStart();
                }

                @Override
                protected String doInBackground(String... params) {
                    // Download the target image.
                    Call<ResponseBody> request = MobifyApplication.getInstance().getCenturionInterface()
                            .getUrl(task.getWololoTargetImage());

                    final String[] filename = new String[1];

                    Executor<ResponseBody> executor = new Executor<>();
                    executor.execSync(request, new APICallbackImpl<ResponseBody>() {
                        @Override
                        public void onSuccess(ResponseBody body) {
                            filename[0] = "image_task";
                            ImageSaver.Saver.saveBody(body, filename[0], false);
                        }

                        @Override
                        public void onError(String error) {
                            filename[0] = null;
                        }
                    });

                    return filename[0];
                }

                @Override
                protected void onPostExecute(String filename) {
                    if (filename != null) {
                        // image saved
                        task.setLocalWololoTargetImage("file://" + (ImageCache.getExternalImagePath(filename)));
                    }
                    // The callback fires even when the activity is finishing, since this task does
                    // not check the activity state.
                    callback.onPrepared(task, filename);
                }
            }.execute();
        }
    }

    @SuppressLint("StaticFieldLeak")
    public void prepareVideoTask(final BaseActivity activity, final Task task, final MediaPrepareCallback callback) {

        if (StringUtils.isNotEmpty(task.getWololoTargetMovie())) {
            if (androidx.core.content.ContextCompat.checkSelfPermission(activity, Build.VERSION.SDK_INT >= 33 ?
                    android.Manifest.permission.READ_MEDIA_VIDEO : android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                StoragePermissions.Factory.requestStoragePermissions(activity);
                return;
            }
            
            new AsyncTask<String, Void, String>() {
                @Override
                protected void onPreExecute() {
                    callback.onPrepareStart();
                }

                @Override
                protected String doInBackground(String... params) {
                    // Download the target movie.
                    Call<ResponseBody> request = MobifyApplication.getInstance().getCenturionInterface()
                            .getUrl(task.getWololoTargetMovie());

                    final String[] filename = new String[1];

                    Executor<ResponseBody> executor = new Executor<>();
                    executor.execSync(request, new APICallbackImpl<ResponseBody>() {
                        @Override
                        public void onSuccess(ResponseBody body) {
                            filename[0] = "movie_task";
                            ImageSaver.Saver.saveBody(body, filename[0], true);
                        }

                        @Override
                        public void onError(String error) {
                            filename[0] = null;
                        }
                    });

                    return filename[0];
                }

                @Override
                protected void onPostExecute(String filename) {
                    if (filename != null) {
                        // movie saved
                        task.setLocalWololoTargetMovie("file://" + (ImageCache.getVideoPath(filename)));
                    }
                    callback.onPrepared(task, filename);
                }
            }.execute();
        }
    }

    /**
     * Sends a message and a share id together in one update, so both reach the server in a single
     * request with one completion handler.
     */
    public void submitMessageAndShareId(String message, String shareId, Task task) {
        Map<String, String> body = new HashMap<>();
        body.put("message", message);
        body.put("share_id", shareId);
        TaskRepository.getInstance().updateTaskFields(task, body, new TaskCompletionHandler(task));
    }
}
