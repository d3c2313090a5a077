package media.talkative.mobify.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import br.com.cni.talkative.R;

import com.orm.SugarRecord;

import java.util.HashMap;
import java.util.Map;

import app.account.DeepLinkHandler;
import app.navigation.NavigationFragment;
import app.tasks.listeners.TaskActionListener;
import app.util.SocialLogin;
import app.util.TaskDialogs;
import app.util.TutorialHelper;
import events.EventDispatcher;
import media.talkative.mobify.base.BaseNavigationCollapsingActivity;
import media.talkative.mobify.base.MobifyApplication;
import media.talkative.mobify.models.Login;
import media.talkative.mobify.models.Organization;
import media.talkative.mobify.models.Task;
import media.talkative.mobify.views.player.FacebookPlayerActivity;
import timeline.TimelineFragment;
import ui.fragments.NoOrganizationFragment;

/**
 * The main screen: the timeline (or, for an account without an active organization, the screen
 * that says so) under the ranking strip, with the drawer. It performs the tasks that the timeline's
 * cards ask for, as the task's screen does, and shows their results.
 */
public class MainActivity extends BaseNavigationCollapsingActivity implements TimelineFragment.TimelineListener,
        TaskDialogs.TaskResultListener, TaskDialogs.MediaPrepareCallback, TaskActionListener {

    private DrawerLayout drawerLayout;
    private TimelineFragment timelineFragment;
    private String uuid;
    private boolean showTimeline;
    /**
     * The task handed to TaskDialogs with every activity result, set before each flow that returns
     * through onActivityResult.
     */
    private Task manualTask;
    private AlertDialog connectDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        drawerLayout = findViewById(R.id.drawer_layout);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_menu);
        }

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // The onboarding invitation of a deep link goes to the timeline, which consumes it.
            uuid = extras.getString("UUID_PARAM");
            if (extras.getBoolean("FROM_DEEP_LINK_PARAM", false)) {
                DeepLinkHandler.INSTANCE.clearPendingLink();
            }
            // A tag tapped on a post asks for the timeline, filtered by the "filterByTag" pref.
            showTimeline = "timeline".equals(extras.getString("SHOW_PAGE"));
            // A badge or task result opened from its push notification: BaseActivity shows its dialog.
        }
        // A link opened before the login opens now.
        DeepLinkHandler.INSTANCE.restorePendingLink();

        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.navigation_container, NavigationFragment.Companion.newInstance())
                    .commit();
        }
        TutorialHelper.showSection(this, 0, true);
    }

    @Override
    protected void onStart() {
        super.onStart();
        EventDispatcher.getInstance().addTaskListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Also when the user comes back: joining an organization elsewhere brings the timeline.
        showPage();
    }

    @Override
    protected void onStop() {
        EventDispatcher.getInstance().removeTaskListener(this);
        super.onStop();
    }

    /**
     * The timeline, unless the account has no active organization and the timeline was not asked
     * for.
     */
    private void showPage() {
        boolean hasOrganization = SugarRecord.count(Organization.class, "m_status=?", new String[]{"active"}) > 0;
        Fragment current = getSupportFragmentManager().findFragmentById(R.id.container);
        if (hasOrganization || showTimeline) {
            if (!(current instanceof TimelineFragment)) {
                timelineFragment = TimelineFragment.Companion.newInstance(uuid);
                getSupportFragmentManager().beginTransaction().replace(R.id.container, timelineFragment).commit();
            } else {
                timelineFragment = (TimelineFragment) current;
            }
        } else if (!(current instanceof NoOrganizationFragment)) {
            timelineFragment = null;
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, NoOrganizationFragment.newInstance()).commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            drawerLayout.openDrawer(GravityCompat.START, false);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START, false);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        TaskDialogs.getInstance().onActivityResult(this, this, requestCode, resultCode, data, manualTask);
    }

    // TimelineFragment.TimelineListener: each task of a card, by channel and type

    @Override
    public void openDetail(Task task) {
        if (task != null) {
            startActivity(new Intent(this, TaskDetailActivity.class).putExtra("task_id", task.getId()));
        }
    }

    @Override
    public void shareLinkedin(Task task) {
        TaskDialogs.getInstance().completeTask(task);
    }

    @Override
    public void openUrl(Task task) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(task.getWololoTargetUrl())));
        TaskDialogs.getInstance().completeTask(task);
    }

    @Override
    public void markRead(Task task) {
        startActivity(new Intent(this, PublishDetailActivity.class)
                .putExtra("publish_id", Long.valueOf(task.getmWololoTargetId())));
        TaskDialogs.getInstance().completeTask(task);
    }

    @Override
    public void openMultipoll(Task task, Map<String, String> params) {
        manualTask = task;
        TaskDialogs.getInstance().submitOptions(this, task, fields(params));
    }

    @Override
    public void votePoll(Task task, Map<String, String> params) {
        manualTask = task;
        TaskDialogs.getInstance().submitOption(this, task, fields(params));
    }

    @Override
    public void openMessage(Task task, Map<String, String> params) {
        manualTask = task;
        TaskDialogs.getInstance().submitAnswer(this, task, fields(params));
    }

    @Override
    public void openImage(Task task, Map<String, String> params) {
        manualTask = task;
        TaskDialogs.getInstance().submitImageFile(this, task, fields(params));
    }

    @Override
    public void openProfile(Task task, Map<String, String> params) {
        manualTask = task;
        TaskDialogs.getInstance().submitTaskForm(this, task, fields(params));
    }

    private static Map<String, String> fields(Map<String, String> params) {
        return params != null ? params : new HashMap<String, String>();
    }

    @Override
    public void openCheckin(final Task task) {
        requestLocationForCheckin(true, new TaskDialogs.LocationCallback() {
            @Override
            public void onLocation(double lat, double lng) {
                TaskDialogs.getInstance().submitLocation(task, String.valueOf(lat), String.valueOf(lng));
            }
        });
    }

    @Override
    public void openYoutube(Task task) {
        manualTask = task;
        TaskDialogs.getInstance().openYoutubePlayer(this, task);
    }

    @Override
    public void openVimeo(Task task) {
        manualTask = task;
        TaskDialogs.getInstance().openVimeoPlayer(this, task);
    }

    @Override
    public void watchVideo(Task task) {
        manualTask = task;
        startActivityForResult(new Intent(this, FacebookPlayerActivity.class).putExtra("TASK_KEY", task), 64212);
    }

    @Override
    public void shareFacebook(Task task) {
        shareOnFacebook(task);
    }

    @Override
    public void commentFacebook(Task task) {
        shareOnFacebook(task);
    }

    private void shareOnFacebook(final Task task) {
        manualTask = task;
        TaskDialogs.getInstance().shareOnFacebook(this, task, new TaskDialogs.ShareCallback() {
            @Override
            public void onShared(String postId) {
                TaskDialogs.getInstance().submitMessageAndShareId(null, postId, task);
            }

            @Override
            public void onCanceled() {
                showAlert(getString(R.string.action_not_finished), getString(R.string.action_not_finished_description));
            }

            @Override
            public void onError() {
                showError(getString(R.string.generic_error));
            }
        });
    }

    @Override
    public void likeFacebookPost(Task task) {
        manualTask = task;
        TaskDialogs.getInstance().validateTaskUrl(this, task);
    }

    /**
     * Images and movies are downloaded first and shared in onPrepared.
     */
    @Override
    public void shareFacebookImage(Task task) {
        if ("image".equals(task.getType())) {
            TaskDialogs.getInstance().prepareImageTask(this, task, this);
        } else if ("movie".equals(task.getType())) {
            TaskDialogs.getInstance().prepareVideoTask(this, task, this);
        }
    }

    @Override
    public void openInstagram(Task task) {
        if ("image".equals(task.getType())) {
            TaskDialogs.getInstance().prepareImageTask(this, task, this);
        } else if ("movie".equals(task.getType())) {
            TaskDialogs.getInstance().prepareVideoTask(this, task, this);
        } else {
            manualTask = task;
            TaskDialogs.getInstance().performTask(this, task);
        }
    }

    /**
     * Warns first that the task goes on in the other app, until the user asks not to be warned.
     */
    @Override
    public void likeInstagram(final Task task) {
        final SharedPreferences preferences = getSharedPreferences("LoginPersistence", MODE_PRIVATE);
        if (preferences.getBoolean("NEED_EXTERNAL_TASK_ALERT", true)) {
            showDialog(TaskDialogs.getInstance().createExternalDialog(this, new TaskDialogs.ExternalTaskCallback() {
                @Override
                public void onConfirm(boolean stopAsking) {
                    if (stopAsking) {
                        preferences.edit().putBoolean("NEED_EXTERNAL_TASK_ALERT", false).apply();
                    }
                    openInstagram(task);
                }

                @Override
                public void onCanceled() {
                }
            }));
        } else {
            openInstagram(task);
        }
    }

    @Override
    public void shareMedia(Task task) {
        TaskDialogs.getInstance().openTwitterDialog(this, task);
    }

    @Override
    public void postTweet(Task task) {
        TaskDialogs.getInstance().openTwitterDialog(this, task);
    }

    @Override
    public void likeTask(Task task) {
        TaskDialogs.getInstance().openTwitterDialog(this, task);
    }

    @Override
    public void shareRetweet(Task task) {
        TaskDialogs.getInstance().openTwitterDialog(this, task);
    }

    @Override
    public void shareWhatsappMovie(Task task) {
        manualTask = task;
        TaskDialogs.getInstance().shareVideoTaskWrapper(this, task);
    }

    @Override
    public void shareWhatsappImage(Task task) {
        manualTask = task;
        TaskDialogs.getInstance().shareImageTaskWrapper(this, task);
    }

    @Override
    public void sendWhatsappMessage(Task task) {
        manualTask = task;
        TaskDialogs.getInstance().shareText(this, task);
    }

    @Override
    public void openLink(Task task) {
        manualTask = task;
        TaskDialogs.getInstance().shareOnWhatsapp(this, task);
    }

    /**
     * Asks the user to connect the network; the card's callback hears how it went.
     */
    @Override
    public void requestLogin(int loginResId, String networkName, final SocialLogin.LoginCallback loginCallback) {
        Login login = MobifyApplication.getInstance().getLogin();
        connectDialog = TaskDialogs.getInstance().createConnectDialog(this, login, loginResId, networkName,
                new SocialLogin.LoginCallback() {
                    @Override
                    public void onSuccess() {
                        dismissConnectDialog();
                        if (loginCallback != null) {
                            loginCallback.onSuccess();
                        }
                    }

                    @Override
                    public void onError(String message) {
                        dismissConnectDialog();
                        if (loginCallback != null) {
                            loginCallback.onError(message);
                        }
                    }
                });
        showDialog(connectDialog);
    }

    private void dismissConnectDialog() {
        if (connectDialog != null && connectDialog.isShowing()) {
            connectDialog.dismiss();
        }
    }

    @Override
    public void showFilter(String tag) {
        if (tag != null && timelineFragment != null) {
            timelineFragment.applySearchFilter(tag);
        }
    }

    // TaskDialogs.TaskResultListener (showAlert and showError are BaseActivity's)

    /**
     * The task went on in another app: the user says whether it was done.
     */
    @Override
    public void onTaskCompleted(final Task task) {
        showDialog(TaskDialogs.getInstance().createPendingDialog(this, new TaskDialogs.PendingTaskCallback() {
            @Override
            public void onConfirm() {
                task.setIsPending(true);
                TaskDialogs.getInstance().completeTask(task);
            }

            @Override
            public void onCanceled() {
            }
        }));
    }

    @Override
    public void onCheckinError(Task task) {
        showDialog(TaskDialogs.getInstance().createPendingErrorDialog(this, null,
                task.getId(), task.getTitle(), "", task.getChannel(), task.getType(),
                String.valueOf(task.getWololoPoints()), null, null, task.getTitle()));
    }

    @Override
    public void onUnknownError() {
        showDialog(TaskDialogs.getInstance().createErrorDialog(this));
    }

    // TaskDialogs.MediaPrepareCallback

    @Override
    public void onPrepareStart() {
        showLoadingSpinner();
    }

    /**
     * A prepared Facebook file is shared, a prepared Instagram file goes to the app.
     */
    @Override
    public void onPrepared(Task task, String filename) {
        hideLoadingSpinner();
        if (filename == null) {
            showError(getString(R.string.generic_error));
        } else if ("facebook".equals(task.getChannel())) {
            shareOnFacebook(task);
        } else if ("instagram".equals(task.getChannel())) {
            manualTask = task;
            TaskDialogs.getInstance().performTask(this, task);
        }
    }

    // TaskActionListener: the result of a task performed from the timeline

    @Override
    public void onTaskStarted(Task task) {
        showLoadingSpinner(true);
    }

    @Override
    public void onTaskLoginRequired(String answer, Task task) {
    }

    /**
     * A finished task shows its success dialog, unless the user only said it was done elsewhere.
     */
    @Override
    public void onTaskFinished(final Task task) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Login login = MobifyApplication.getInstance().getLogin();
                if (task != null && login != null && !task.isPending() && !isFinishing()) {
                    showDialog(TaskDialogs.getInstance().createTaskSuccessDialog(MainActivity.this, login, task));
                }
            }
        });
    }

    @Override
    public void onTaskRequestFinished(Task task) {
        hideLoadingSpinner(true);
    }

    @Override
    public void onTaskError(final String status, final Task task) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TaskDialogs.getInstance().handleShareError(MainActivity.this, MainActivity.this,
                        MobifyApplication.getInstance().getLogin(), status, task);
            }
        });
    }
}
