/*
 * Shows one task fetched from the server, lays out its card according to the task's channel and
 * type, and runs the action that the perform button maps to for that pair. onCreate binds the
 * views, registers with EventDispatcher and calls loadTask. loadTask's response fills the cached
 * fields that populateFields turns into header colours, type-specific answer views (single or
 * multi poll, text reply, photo, profile form), button labels and click handlers. The perform
 * handler passes most work to the TaskDialogs singleton, first storing the task in manualTask or
 * pendingTask so onActivityResult can finish the flow. Results return through the listener and
 * callback methods, which show dialogs, toggle the spinner, rebuild the card or close the screen;
 * read and open_url tasks count as done only after the user stayed away at least ten seconds,
 * timed from onStop.
 */
package media.talkative.mobify.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import br.com.cni.talkative.R;

import com.orm.SugarRecord;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import imageload.LoadResult;

import media.talkative.mobify.base.BaseToolbarActivity;
import media.talkative.mobify.base.MobifyApplication;
import media.talkative.mobify.base.api.APICallbackImpl;
import media.talkative.mobify.base.api.Executor;
import media.talkative.mobify.models.DelayedTask;
import media.talkative.mobify.models.Login;
import media.talkative.mobify.models.Organization;
import media.talkative.mobify.models.Task;
import media.talkative.mobify.views.player.FacebookPlayerActivity;

import app.util.ChannelPackages;
import app.util.DateUtils;
import app.util.ImageCache;
import app.util.SocialLogin;
import app.util.StringUtils;
import app.util.TaskDialogs;

import app.account.DeepLinkHandler;
import app.account.PushSettingsManager;
import app.account.TaskRepository;

import app.tasks.listeners.JobListener;
import app.tasks.listeners.TaskActionListener;

import events.EventDispatcher;

import retrofit2.Call;

public class TaskDetailActivity extends BaseToolbarActivity implements TaskDialogs.TaskResultListener,
        TaskActionListener, TaskDialogs.MediaPrepareCallback, JobListener {

    /**
     * Request code shared by openWebUrl and openPublishDetail. onActivityResult uses it to run the
     * ten-second read check against pendingTask; results with any other request code go on to the
     * superclass instead.
     */
    private static int readTaskRequestCode = 101;
    /**
     * Opened in onCreate from the "LoginPersistence" file. It holds the per-network logged flags
     * (fb_logged, twitter_logged, insta_logged, li_logged) that decide between the connect and
     * perform buttons, and the NEED_EXTERNAL_TASK_ALERT flag. It is only opened when a login
     * exists.
     */
    private SharedPreferences preferences;
    private long taskId;
    /**
     * Holds the cover image address that loadTask gets from ImageCache.getImageUrl for the task.
     * populateFields shows the cover only when this is non-null and non-empty, and hides it
     * otherwise.
     */
    private String taskJson;
    private String taskTitle;
    private String taskDescription;
    /**
     * Set by the type switch in populateFields and written to the perform button later in the same
     * pass. A type not matched by that switch leaves the previous value, which is null on the
     * first pass.
     */
    private String actionLabel;
    /**
     * Task handed to TaskDialogs by the action in flight. onActivityResult passes it back to
     * TaskDialogs.onActivityResult. onSaveInstanceState saves it and onCreate restores it, so it
     * survives activity recreation.
     */
    private Task manualTask;

    /**
     * Set only while a read or open_url screen is open for a result. onStop stamps readStartedAt
     * while it is set, and onActivityResult consumes it and then clears it.
     */
    private Task pendingTask;
    private View contentLayout;
    private View placeholderView;
    private ImageView coverImage;
    private CircleImageView socialNetworkIcon;
    private Button connectButton;
    private Button performButton;
    private TextView taskTitleView;
    private TextView taskSubtitleView;
    private TextView taskDescriptionView;
    private ImageView separatorImage;
    private View expandedView;
    private View headerView;
    private View scrollView;
    private TextView organizationNameText;
    private TextView taskTypeText;
    private CircleImageView organizationAvatar;
    private ImageView coinIcon;
    private TextView pointsText;
    private ViewGroup contentContainer;
    private TextView closeAtText;
    private View pointsContainer;
    private ImageView previewView;
    private ImageView photoHolder;
    /**
     * Wall-clock milliseconds at which the activity stopped while pendingTask was set, persisted
     * under "mReadTaskInitAt". Example: stopped at t and returned at t+12000, so the read counts;
     * returned at t+4000, so the not-read alert appears.
     */
    private long readStartedAt;

    private View thunderclapLayout;
    private ImageView thunderclapIndicator;
    private Switch thunderclapSwitch;
    private View thunderclapProgress;
    private View thunderclapRemaining;

    private View rewardLayout;
    private TextView rewardText;

    /**
     * Hidden first so that a repeated populate pass clears a reward that is no longer set. The
     * layout is shown with the task's reward text only when StringUtils.isNotEmpty accepts it.
     * This reads the task field, so it runs only after loadTask has filled it; populateFields
     * calls it last.
     */
    private void updateRewardView() {

        rewardLayout.setVisibility(View.GONE);

        if (StringUtils.isNotEmpty(task.getWololoReward())) {
            rewardLayout.setVisibility(View.VISIBLE);
            rewardText.setText(task.getWololoReward());
        }
    }

    /**
     * Resets both thunderclap views, then leaves them hidden when the task's mode is "task". For
     * other modes, a goal at or above 100 keeps the layout hidden and shows the indicator only if
     * the user joined. Below 100, the progress layout appears and both action buttons are disabled
     * with the waiting label, overriding the enabling that populateFields did just before calling
     * this.
     */
    private void updateThunderclapView() {

        thunderclapLayout.setVisibility(View.GONE);

        thunderclapIndicator.setVisibility(View.INVISIBLE);

        if (!"task".equals(task.getMode())) {

            if (task.getThunderclapGoalPercent() >= 100) {

                if (task.isMeCreateThunderclapWololo()) {
                    thunderclapIndicator.setVisibility(View.VISIBLE);
                }

            } else {
                thunderclapLayout.setVisibility(View.VISIBLE);

                connectButton.setEnabled(false);
                performButton.setEnabled(false);
                connectButton.setText(R.string.thunderclap_waiting);
                performButton.setText(R.string.thunderclap_waiting);

                // The progress and remaining bars share a total weight of 100. Example: a goal
                // percent of 35 gives the progress bar weight 35 and the remaining bar 65, so the
                // filled part takes 35% of the row.
                float percent = Math.min(100f, task.getThunderclapGoalPercent());

                // re-apply the layout params so the new weights take effect
                ((LinearLayout.LayoutParams) thunderclapProgress.getLayoutParams()).weight = percent;
                thunderclapProgress.setLayoutParams(thunderclapProgress.getLayoutParams());
                ((LinearLayout.LayoutParams) thunderclapRemaining.getLayoutParams()).weight = (100 - percent);
                thunderclapRemaining.setLayoutParams(thunderclapRemaining.getLayoutParams());

                // The check state is set before the new listener is attached. setThunderclapMine
                // compares against the task's own flag, so a state equal to that flag sends no
                // request even if a listener from an earlier pass is still attached. The listener
                // reads the task field at toggle time.
                thunderclapSwitch.setChecked(task.isMeCreateThunderclapWololo());
                thunderclapSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        setThunderclapMine(task, isChecked);
                    }
                });
            }
        }
    }

    /**
     * Looked up from local SugarRecord storage in populateFields by organizationId.
     * shareInvitation reads its invitation URL, and the points rule reads its settings.
     */
    private Organization organization;
    private Login login;
    private Long organizationId;
    /**
     * The connect dialog built by showConnectDialog. Its login callbacks dismiss it only if it is
     * still showing.
     */
    private AlertDialog currentDialog;
    private String channel;
    private String type;
    /**
     * Text of the last tapped single-poll option, with apostrophes already stripped by
     * populateSinglePoll. submitPollAnswer sends it as "option"; it is null when nothing was
     * tapped.
     */
    private String selectedOption;

    /**
     * TextViews of the checked multi-poll options, in tap order. Membership is the checked state,
     * and submitMultiPollAnswer reads their text. populateMultiPoll replaces it with an empty list
     * each time it runs.
     */
    private List<TextView> selectedAnswers;
    private TextView answerText;
    private TextView workPlaceText;
    private TextView workRoleText;
    private TextView workAreaText;
    private View workRoleLayout;
    private View workPlaceLayout;
    private View workAreaLayout;
    private View workUnitLayout;
    private TextView workUnitText;
    private Task task;
    private String points;
    private String closeAt;

    /**
     * Row views of the single-poll options. The option click listener walks them to reset every
     * row before marking the tapped one.
     */
    private List<ViewGroup> pollOptionViews;

    /**
     * Selected positions in the four profile-form dialogs, where -1 means nothing chosen. That
     * value preselects no item when a dialog opens and makes the profile submission send an empty
     * string for that field.
     */
    int workPlaceIndex = -1;
    int workRoleIndex = -1;
    int workAreaIndex = -1;
    int workUnitIndex = -1;

    private void onWorkPlaceClicked(View view){
        showWorkPlaceDialog();
    }

    private void onWorkRoleClicked(View view){
        showWorkRoleDialog();
    }

    private void onWorkAreaClicked(View view){
        showWorkAreaDialog();
    }

    private void onWorkUnitClicked(View view){
        showWorkUnitDialog();
    }

    /**
     * The badge's Boolean tag records whether a photo is attached; populatePhotoPoll starts it at
     * false. When true, tapping removes the photo: the placeholder image returns, the badge goes
     * back to the add icon, and the holder's tag is cleared to an empty string so
     * submitPhotoAnswer sends nothing. When false, takePhoto is asked for a photo and onPhotoTaken
     * finishes the change.
     */
    private void togglePhoto(ImageView icon, View view) {
        boolean tag = (Boolean) icon.getTag();
        if (tag) {
            photoHolder.setImageResource(R.drawable.square_bonus_on);
            icon.setImageResource(R.drawable.item_pic);
            icon.setTag(false);
            photoHolder.setTag("");
        } else {
            takePhoto(true, result -> onPhotoTaken(icon, result));
        }
    }

    /**
     * On success the bitmap is shown and the result message is kept as the holder's tag, which
     * submitPhotoAnswer later sends as the "file" parameter; the badge switches to the remove icon
     * with tag true. On error a generic error shows, then the same reset as removing a photo runs,
     * so no earlier reference stays attached.
     */
    private void onPhotoTaken(ImageView icon, LoadResult result) {
        if (result.getError() == null) {
            photoHolder.setImageBitmap(result.getBitmap());

            photoHolder.setTag(result.getMessage());
            icon.setImageResource(R.drawable.ic_remove_pic);
            icon.setTag(true);
        } else {
            showError(getString(R.string.generic_error));
            photoHolder.setImageResource(R.drawable.square_bonus_on);
            icon.setImageResource(R.drawable.item_pic);
            icon.setTag(false);
            photoHolder.setTag("");
        }
    }

    /**
     * Single-choice list from cni_work_place, with the current workPlaceIndex preselected (none
     * when -1). onWorkPlaceSelected applies the pick and dismisses the dialog.
     */
    private void showWorkPlaceDialog() {
        final String[] options = getResources().getStringArray(R.array.cni_work_place);
        AlertDialog dialog = new AlertDialog.Builder(this).setTitle(getString(R.string.work_place_hint))
                .setSingleChoiceItems(options, workPlaceIndex, (dialog1, which) ->
                        onWorkPlaceSelected(options, dialog1, which)).create();
        dialog.show();

    }

    /**
     * The item's index is DelayedTask's type. The choice postpones the task: the timeline leaves it
     * out until CheckDelayedTasksService reminds of it at that time.
     */
    private void showRemindLaterDialog() {
        AlertDialog dialog = new AlertDialog.Builder(this).setTitle(getString(R.string.remind_later))
                .setItems(R.array.remind_later_times, (dialog1, which) -> {
                    // The tapped item's position becomes the delayed task's type, notification is
                    // switched on, and the record is saved. The screen then closes whichever time
                    // was chosen.
                    DelayedTask delayedTask = new DelayedTask();
                    delayedTask.setTaskId(taskId);
                    delayedTask.setType(which);
                    delayedTask.setCalendarFromType();
                    delayedTask.setNotification(true);
                    delayedTask.save();
                    finish();
                }).create();
        dialog.show();
    }

    /**
     * Single-choice list from cni_work_area with workAreaIndex preselected. The area row that
     * opens it is visible only for the place and role pair that onWorkRoleSelected allows.
     */
    private void showWorkAreaDialog() {
        final String[] options = getResources().getStringArray(R.array.cni_work_area);
        AlertDialog dialog = new AlertDialog.Builder(this).setTitle(getString(R.string.work_area_hint))
                .setSingleChoiceItems(options, workAreaIndex, (dialog1, which) ->
                        onWorkAreaSelected(options, dialog1, which)).create();
        dialog.show();
    }

    /**
     * Stores the index and shows its label. No other field depends on the area, so nothing else is
     * cleared.
     */
    private void onWorkAreaSelected(String[] options, DialogInterface dialog1, int which) {

        workAreaIndex = which;
        workAreaText.setText(options[which]);
        dialog1.dismiss();
    }

    /**
     * The role list depends on the place. Index 0 loads cni_work_role_sesi, and any other value,
     * including -1, loads cni_work_role_senai. For this reason onWorkPlaceSelected clears the role
     * whenever the place changes, since the old index would point into the other list.
     */
    private void showWorkRoleDialog() {
        final String[] options = getResources().getStringArray(workPlaceIndex == 0 ?
                R.array.cni_work_role_sesi : R.array.cni_work_role_senai);

        AlertDialog dialog = new AlertDialog.Builder(this).setTitle(getString(R.string.work_role_hint))
                .setSingleChoiceItems(options, workRoleIndex, (dialog1, which) ->
                        onWorkRoleSelected(options, dialog1, which)).create();
        dialog.show();
    }

    /**
     * The unit choice does not depend on the other fields, so neither its dialog nor its handler
     * clears anything.
     */
    private void showWorkUnitDialog() {
        final String[] options = getResources().getStringArray(R.array.cni_work_unit);
        AlertDialog dialog = new AlertDialog.Builder(this).setTitle(getString(R.string.work_unit_hint))
                .setSingleChoiceItems(options, workUnitIndex, (dialog1, which) ->
                        onWorkUnitSelected(options, dialog1, which)).create();
        dialog.show();

    }

    /**
     * A different place invalidates the role and area choices that depend on it: both indices
     * return to -1, their labels return to the hints, and the area row is hidden. Picking the same
     * place again keeps them. Example: place 0 with role 2, then choosing place 1, leaves the role
     * at -1 and the role row visible but empty.
     */
    private void onWorkPlaceSelected(String[] options, DialogInterface dialog1, int which) {
        if (workPlaceIndex != which) {
            workRoleIndex = -1;
            workAreaIndex = -1;

            workRoleText.setText(R.string.work_role_hint);
            workAreaText.setText(R.string.work_area_hint);
            workAreaLayout.setVisibility(View.GONE);
        }
        workPlaceIndex = which;
        workPlaceText.setText(options[which]);
        dialog1.dismiss();

        if (which > -1) {
            workRoleLayout.setVisibility(View.VISIBLE);
        } else {
            workRoleIndex = -1;
            workAreaIndex = -1;

            workRoleLayout.setVisibility(View.GONE);
            workAreaLayout.setVisibility(View.GONE);
        }
    }

    /**
     * A changed role clears the area. The area row is shown only for place index 1 together with
     * role index 4. Any other pair hides the row and forces the area index to -1, so no area from
     * an earlier pick is submitted.
     */
    private void onWorkRoleSelected(String[] options, DialogInterface dialog1, int which) {
        if (workRoleIndex != which) {
            workAreaText.setText(R.string.work_area_hint);
            workAreaIndex = -1;
        }

        workRoleIndex = which;
        workRoleText.setText(options[which]);
        dialog1.dismiss();

        if (workPlaceIndex == 1 && which == 4) {
            workAreaLayout.setVisibility(View.VISIBLE);
        } else {
            workAreaIndex = -1;
            workAreaLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Stores the unit index and its label, which the profile submission sends as "erg".
     */
    private void onWorkUnitSelected(String[] options, DialogInterface dialog1, int which) {
        workUnitIndex = which;
        workUnitText.setText(options[which]);
        dialog1.dismiss();
    }

    /**
     * Called by showTaskDialog before the success dialog appears, so the expanded panel is gone
     * while the dialog shows.
     */
    private void hideExpandedView() {
        expandedView.setVisibility(View.GONE);

    }

    /**
     * Dismiss listener for the success dialog, so closing the dialog in any way also closes the
     * screen.
     */
    private void onTaskDialogDismissed(DialogInterface dialogInterface) {
        this.finish();
    }

    /**
     * Fetches the task asynchronously with the login token and taskId, using the Retrofit call and
     * Executor. On success it copies the task's values into the cached fields and calls
     * populateFields, which reads title, description, closing time, points and organization from
     * those fields. On error only a not-available message shows and nothing is populated. login
     * must be non-null; onCreate checks this before calling.
     */
    private void loadTask() {

        showLoadingSpinner();

        Call<Task> centurionService = MobifyApplication.getInstance().getCenturionInterface().getTask(login.getToken(), taskId);

        Executor<Task> executor = new Executor<>();
        executor.execAsync(centurionService, new APICallbackImpl<Task>() {
            @Override
            public void onSuccess(Task responseObj) {
                hideLoadingSpinner();
                task = responseObj;
                type = task.getType();
                channel = task.getChannel();

                taskJson = ImageCache.getImageUrl(TaskDetailActivity.this, task, Task.class);
                taskTitle = task.getTitle();
                taskDescription = task.getDescription();
                closeAt = task.getCloseAt();
                // Points are kept as a string, and null stays null. populateFields then uses "0"
                // when choosing the coin drawable.
                points = task.getWololoPoints() != null ? task.getWololoPoints().toString() : null;
                organizationId = task.getOrganization();

                populateFields();
            }

            @Override
            public void onError(String message) {
                hideLoadingSpinner();
                showError(getString(R.string.content_not_available));
            }
        });
    }

    /**
     * Opens the task's target URL with an ACTION_VIEW intent, in whichever app handles it, and
     * waits for the result under the read request code.
     */
    private void openWebUrl(Task task) {
        // The task waits as pendingTask for the read check in onActivityResult.
        pendingTask = task;
        startActivityForResult(new Intent(Intent.ACTION_VIEW,
                        Uri.parse(task.getWololoTargetUrl())),
                readTaskRequestCode);
    }

    /**
     * The clicked view is the option row: child 0 is its icon and child 1 its text, the layout
     * populateMultiPoll builds. Whether the TextView is in selectedAnswers decides the direction.
     * If present, it is unchecked and removed; if absent, it is checked and added.
     */
    private void toggleMultiPollOption(View icon) {
        ViewGroup targetView = (ViewGroup) icon;
        ImageView optionIcon = (ImageView) targetView.getChildAt(0);
        TextView answerText = (TextView) targetView.getChildAt(1);

        if(selectedAnswers.contains(answerText)){
            optionIcon.setImageResource(R.drawable.ic_check_unchecked);
            answerText.setTextColor(getResources().getColor(R.color.textLightGrey));
            selectedAnswers.remove(answerText);
        } else {
            optionIcon.setImageResource(R.drawable.ic_check_checked);
            answerText.setTextColor(getResources().getColor(R.color.textDarkGrey));
            selectedAnswers.add(answerText);
        }
    }

    /**
     * Sends the selected option text under "option" through TaskDialogs. manualTask is set so an
     * activity result from this flow reaches TaskDialogs with this task.
     */
    private void submitPollAnswer(Task task) {
        Map<String, String> parameters = new HashMap<>();
        parameters.put("option", selectedOption);
        manualTask = task;
        TaskDialogs.getInstance().submitOption(this, task, parameters);
    }

    /**
     * Adds one image row. The holder's tag carries the attached photo reference and is empty until
     * a photo is taken; the badge's tag starts false. Tapping the holder toggles the photo through
     * the badge.
     */
    private void populatePhotoPoll() {
        taskSubtitleView.setVisibility(View.VISIBLE);
        taskSubtitleView.setTextColor(getResources().getColor(R.color.greenTalkative));
        taskSubtitleView.setText(String.format("%s:", getString(R.string.task_type_poll)));
        ViewGroup childView = (ViewGroup) getLayoutInflater().inflate(R.layout.view_task_image_item,
                contentContainer, false);
        childView.setVisibility(View.VISIBLE);
        photoHolder = (ImageView) childView.findViewById(R.id.photo_holder);
        ImageView photoBadge = (ImageView) childView.findViewById(R.id.photo_badge);
        photoHolder.setTag("");
        photoBadge.setTag(Boolean.FALSE);
        View.OnClickListener clickListener = v -> togglePhoto(photoBadge, v);
        photoHolder.setOnClickListener(clickListener);
        contentContainer.addView(childView);
        contentContainer.requestLayout();
    }

    /**
     * Adds a text-reply row and keeps its TextView in answerText, which submitTextAnswer reads.
     * The subtitle reuses the poll label.
     */
    private void populateMessageReply() {
        taskSubtitleView.setVisibility(View.VISIBLE);
        taskSubtitleView.setTextColor(getResources().getColor(R.color.greenTalkative));
        taskSubtitleView.setText(String.format("%s:", getString(R.string.task_type_poll)));
        ViewGroup childView = (ViewGroup) getLayoutInflater().inflate(R.layout.view_task_message_item,
                contentContainer, false);
        answerText = (TextView) childView.findViewById(R.id.txt_answer);
        childView.setVisibility(View.VISIBLE);
        contentContainer.addView(childView);
        contentContainer.requestLayout();
    }

    /**
     * Builds one radio row per option from the task, all unselected. A new pollOptionViews list is
     * started, so the click listener sees only the rows of this pass.
     */
    private void populateSinglePoll() {
        taskSubtitleView.setVisibility(View.VISIBLE);
        taskSubtitleView.setTextColor(getResources().getColor(R.color.greenTalkative));
        taskSubtitleView.setText(String.format("%s:", getString(R.string.task_type_poll)));

        String[] options = task.getWololoTargetOptions();
        pollOptionViews = new ArrayList<>();

        LayoutInflater inflater = getLayoutInflater();
        // Radio behaviour is done by hand. Every row is reset to unchecked with light text, then
        // the tapped row is checked and its text becomes selectedOption, so only the last tap
        // counts.
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (ViewGroup itemView : pollOptionViews) {
                    ViewGroup targetView = (ViewGroup) itemView.getChildAt(0);
                    ImageView optionIcon = (ImageView) targetView.getChildAt(0);
                    TextView answerText = (TextView) targetView.getChildAt(1);
                    optionIcon.setImageResource(R.drawable.ic_radio_unchecked);
                    answerText.setTextColor(getResources().getColor(R.color.textLightGrey));
                }

                ViewGroup targetView = (ViewGroup) v;
                ImageView optionIcon = (ImageView) targetView.getChildAt(0);
                TextView answerText = (TextView) targetView.getChildAt(1);
                optionIcon.setImageResource(R.drawable.ic_radio_checked);
                answerText.setTextColor(getResources().getColor(R.color.textDarkGrey));
                selectedOption = answerText.getText().toString();
            }
        };
        for (String str : options) {
            ViewGroup childView = (ViewGroup) inflater.inflate(R.layout.view_task_poll_item,
                    contentContainer, false);
            childView.setVisibility(View.VISIBLE);
            ViewGroup chv = (ViewGroup) childView.getChildAt(0);
            ImageView optionIcon = (ImageView) chv.getChildAt(0);
            TextView optionText = (TextView) chv.getChildAt(1);

            // force view to ignore margin
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) childView.getLayoutParams();
            layoutParams.leftMargin = 0;
            layoutParams.rightMargin = 0;

            chv.setOnClickListener(clickListener);
            // Apostrophes are stripped from the shown text, and selectedOption is read from that
            // text, so the submitted value lacks them too. Example: an option it's fine is shown
            // and sent as its fine.
            optionText.setText(str.replaceAll("'", ""));
            optionIcon.setImageResource(R.drawable.ic_radio_unchecked);
            optionText.setTextColor(getResources().getColor(R.color.textLightGrey));
            pollOptionViews.add(childView);
            contentContainer.addView(childView);
        }
        contentContainer.requestLayout();
    }


    /**
     * Re-applies the header, scroll and expanded backgrounds and the network icon colours after a
     * poll is built. With useClearCards set, cards are white and the icon uses the border colour;
     * otherwise the green theme with a white icon is used.
     */
    private void applyCardStyle() {
        if (MobifyApplication.getInstance().getBool(R.bool.useClearCards)) {
            headerView.setBackgroundColor(getResources().getColor(android.R.color.white));
            scrollView.setBackgroundColor(getResources().getColor(android.R.color.white));
            expandedView.setBackgroundColor(getResources().getColor(android.R.color.white));
            socialNetworkIcon.setColorFilter(getResources().getColor(R.color.borderProfile));
            socialNetworkIcon.setBorderColor(getResources().getColor(R.color.borderProfile));
        } else {
            headerView.setBackgroundColor(getResources().getColor(R.color.greenTalkative));
            scrollView.setBackgroundColor(getResources().getColor(R.color.greenTalkativeDark));
            expandedView.setBackgroundColor(getResources().getColor(R.color.greenTalkative));
            socialNetworkIcon.setColorFilter(getResources().getColor(android.R.color.white));
            socialNetworkIcon.setBorderColor(getResources().getColor(android.R.color.white));
        }
    }

    /**
     * Builds one checkbox row per option, all unchecked, and starts a new, empty selectedAnswers
     * list, so a repeat pass drops earlier picks.
     */
    private void populateMultiPoll() {
        taskSubtitleView.setVisibility(View.VISIBLE);
        taskSubtitleView.setTextColor(getResources().getColor(R.color.greenTalkative));
        taskSubtitleView.setText(String.format("%s:", getString(R.string.task_type_poll)));

        String[] options = task.getWololoTargetOptions();
        selectedAnswers = new ArrayList<>();
        LayoutInflater inflater = getLayoutInflater();

        View.OnClickListener clickListener = (v) ->
                toggleMultiPollOption(v);

        for (String str : options) {
            ViewGroup childView = (ViewGroup) inflater.inflate(R.layout.view_task_multipoll_item,
                    contentContainer, false);
            childView.setVisibility(View.VISIBLE);
            ViewGroup chv = (ViewGroup) childView.getChildAt(0);
            ImageView optionIcon = (ImageView) chv.getChildAt(0);
            TextView optionText = (TextView) chv.getChildAt(1);

            // force view to ignore margin
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) childView.getLayoutParams();
            layoutParams.leftMargin = 0;
            layoutParams.rightMargin = 0;

            chv.setOnClickListener(clickListener);
            optionText.setText(str.replaceAll("'", ""));
            optionIcon.setImageResource(R.drawable.ic_check_unchecked);
            optionText.setTextColor(getResources().getColor(R.color.textLightGrey));
            contentContainer.addView(childView);
        }
        contentContainer.requestLayout();
    }


    /**
     * Inflates the profile form, keeps its four label TextViews and four clickable rows, and wires
     * each row to its choice dialog. The profile submission in the perform handler reads these
     * labels; the "profile" channel branch of populateFields builds them before that handler is
     * attached.
     */
    private void populateCniFields() {
        ViewGroup childView = (ViewGroup) getLayoutInflater().inflate(R.layout.view_task_cni,
                contentContainer, false);
        childView.setVisibility(View.VISIBLE);
        workPlaceText = (TextView) childView.findViewById(R.id.txt_work_place);
        workRoleText = (TextView) childView.findViewById(R.id.txt_work_role);
        workUnitText = (TextView) childView.findViewById(R.id.txt_work_unit);
        workAreaText = (TextView) childView.findViewById(R.id.txt_work_area);

        workPlaceLayout = childView.findViewById(R.id.layout_work_place);
        workRoleLayout = childView.findViewById(R.id.layout_work_role);
        workAreaLayout = childView.findViewById(R.id.layout_work_area);
        workUnitLayout = childView.findViewById(R.id.layout_work_unit);

        workPlaceLayout.setOnClickListener(this::onWorkPlaceClicked);
        workRoleLayout.setOnClickListener(this::onWorkRoleClicked);
        workAreaLayout.setOnClickListener(this::onWorkAreaClicked);
        workUnitLayout.setOnClickListener(this::onWorkUnitClicked);

        contentContainer.addView(childView);
        contentContainer.requestLayout();
    }

    /**
     * Builds the TaskDialogs connect dialog for the named network and shows it. After a successful
     * login it swaps the connect button for the perform button and clicks it in code, so the
     * action the user wanted runs at once. On failure it shows a generic error and leaves the
     * buttons unchanged.
     */
    private void showConnectDialog(int drawableId, String networkName) {
        this.currentDialog = TaskDialogs.getInstance().createConnectDialog(this, login, drawableId, networkName,
                new SocialLogin.LoginCallback() {
                    @Override
                    public void onSuccess() {
                        if (currentDialog != null && currentDialog.isShowing()) {
                            currentDialog.dismiss();
                        }
                        connectButton.setVisibility(View.GONE);
                        performButton.setVisibility(View.VISIBLE);
                        performButton.performClick();
                    }

                    @Override
                    public void onError(String message) {
                        if (currentDialog != null && currentDialog.isShowing()) {
                            currentDialog.dismiss();
                        }
                        showError(getString(R.string.generic_error));
                    }
                });
        showDialog(this.currentDialog);
    }

    /**
     * Shows the connect button only when a preference key is given and that flag is false; a
     * missing flag counts as false. A null key always shows the perform button. Example:
     * "twitter_logged" false gives connect visible and perform gone.
     */
    private void updateConnectButtons(String loggedKey) {
        if (loggedKey != null && !preferences.getBoolean(loggedKey, false)) {
            connectButton.setVisibility(View.VISIBLE);
            performButton.setVisibility(View.GONE);
        } else {
            connectButton.setVisibility(View.GONE);
            performButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sends the toggle only when the requested state differs from the task's flag, so a
     * programmatic setChecked with the current state sends no request.
     */
    private void setThunderclapMine(Task task, boolean checked) {
        if (task.isMeCreateThunderclapWololo() != checked) {
            TaskRepository.getInstance().toggleThunderclapWololo(task, checked);
        }
    }

    /**
     * Asks the base activity for a location and, once coordinates arrive, submits them to
     * TaskDialogs as decimal strings. Nothing is submitted unless the callback fires.
     */
    private void checkInAtLocation(final Task task) {

        TaskDialogs.LocationCallback callback = new TaskDialogs.LocationCallback() {
            @Override
            public void onLocation(double latitude, double longitude) {

                TaskDialogs.getInstance().submitLocation(task, String.valueOf(latitude), String.valueOf(longitude));
            }
        };

        requestLocationForCheckin(true, callback);
    }

    /**
     * Shares through Facebook. On success the returned target id is submitted with a null message;
     * cancelling shows the not-finished alert, and failure shows a generic error.
     */
    private void handleFacebookComment(Task task) {

        manualTask = task;

        TaskDialogs.ShareCallback shareCallback = new TaskDialogs.ShareCallback() {
            @Override
            public void onShared(String wololoTargetId) {
                TaskDialogs.getInstance().submitMessageAndShareId(null, wololoTargetId, task);
            }

            @Override
            public void onError() {
                showError(getString(R.string.generic_error));
            }

            @Override
            public void onCanceled() {
                showAlert(getString(R.string.action_not_finished), getString(R.string.action_not_finished_description));
            }
        };

        TaskDialogs.getInstance().shareOnFacebook(this, task, shareCallback);
    }

    /**
     * Like tasks only have their URL checked by TaskDialogs here; manualTask is set first so an
     * activity result reaches TaskDialogs with this task.
     */
    private void handleFacebookLike(Task task) {

        manualTask = task;
        TaskDialogs.getInstance().validateTaskUrl(this, task);
    }

    /**
     * Same share flow and callback outcomes as handleFacebookComment.
     */
    private void handleFacebookShare(Task task) {

        manualTask = task;

        TaskDialogs.ShareCallback shareCallback = new TaskDialogs.ShareCallback() {
            @Override
            public void onShared(String wololoTargetId) {
                TaskDialogs.getInstance().submitMessageAndShareId(null, wololoTargetId, task);
            }

            @Override
            public void onError() {
                showError(getString(R.string.generic_error));
            }

            @Override
            public void onCanceled() {
                showAlert(getString(R.string.action_not_finished), getString(R.string.action_not_finished_description));
            }
        };

        TaskDialogs.getInstance().shareOnFacebook(this, task, shareCallback);
    }

    /**
     * Starts media preparation for image or movie tasks, with this activity as the
     * MediaPrepareCallback; onPrepared then shares on Facebook. For any other type, including
     * message, which the perform handler also sends here, nothing starts.
     */
    private void handleFacebookMedia(Task task) {

        if (task.getType().equals("image")) {
            TaskDialogs.getInstance().prepareImageTask(this, task, this);
        } else if (task.getType().equals("movie")) {
            TaskDialogs.getInstance().prepareVideoTask(this, task, this);
        }
    }

    /**
     * Starts the player for a result, with the task as an extra. The result returns through
     * onActivityResult, which hands it to TaskDialogs together with manualTask.
     */
    private void openFacebookPlayer(Task task) {
        manualTask = task;
        startActivityForResult(new Intent(this, FacebookPlayerActivity.class)
                        .putExtra("TASK_KEY", task),
                64212);
    }

    /**
     * Sends the holder's tag as "file", or an empty string when there is no holder or no tag.
     */
    private void submitPhotoAnswer(Task task) {

        String photoPath = photoHolder != null && photoHolder.getTag() != null
                ? photoHolder.getTag().toString() : "";

        Map<String, String> parameters = new HashMap<>();
        parameters.put("file", photoPath);

        TaskDialogs.getInstance().submitImageFile(this, task, parameters);
    }

    /**
     * Passes the image share to TaskDialogs after setting manualTask.
     */
    private void handleWhatsappImage(Task task) {

        manualTask = task;
        TaskDialogs.getInstance().shareImageTaskWrapper(this, task);
    }

    /**
     * Image and movie tasks are prepared first and finish in onPrepared, which calls performTask.
     * Every other type calls performTask directly, with manualTask set.
     */
    private void handleInstagramPost(Task task) {

        if (task.getType().equals("image")) {
            TaskDialogs.getInstance().prepareImageTask(this, task, this);
        } else if (task.getType().equals("movie")) {
            TaskDialogs.getInstance().prepareVideoTask(this, task, this);
        } else {
            manualTask = task;
            TaskDialogs.getInstance().performTask(this, task);
        }
    }

    /**
     * Instagram like and comment tasks first pass through a warning dialog, unless
     * NEED_EXTERNAL_TASK_ALERT has been set false. Confirming with stop-asking writes that flag;
     * cancelling does nothing.
     */
    private void confirmAndHandleInstagram(final Task task) {
        if (shouldShowExternalTaskAlert()) {
            showDialog(TaskDialogs.getInstance().createExternalDialog(this, new TaskDialogs.ExternalTaskCallback() {
                @Override
                public void onConfirm(boolean stopAsking) {
                    if (stopAsking) {
                        disableExternalTaskAlert();
                    }
                    handleInstagramPost(task);
                }

                @Override
                public void onCanceled() {

                }
            }));
        } else {
            handleInstagramPost(task);
        }
    }

    /**
     * Offers the organization's invitation URL as plain text through the system chooser.
     * organization is set by populateFields before the perform button gets its listener.
     */
    private void shareInvitation() {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, organization.getInvitationUrl());
        startActivity(Intent.createChooser(sendIntent, getString(R.string.share_with)));
    }

    /**
     * Once li_logged is true, LinkedIn tasks are completed directly; no share screen is opened
     * here.
     */
    private void handleLinkedinShare(Task task) {

        TaskDialogs.getInstance().completeTask(task);
    }

    /**
     * Sends the reply under "answer", or an empty string when no reply field was built.
     */
    private void submitTextAnswer(Task task) {

        Map<String, String> parameters = new HashMap<>();

        String answer = answerText != null ? answerText.getText().toString() : "";
        parameters.put("answer", answer);

        manualTask = task;
        TaskDialogs.getInstance().submitAnswer(this, task, parameters);
    }

    /**
     * Passes the text share to TaskDialogs after setting manualTask.
     */
    private void handleWhatsappMessage(Task task) {

        manualTask = task;
        TaskDialogs.getInstance().shareText(this, task);
    }

    /**
     * Passes the video share to TaskDialogs after setting manualTask.
     */
    private void handleWhatsappMovie(Task task) {

        manualTask = task;
        TaskDialogs.getInstance().shareVideoTaskWrapper(this, task);
    }

    /**
     * Builds a JSON array string of the checked texts by hand. Backslashes are doubled before
     * quotes are escaped, so the backslash added for a quote is not escaped again. Example:
     * checked A and say "hi" give ["A","say \"hi\""]. With nothing checked, the "options" value
     * stays null rather than an empty array.
     */
    private void submitMultiPollAnswer(Task task) {

        String optionsJson = null;
        StringBuilder builder = new StringBuilder();

        if (selectedAnswers != null && selectedAnswers.size() > 0) {
            builder.append("[");

            for (int i = 0; i < selectedAnswers.size(); i++) {
                if (i > 0) {
                    builder.append(",");
                }
                TextView tView = selectedAnswers.get(i);
                String optionText = tView.getText().toString().replace("\\", "\\\\").replace("\"", "\\\"");
                builder.append("\"").append(optionText).append("\"");
            }

            builder.append("]");
            optionsJson = builder.toString();
        }

        Map<String, String> parameters = new HashMap<>();
        parameters.put("options", optionsJson);

        manualTask = task;
        TaskDialogs.getInstance().submitOptions(this, task, parameters);
    }

    /**
     * Sends the form map built by the perform handler; for profile tasks whose type is not cni the
     * map is empty.
     */
    private void submitTaskWithData(Task task, Map<String, String> data) {

        TaskDialogs.getInstance().submitTaskForm(this, task, data);
    }

    /**
     * Builds the whole card from the cached fields in a fixed order. First come the cover, coin,
     * type label and actionLabel, then general colours, then the channel-specific icon, colours,
     * answer views and button visibility, then the texts. Next is the organization-dependent part
     * (name, avatar, points, closing time, listeners, button labels), then visibility, thunderclap
     * and reward state. Later steps override earlier colours. It runs after loading and again on
     * each onJobStatusChanged.
     */
    private void populateFields() {

        // A repeated pass rebuilds the poll, reply, photo and form views instead of adding more.
        contentContainer.removeAllViews();

        if (taskJson != null && !taskJson.isEmpty()) {
            coverImage.setVisibility(View.VISIBLE);
            Uri imageUri = Uri.parse(taskJson);
            Picasso.with(this).load(imageUri.toString()).into(coverImage);
        } else {
            coverImage.setVisibility(View.GONE);

        }

        // The coin drawable is chosen from the point count, using 0 when points is null.
        coinIcon.setImageResource(ChannelPackages.getCoinDrawable(Long.valueOf(points != null ? points : "0")));

        if(channel != null && type != null) {

            // Maps the type to its label and the perform button text. "message" and "image" use
            // the reply label only on the "publishing" channel. On any other channel they fall
            // through to the share label, as link, movie and share do.
            switch (type){
                case "poll":
                case "multipoll":
                    taskTypeText.setText(R.string.task_type_poll);
                    actionLabel = getString(R.string.send_reply);
                    break;
                case "cni":
                    taskTypeText.setText(R.string.task_type_profile);
                    actionLabel = getString(R.string.save);
                    break;
                case "message":
                    if(channel.equals("publishing")) {
                        taskTypeText.setText(R.string.task_type_poll);
                        actionLabel = getString(R.string.send_reply);
                        break;
                    }
                case "image":
                    if(channel.equals("publishing")) {
                        taskTypeText.setText(R.string.task_type_poll);
                        actionLabel = getString(R.string.send_reply);
                        break;
                    }
                case "link":
                case "movie":
                case "share":
                    taskTypeText.setText(R.string.task_type_share);
                    actionLabel = getString(R.string.share_at);
                    break;
                case "read":
                    taskTypeText.setText(R.string.task_type_read);
                    actionLabel = getString(R.string.task_type_read);
                    break;
                case "like":
                    taskTypeText.setText(R.string.task_type_like);
                    actionLabel = getString(R.string.lite_at);
                    break;

                case "watch":
                    taskTypeText.setText(R.string.task_type_watch);
                    actionLabel = getString(R.string.watch_at);
                    break;
                case "checkin":
                    taskTypeText.setText(R.string.task_type_checkin);
                    actionLabel = getString(R.string.task_type_checkin);
                    break;
                case "comment":
                    taskTypeText.setText(R.string.task_type_coment);
                    actionLabel = getString(R.string.comment_at);
                    break;
                case "tweet":
                    taskTypeText.setText(R.string.task_type_tweet);
                    actionLabel = getString(R.string.tweet_this);
                    break;
                case "retweet":
                    taskTypeText.setText(R.string.task_type_retweet);
                    actionLabel = getString(R.string.retweet_this);
                    break;
                case "invitation":
                    taskTypeText.setText(R.string.task_type_invite);
                    actionLabel = getString(R.string.task_type_invite);
                    break;
                case "open_url":
                    taskTypeText.setText(R.string.task_type_link);
                    actionLabel = getString(R.string.task_type_link);
                    break;
            }
        }

        socialNetworkIcon.setVisibility(View.VISIBLE);

        // General colour pass for every channel. The channel switch below repaints the header,
        // scroll and expanded backgrounds for most networks, so mainly the text, separator and
        // preview colours from here remain.
        if(MobifyApplication.getInstance().getBool(R.bool.useClearCards)){
            headerView.setBackgroundColor(getResources().getColor(android.R.color.white));
            scrollView.setBackgroundColor(getResources().getColor(android.R.color.white));
            expandedView.setBackgroundColor(getResources().getColor(android.R.color.white));
            separatorImage.setColorFilter(getResources().getColor(R.color.borderProfile));
            closeAtText.setTextColor(getResources().getColor(R.color.textDarkGrey));
            taskTypeText.setTextColor(getResources().getColor(R.color.grayTab));
            pointsText.setTextColor(getResources().getColor(R.color.textDarkGrey));
            organizationNameText.setTextColor(getResources().getColor(R.color.textDarkGrey));
            taskTitleView.setTextColor(getResources().getColor(R.color.textDarkGrey));
            taskSubtitleView.setTextColor(getResources().getColor(R.color.textDarkGrey));
            taskDescriptionView.setTextColor(getResources().getColor(R.color.textDarkGrey));
            previewView.setColorFilter(ContextCompat.getColor(this, R.color.textDarkGrey), PorterDuff.Mode.MULTIPLY);
        } else {
            organizationNameText.setTextColor(getResources().getColor(android.R.color.white));
            taskTypeText.setTextColor(getResources().getColor(android.R.color.white));
            pointsText.setTextColor(getResources().getColor(android.R.color.white));
            closeAtText.setTextColor(getResources().getColor(android.R.color.white));
            taskTitleView.setTextColor(getResources().getColor(android.R.color.white));
            taskSubtitleView.setTextColor(getResources().getColor(android.R.color.white));
            taskDescriptionView.setTextColor(getResources().getColor(android.R.color.white));
        }

        if(channel != null){
            switch (channel){
                // Tasks of the own channels. The icon and answer views depend on the type: poll
                // and multipoll rows then get applyCardStyle, message and image rows do not, and
                // unlisted types hide the network icon. The perform button always shows, since no
                // login key is passed.
                case "publishing":
                case "talkative":

                    performButton.setBackgroundResource(R.drawable.btn_rounded_dafault);

                    if(type != null && type.equals("read")){
                        socialNetworkIcon.setImageResource(R.drawable.item_publish);
                        performButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_publish_white, 0, 0, 0);
                    } else if(type != null && type.equals("open_url")){
                        socialNetworkIcon.setImageResource(R.drawable.item_url);
                        performButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_url_white, 0, 0, 0);
                    } else if(type != null && type.equals("poll")){
                        socialNetworkIcon.setImageResource(R.drawable.item_poll);
                        performButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_reply_white, 0, 0, 0);
                        populateSinglePoll();
                        applyCardStyle();
                    } else if(type != null && type.equals("multipoll")){
                        socialNetworkIcon.setImageResource(R.drawable.item_poll);
                        performButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_reply_white, 0, 0, 0);
                        populateMultiPoll();
                        applyCardStyle();
                    } else if(type != null && type.equals("message")){
                        socialNetworkIcon.setImageResource(R.drawable.item_poll);
                        performButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_reply_white, 0, 0, 0);
                        populateMessageReply();
                    } else if(type != null && type.equals("image")){
                        socialNetworkIcon.setImageResource(R.drawable.item_poll);
                        performButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_reply_white, 0, 0, 0);
                        populatePhotoPoll();
                    } else if(type != null && type.equals("checkin")){
                        socialNetworkIcon.setImageResource(R.drawable.ic_pin);
                        performButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_pin, 0, 0, 0);

                    } else {
                        socialNetworkIcon.setVisibility(View.GONE);
                    }

                    if(MobifyApplication.getInstance().getBool(R.bool.useClearCards)){
                        headerView.setBackgroundColor(getResources().getColor(android.R.color.white));
                        scrollView.setBackgroundColor(getResources().getColor(android.R.color.white));
                        expandedView.setBackgroundColor(getResources().getColor(android.R.color.white));
                    } else {
                        headerView.setBackgroundColor(getResources().getColor(R.color.greenTalkative));
                        scrollView.setBackgroundColor(getResources().getColor(R.color.greenTalkativeDark));
                        expandedView.setBackgroundColor(getResources().getColor(R.color.greenTalkative));
                        socialNetworkIcon.setColorFilter(null);
                        socialNetworkIcon.setBorderColor(getResources().getColor(android.R.color.white));
                    }

                    updateConnectButtons(null);

                    break;
                // Facebook keeps the perform button visible here. Its fb_logged flag is checked
                // only when the button is tapped, and the connect dialog is offered then.
                case "facebook":
                    previewView.setVisibility(View.VISIBLE);

                    socialNetworkIcon.setImageResource(R.drawable.item_facebook);
                    performButton.setBackgroundResource(R.drawable.btn_rounded_facebook);
                    performButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_facebook_white, 0, 0, 0);

                    if(MobifyApplication.getInstance().getBool(R.bool.useClearCards)){
                        headerView.setBackgroundColor(getResources().getColor(android.R.color.white));
                        scrollView.setBackgroundColor(getResources().getColor(android.R.color.white));
                        expandedView.setBackgroundColor(getResources().getColor(android.R.color.white));
                    } else {
                        headerView.setBackgroundColor(getResources().getColor(R.color.blueFacebook));
                        scrollView.setBackgroundColor(getResources().getColor(R.color.blueFacebookDark));
                        expandedView.setBackgroundColor(getResources().getColor(R.color.blueFacebook));
                    }

                    updateConnectButtons(null);

                    break;
                case "youtube":
                    socialNetworkIcon.setImageResource(R.drawable.item_youtube);
                    performButton.setBackgroundResource(R.drawable.btn_rounded_youtube);
                    performButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_youtube_white, 0, 0, 0);

                    if(MobifyApplication.getInstance().getBool(R.bool.useClearCards)){
                        headerView.setBackgroundColor(getResources().getColor(android.R.color.white));
                        scrollView.setBackgroundColor(getResources().getColor(android.R.color.white));
                        expandedView.setBackgroundColor(getResources().getColor(android.R.color.white));
                    } else {
                        headerView.setBackgroundColor(getResources().getColor(R.color.redYouTube));
                        scrollView.setBackgroundColor(getResources().getColor(R.color.redYouTubeDark));
                        expandedView.setBackgroundColor(getResources().getColor(R.color.redYouTube));
                    }

                    updateConnectButtons(null);
                    break;
                case "vimeo":
                    previewView.setVisibility(View.VISIBLE);

                    socialNetworkIcon.setImageResource(R.drawable.item_vimeo);
                    performButton.setBackgroundResource(R.drawable.btn_rounded_vimeo);
                    performButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_vimeo_white, 0, 0, 0);

                    if(MobifyApplication.getInstance().getBool(R.bool.useClearCards)){
                        headerView.setBackgroundColor(getResources().getColor(android.R.color.white));
                        scrollView.setBackgroundColor(getResources().getColor(android.R.color.white));
                        expandedView.setBackgroundColor(getResources().getColor(android.R.color.white));
                    } else {
                        headerView.setBackgroundColor(getResources().getColor(R.color.blackVimeo));
                        scrollView.setBackgroundColor(getResources().getColor(R.color.blackVimeoDark));
                        expandedView.setBackgroundColor(getResources().getColor(R.color.blackVimeo));
                    }

                    updateConnectButtons(null);
                    break;
                case "whatsapp":
                    previewView.setVisibility(View.VISIBLE);
                    socialNetworkIcon.setImageResource(R.drawable.item_whatsapp);
                    performButton.setBackgroundResource(R.drawable.btn_rounded_whatsapp);
                    performButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_whatsapp_white, 0, 0, 0);

                    if(MobifyApplication.getInstance().getBool(R.bool.useClearCards)){
                        headerView.setBackgroundColor(getResources().getColor(android.R.color.white));
                        scrollView.setBackgroundColor(getResources().getColor(android.R.color.white));
                        expandedView.setBackgroundColor(getResources().getColor(android.R.color.white));
                    } else {
                        headerView.setBackgroundColor(getResources().getColor(R.color.greenWhatsapp));
                        scrollView.setBackgroundColor(getResources().getColor(R.color.greenWhatsappDark));
                        expandedView.setBackgroundColor(getResources().getColor(R.color.greenWhatsapp));
                    }

                    updateConnectButtons(null);

                    break;
                // Twitter, Instagram and LinkedIn pass their logged flag, so without a stored
                // login the connect button replaces the perform button.
                case "twitter":
                    previewView.setVisibility(View.VISIBLE);

                    performButton.setBackgroundResource(R.drawable.btn_rounded_twitter);
                    socialNetworkIcon.setImageResource(R.drawable.item_twitter);
                    performButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_twitter_white, 0, 0, 0);

                    if(MobifyApplication.getInstance().getBool(R.bool.useClearCards)){
                        headerView.setBackgroundColor(getResources().getColor(android.R.color.white));
                        scrollView.setBackgroundColor(getResources().getColor(android.R.color.white));
                        expandedView.setBackgroundColor(getResources().getColor(android.R.color.white));
                    } else {
                        headerView.setBackgroundColor(getResources().getColor(R.color.blueTwitter));
                        scrollView.setBackgroundColor(getResources().getColor(R.color.blueTwitterDark));
                        expandedView.setBackgroundColor(getResources().getColor(R.color.blueTwitter));
                    }

                    updateConnectButtons("twitter_logged");

                    break;
                case "instagram":
                    previewView.setVisibility(View.VISIBLE);

                    socialNetworkIcon.setImageResource(R.drawable.item_instagram);
                    performButton.setBackgroundResource(R.drawable.btn_rounded_instagram);
                    performButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_instagram_white, 0, 0, 0);

                    if(MobifyApplication.getInstance().getBool(R.bool.useClearCards)){
                        headerView.setBackgroundColor(getResources().getColor(android.R.color.white));
                        scrollView.setBackgroundColor(getResources().getColor(android.R.color.white));
                        expandedView.setBackgroundColor(getResources().getColor(android.R.color.white));
                    } else {
                        headerView.setBackgroundResource(R.drawable.shape_instagram);
                        scrollView.setBackgroundResource(R.drawable.shape_instagram_dark);
                        expandedView.setBackgroundResource(R.drawable.shape_instagram);
                    }

                    updateConnectButtons("insta_logged");

                    break;
                case "linkedin":
                    previewView.setVisibility(View.VISIBLE);
                    socialNetworkIcon.setImageResource(R.drawable.item_linkedin);
                    performButton.setBackgroundResource(R.drawable.btn_rounded_linkedin);
                    performButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_linkedin_white, 0, 0, 0);

                    if(MobifyApplication.getInstance().getBool(R.bool.useClearCards)){
                        headerView.setBackgroundColor(getResources().getColor(android.R.color.white));
                        scrollView.setBackgroundColor(getResources().getColor(android.R.color.white));
                        expandedView.setBackgroundColor(getResources().getColor(android.R.color.white));
                    } else {
                        headerView.setBackgroundColor(getResources().getColor(R.color.blueLinkedin));
                        scrollView.setBackgroundColor(getResources().getColor(R.color.blueLinkedinDark));
                        expandedView.setBackgroundColor(getResources().getColor(R.color.blueLinkedin));
                    }

                    updateConnectButtons("li_logged");

                    break;
                // The profile card sets a white icon with border colours and builds the cni form
                // rows that the perform handler reads.
                case "profile":
                    socialNetworkIcon.setImageResource(R.drawable.item_perfil);
                    socialNetworkIcon.setBackgroundColor(getResources().getColor(android.R.color.white));
                    socialNetworkIcon.setColorFilter(getResources().getColor(R.color.borderProfile));
                    socialNetworkIcon.setBorderColor(getResources().getColor(R.color.borderProfile));

                    populateCniFields();
                    break;

                default:
                    socialNetworkIcon.setVisibility(View.GONE);
                    break;
            }
        }

        taskTitleView.setText(taskTitle);

        // Checkin descriptions get two line breaks followed by the formatted target location.
        // Without clear cards, the three backgrounds switch to the talkative shape, overriding the
        // channel colours set above.
        if(type != null && type.equals("checkin")){
            taskDescriptionView.setText(taskDescription
                    .concat(System.lineSeparator()).concat(System.lineSeparator())
                    .concat(String.format(getString(R.string.task_checkin_location), task.getWololoTargetLocation())));

            if (!MobifyApplication.getInstance().getBool(R.bool.useClearCards)) {
                headerView.setBackgroundResource(R.drawable.shape_talkative);
                scrollView.setBackgroundResource(R.drawable.shape_talkative);
                expandedView.setBackgroundResource(R.drawable.shape_talkative);
            }
        } else {
            taskDescriptionView.setText(taskDescription);
        }

        // The organization comes from local storage, not from the server response. If it is not
        // stored, the session is logged out, the screen finishes, and this block is skipped,
        // including the closing time and every button listener.
        this.organization = SugarRecord.findById(Organization.class, organizationId);

        if (this.organization == null) {
            MobifyApplication.getInstance().logout();
            finish();
        } else {
            organizationNameText.setText(organization.getName());


            if (this.organization.getAvatar() != null) {
                Picasso.with(this).load(this.organization.getAvatar()).into(organizationAvatar);
            }

            // Points show only when the organization's settings exist, its points module is on,
            // and the task has more than zero points. Otherwise the container is INVISIBLE, so it
            // keeps its space.
            if (this.organization.getOrganizationSettings() != null &&
                    this.organization.getOrganizationSettings().getModulePoints() &&
                    task.getWololoPoints() != null && task.getWololoPoints() > 0) {
                pointsContainer.setVisibility(View.VISIBLE);
                pointsText.setText(String.valueOf(task.getWololoPoints()));
            } else {
                pointsContainer.setVisibility(View.INVISIBLE);
            }

            // The closing time is parsed as UTC in the fixed form with a Z suffix, then read back
            // through the formatter's calendar, which parsing leaves set to the parsed instant. A
            // null or differently formatted value throws, and the separator and closing text are
            // hidden instead.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.getDefault());
            formatter.setTimeZone(TimeZone.getTimeZone("GMT"));

            try {
                formatter.parse(closeAt);
                String value = DateUtils.getRelativeTime(formatter.getCalendar().getTime());
                closeAtText.setText(value);
            } catch (Exception ex) {
                findViewById(R.id.image_separator).setVisibility(View.GONE);
                closeAtText.setVisibility(View.GONE);
            }

            // The preview opens a dialog keyed by the channel, type and id of the task field as it
            // is at tap time.
            previewView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDialog(TaskDialogs.getInstance().createPreviewDialog(TaskDetailActivity.this,
                            task.getChannel(), task.getType(), task.getId()));
                }
            });

            // Offers the connect dialog only for networks with a login flow; other channels ignore
            // the tap.
            connectButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (channel != null) {
                        switch (channel) {
                            case "twitter":
                                showConnectDialog(R.drawable.icon_twitter, "Twitter");
                                break;
                            case "instagram":
                                showConnectDialog(R.drawable.icon_instagram, "Instagram");
                                break;
                            case "facebook":
                                showConnectDialog(R.drawable.icon_facebook, "Facebook");
                                break;
                            case "linkedin":
                                showConnectDialog(R.drawable.icon_linkedin, "LinkedIn");
                                break;
                        }
                    }
                }
            });

            // Every populate pass, including repeats from onJobStatusChanged, first resets the buttons
            // to enabled with their normal labels. updateThunderclapView may then disable them
            // again.
            connectButton.setEnabled(true);
            performButton.setEnabled(true);
            connectButton.setText(R.string.connect);

            performButton.setText(actionLabel);
            // Dispatches on channel, then on task type. Facebook, Twitter, LinkedIn and Instagram
            // first check their logged flag and show the connect dialog instead when it is false.
            // Pairs not listed do nothing. The handler reads the task field at tap time, so it
            // follows whatever loadTask stored last.
            performButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Log.i("Task", "Click. Task Channel: " + channel);

                    if (channel == null) {
                        return;
                    }

                    switch (channel) {
                        case "publishing":
                        case "talkative":

                            switch (task.getType()) {

                                case "invitation":
                                    shareInvitation();
                                    break;

                                case "read":
                                    openPublishDetail(task);
                                    break;
                                case "open_url":
                                    openWebUrl(task);
                                    break;
                                case "poll":
                                    submitPollAnswer(task);
                                    break;
                                case "multipoll":
                                    submitMultiPollAnswer(task);
                                    break;
                                case "message":
                                    submitTextAnswer(task);
                                    break;
                                case "image":
                                    submitPhotoAnswer(task);
                                    break;
                                case "checkin":
                                    checkInAtLocation(task);
                                    break;
                            }
                            break;

                        case "facebook":

                            if (!preferences.getBoolean("fb_logged", false)) {
                                showConnectDialog(R.drawable.icon_facebook, "Facebook");
                            } else {
                                switch (task.getType()) {
                                    case "like":
                                        handleFacebookLike(task);
                                        break;
                                    case "comment":
                                        handleFacebookComment(task);
                                        break;
                                    case "share":
                                        handleFacebookShare(task);
                                        break;
                                    case "watch":
                                        openFacebookPlayer(task);
                                        break;
                                    case "image":
                                        handleFacebookMedia(task);
                                        break;
                                    case "movie":
                                        handleFacebookMedia(task);
                                        break;
                                    case "message":
                                        handleFacebookMedia(task);
                                        break;

                                }
                            }
                            break;

                        case "whatsapp":

                            switch (task.getType()) {
                                case "link":
                                    handleWhatsappLink(task);
                                    break;
                                case "message":
                                    handleWhatsappMessage(task);
                                    break;
                                case "image":
                                    handleWhatsappImage(task);
                                    break;
                                case "movie":
                                    handleWhatsappMovie(task);
                                    break;
                            }
                            break;

                        case "twitter":

                            if (!preferences.getBoolean("twitter_logged", false)) {
                                showConnectDialog(R.drawable.icon_twitter, "Twitter");
                            } else {
                                switch (task.getType()) {

                                    case "like":
                                        handleTwitterLikeTask(task);
                                        break;
                                    case "image":
                                        handleTwitterMedia(task);
                                        break;
                                    case "movie":
                                        handleTwitterMedia(task);
                                        break;
                                    case "retweet":
                                        handleTwitterRetweetTask(task);
                                        break;
                                    case "tweet":
                                        handleTwitterTweetTask(task);
                                        break;
                                    case "message":
                                        handleTwitterMedia(task);
                                        break;
                                }
                            }
                            break;

                        case "linkedin":

                            if (!preferences.getBoolean("li_logged", false)) {
                                showConnectDialog(R.drawable.icon_linkedin, "LinkedIn");
                            } else {
                                handleLinkedinShare(task);
                            }
                            break;
                        case "youtube":
                            handleYoutubeAction(task);
                            break;

                        case "instagram":
                            if (!preferences.getBoolean("insta_logged", false)) {
                                showConnectDialog(R.drawable.icon_instagram, "Instagram");
                            } else {
                                switch (task.getType()) {
                                    case "message":
                                    case "image":
                                    case "movie":
                                        handleInstagramPost(task);
                                        break;
                                    case "like":
                                    case "comment":
                                        confirmAndHandleInstagram(task);
                                        break;

                                }
                            }
                            break;
                        case "vimeo":
                            handleVimeoAction(task);
                            break;
                        case "profile":

                            // Form fields are sent as their label text, with an empty string for
                            // any field whose index is -1. Example: place picked but role not
                            // picked gives sesi_senai with the place label and office empty.
                            Map<String, String> parameters = new HashMap<>();

                            if ("cni".equals(task.getType())) {

                                parameters.put("sesi_senai", workPlaceIndex != -1 ? workPlaceText.getText().toString() : "");
                                parameters.put("office", workRoleIndex != -1 ? workRoleText.getText().toString() : "");
                                parameters.put("area", workAreaIndex != -1 ? workAreaText.getText().toString() : "");
                                parameters.put("erg", workUnitIndex != -1 ? workUnitText.getText().toString() : "");

                            }
                            submitTaskWithData(task, parameters);
                            break;
                    }
                }
            });
        }


        // The placeholder becomes INVISIBLE rather than GONE, so it keeps its layout space under
        // the content.
        contentLayout.setVisibility(View.VISIBLE);
        placeholderView.setVisibility(View.INVISIBLE);

        updateThunderclapView();
        updateRewardView();
    }

    /**
     * The target id is parsed as a long and passed to the detail screen as publish_id.
     */
    private void openPublishDetail(Task task) {

        Bundle params = new Bundle();
        params.putLong("publish_id", Long.valueOf(task.getmWololoTargetId()));
        // The task is completed when the detail screen returns, by the read check in
        // onActivityResult.
        pendingTask = task;
        startActivityForResult(new Intent(this, PublishDetailActivity.class).putExtras(params),
                readTaskRequestCode);
    }

    /**
     * Media and message tasks on Twitter all open the same Twitter dialog with the task.
     */
    private void handleTwitterMedia(Task task) {
        TaskDialogs.getInstance().openTwitterDialog(this, task);
    }

    /**
     * Opens the Vimeo player through TaskDialogs after setting manualTask for the result path.
     */
    private void handleVimeoAction(Task task) {
        manualTask = task;
        TaskDialogs.getInstance().openVimeoPlayer(this, task);
    }

    /**
     * Shares the link through TaskDialogs after setting manualTask.
     */
    private void handleWhatsappLink(Task task) {
        manualTask = task;
        TaskDialogs.getInstance().shareOnWhatsapp(this, task);
    }

    /**
     * Opens the YouTube player through TaskDialogs after setting manualTask for the result path.
     */
    private void handleYoutubeAction(Task task) {

        manualTask = task;
        TaskDialogs.getInstance().openYoutubePlayer(this, task);
    }


    /**
     * Shows the spinner while jobs are being cleared; onJobCleaned hides it again.
     */
    @Override
    public void onJobsCleared() {
        showLoadingSpinner();
    }

    /**
     * Dialogs must be shown on the main thread, so the connect dialog is posted with
     * runOnUiThread. Only the four networks with a login flow get one; other channels and the
     * answer argument are ignored.
     */
    @Override
    public void onTaskLoginRequired(String answer, Task task) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (task.getChannel()) {
                    case "twitter":
                        showConnectDialog(R.drawable.icon_twitter, "Twitter");
                        break;
                    case "instagram":
                        showConnectDialog(R.drawable.icon_instagram, "Instagram");
                        break;
                    case "facebook":
                        showConnectDialog(R.drawable.icon_facebook, "Facebook");
                        break;

                    case "linkedin":
                        showConnectDialog(R.drawable.icon_linkedin, "LinkedIn");
                        break;
                }
            }
        });
    }

    @Override
    public void onPrepareStart() {

        // Preparation of a media file has begun; onPrepared hides the spinner again.
        showLoadingSpinner();
    }

    /**
     * Reads the current login. A logged-in user with a task that is not pending sees the success
     * dialog, whose dismissal closes the screen. A pending task or a missing login closes the
     * screen at once, and a null task only shows a generic error.
     */
    @Override
    public void onTaskFinished(Task task) {

        if (task != null) {
            this.login = MobifyApplication.getInstance().getLogin();
            if (this.login != null && !task.isPending()) {
                showTaskDialog(task);
            } else {
                this.finish();
            }
        } else {
            showError(getString(R.string.generic_error));
        }
    }

    /**
     * Repopulates the card from the cached fields. The passed task and the silent flag are not
     * read.
     */
    @Override
    public void onJobStatusChanged(Task task, boolean silent) {

        populateFields();
    }

    /**
     * Any job update is reported here as a generic error, whatever the task or flag.
     */
    @Override
    public void onJobUpdated(Task task, boolean silent) {
        showError(getString(R.string.generic_error));
    }

    /**
     * Hides the spinner once a task request ends, through the base activity's one-argument
     * overload.
     */
    @Override
    public void onTaskRequestFinished(Task task) {
        hideLoadingSpinner(true);
    }

    /**
     * Passes the error to TaskDialogs.handleShareError, with this activity as both context and
     * listener, plus the login and task.
     */
    @Override
    public void onTaskError(String message, Task task) {
        TaskDialogs.getInstance().handleShareError(this, this, login, message, task);
    }

    /**
     * Builds the pending error dialog from the task's id, title, channel, type and points, with an
     * empty description.
     */
    @Override
    public void onCheckinError(Task task) {

        String description = "";

        showDialog(TaskDialogs.getInstance().createPendingErrorDialog(this, null,
                task.getId().longValue(), task.getTitle(),
                description, task.getChannel(), task.getType(), String.valueOf(task.getWololoPoints()), null, null, task.getTitle()));
    }

    /**
     * TaskDialogs sees every result first, for any request code. For the read code, a pending task
     * is completed only if at least 10000 ms passed since onStop stamped readStartedAt; otherwise
     * the not-read alert appears. pendingTask is cleared in both cases, so a second result cannot
     * complete it twice. Results with other codes then also reach the superclass.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // delegates result to the task dialogs
        TaskDialogs.getInstance().onActivityResult(this, this,
                requestCode, resultCode, data, manualTask);

        if (requestCode == readTaskRequestCode) {
            if (pendingTask != null) {

                if (System.currentTimeMillis() - readStartedAt >= 10000) {
                    TaskDialogs.getInstance().completeTask(pendingTask);
                } else {
                    showAlert(getString(R.string.action_not_read),
                            getString(R.string.action_not_read_description));
                }
                pendingTask = null;
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }


    /**
     * Normal back handling runs first. A screen opened from a deep link then starts MainActivity
     * as the root of a new, cleared task.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.getBoolean("FROM_DEEP_LINK_PARAM", false)) {
                Intent intent = new Intent(this, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        }
    }

    /**
     * Restores readStartedAt and manualTask first. Views, preferences and the task load are set up
     * only when a login exists, while the EventDispatcher listeners are registered in every case
     * and removed in onDestroy. Both extras branches load the task; the notification or deep-link
     * branch also clears the pending deep link and acknowledges the notification id when one is
     * given. Without extras nothing is loaded.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_task_detail);

        ActionBar supportActionBar = getSupportActionBar();

        if (supportActionBar != null) {
            supportActionBar.setDisplayHomeAsUpEnabled(true);
        }

        if (savedInstanceState != null) {
            readStartedAt = savedInstanceState.getLong("mReadTaskInitAt");
            if (savedInstanceState.containsKey("mManualTask")) {
                manualTask = (Task) savedInstanceState.getSerializable("mManualTask");
            }
        }

        login = MobifyApplication.getInstance().getLogin();
        if (login != null) {

            // load interface elements
            contentLayout = findViewById(R.id.layout_content);
            placeholderView = findViewById(R.id.placeholder);
            TextView placeholderTitle = (TextView) findViewById(R.id.txt_placeholder_title);
            TextView placeholderDescription = (TextView) findViewById(R.id.txt_placeholder_description);
            placeholderTitle.setText(R.string.no_data_title);
            placeholderDescription.setText(R.string.no_data_description);

            headerView = findViewById(R.id.view_header);
            scrollView = findViewById(R.id.scroll);
            coverImage = (ImageView) findViewById(R.id.coverImage);
            taskTitleView = (TextView) findViewById(R.id.task_title);
            taskSubtitleView = (TextView) findViewById(R.id.task_subtitle);
            taskDescriptionView = (TextView) findViewById(R.id.task_description);
            socialNetworkIcon = (CircleImageView) findViewById(R.id.icon_social_network);
            organizationNameText = (TextView) findViewById(R.id.organization);
            taskTypeText = (TextView) findViewById(R.id.task_type);
            pointsContainer = findViewById(R.id.container_points);
            organizationAvatar = (CircleImageView) findViewById(R.id.organization_holder);
            pointsText = (TextView) findViewById(R.id.task_points);
            expandedView = findViewById(R.id.expanded_view);
            connectButton = (Button) findViewById(R.id.btn_connect);
            closeAtText = (TextView) findViewById(R.id.task_close_at);
            contentContainer = (ViewGroup) findViewById(R.id.view_content);
            coinIcon = (ImageView) findViewById(R.id.coin);
            previewView = (ImageView) findViewById(R.id.task_preview);
            separatorImage = (ImageView) findViewById(R.id.image_separator);

            thunderclapLayout = findViewById(R.id.layout_thunderclap);
            thunderclapIndicator = (ImageView) findViewById(R.id.img_thunderclap_indicator);
            thunderclapSwitch = (Switch) findViewById(R.id.switch_thunderclap);
            thunderclapProgress = findViewById(R.id.progress_thunderclap);
            thunderclapRemaining = findViewById(R.id.progress_remaining_thunderclap);
            rewardLayout = findViewById(R.id.layout_reward);
            rewardText = (TextView) findViewById(R.id.text_view_reward);

            ImageView mImgThunderclapIcon = (ImageView) findViewById(R.id.img_thunderclap_icon);
            // The same tinted drawable instance serves the header icon and the indicator.
            // LightingColorFilter multiplies by white, keeping the source colours, and then adds
            // the gold colour.
            Drawable thunderclapIcon = DrawableCompat.wrap(getResources().getDrawable(R.drawable.ic_thunderclap));
            thunderclapIcon.setColorFilter(new LightingColorFilter(Color.WHITE, ContextCompat.getColor(this, R.color.yellowGold)));

            mImgThunderclapIcon.setImageDrawable(thunderclapIcon);
            thunderclapIndicator.setImageDrawable(thunderclapIcon);

            // load shared preference object
            preferences = getSharedPreferences("LoginPersistence", MODE_PRIVATE);

            performButton = (Button) findViewById(R.id.btn_perform_task);
            // Remind-later saves a delayed task and closes the screen through
            // showRemindLaterDialog.
            findViewById(R.id.btn_remind_later).setOnClickListener(v -> showRemindLaterDialog());

            Bundle extras = getIntent().getExtras();

            if (extras != null) {
                taskId = extras.getLong("task_id");
                boolean fromNotification = extras.getBoolean("from_notification", false);
                boolean fromDeepLink = extras.getBoolean("FROM_DEEP_LINK_PARAM", false);
                if (fromNotification || fromDeepLink) {

                    DeepLinkHandler.INSTANCE.clearPendingLink();

                    if (extras.containsKey("notification_id")) {
                        long notificationId = extras.getLong("notification_id");
                        PushSettingsManager.getInstance().ackNotification(notificationId);
                    }

                    this.loadTask();
                } else {
                    this.loadTask();
                }
            }
        }

        // Registered even when no login exists, matching the unconditional removal in onDestroy.
        EventDispatcher.getInstance().addTaskListener(this);
        EventDispatcher.getInstance().addJobListener(this);
    }

    /**
     * Unregisters both listeners so the dispatcher stops calling into this destroyed activity.
     */
    @Override
    protected void onDestroy() {

        EventDispatcher.getInstance().removeTaskListener(this);
        EventDispatcher.getInstance().removeJobListener(this);

        super.onDestroy();
    }

    /**
     * Up from a deep-linked screen restarts MainActivity as a new, cleared task; every other item
     * uses the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        Bundle extras = getIntent().getExtras();

        if (extras != null && extras.getBoolean("FROM_DEEP_LINK_PARAM", false)
                && item.getItemId() == android.R.id.home) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * The keys match those that onCreate reads back. manualTask is written only when set, which is
     * why onCreate checks containsKey.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {

        outState.putLong("mReadTaskInitAt", readStartedAt);
        if (manualTask != null) {
            outState.putSerializable("mManualTask", manualTask);
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * Stamps the moment the screen is left while a read is pending; onActivityResult measures the
     * read time from here.
     */
    @Override
    protected void onStop() {
        if (pendingTask != null) {
            readStartedAt = System.currentTimeMillis();
        }

        super.onStop();
    }


    /**
     * Defaults to true, so the external-task warning shows until the user chooses to stop it.
     */
    private boolean shouldShowExternalTaskAlert() {
        return this.preferences.getBoolean("NEED_EXTERNAL_TASK_ALERT", true);
    }

    /**
     * Written with apply, so the flag is saved asynchronously but read correctly from memory on
     * the next check.
     */
    private void disableExternalTaskAlert() {
        this.preferences.edit().putBoolean("NEED_EXTERNAL_TASK_ALERT", false).apply();
    }

    @Override
    public void onTaskStarted(Task task) {

        // Shows the spinner through the base activity's one-argument overload while a task runs.
        showLoadingSpinner(true);
    }

    /**
     * Asks for confirmation through the pending dialog before completing the task; cancelling
     * leaves the task untouched.
     */
    @Override
    public void onTaskCompleted(Task task) {

        showDialog(TaskDialogs.getInstance().createPendingDialog(this, new TaskDialogs.PendingTaskCallback() {
            @Override
            public void onConfirm() {
                // The task is flagged pending before completion, so onTaskFinished closes the
                // screen instead of showing the success dialog.
                task.setIsPending(true);
                TaskDialogs.getInstance().completeTask(task);
            }

            @Override
            public void onCanceled() {

            }
        }));
    }

    /**
     * Skipped when the activity is already finishing, since a dialog cannot be attached to it
     * then.
     */
    private void showTaskDialog(Task task) {

        if (!isFinishing()) {
            hideExpandedView();
            AlertDialog dialog = TaskDialogs.getInstance().createTaskSuccessDialog(this, this.login, task);
            dialog.setOnDismissListener(this::onTaskDialogDismissed);
            this.showDialog(dialog);
        }
    }

    @Override
    public void onJobCleaned() {
        // Pairs with onJobsCleared, which showed the spinner.
        hideLoadingSpinner();
    }

    @Override
    public void onUnknownError() {
        // Any unknown error shows the generic error dialog from TaskDialogs.
        showDialog(TaskDialogs.getInstance().createErrorDialog(this));
    }

    /**
     * Ends the preparation started by prepareImageTask or prepareVideoTask. A null path means
     * preparation failed, and a generic error shows. Facebook tasks go to the share flow with the
     * same callbacks as handleFacebookShare; Instagram tasks go to performTask; other channels do
     * nothing.
     */
    @Override
    public void onPrepared(Task task, String filePath) {
        hideLoadingSpinner();

        if (filePath != null) {
            if ("facebook".equals(task.getChannel())) {

                manualTask = task;

                TaskDialogs.ShareCallback shareCallback = new TaskDialogs.ShareCallback() {
                    @Override
                    public void onShared(String wololoTargetId) {
                        TaskDialogs.getInstance().submitMessageAndShareId(null, wololoTargetId, task);
                    }

                    @Override
                    public void onError() {
                        showError(getString(R.string.generic_error));
                    }

                    @Override
                    public void onCanceled() {
                        showAlert(getString(R.string.action_not_finished), getString(R.string.action_not_finished_description));
                    }
                };

                TaskDialogs.getInstance().shareOnFacebook(this, task, shareCallback);

            } else if ("instagram".equals(task.getChannel())) {
                manualTask = task;
                TaskDialogs.getInstance().performTask(this, task);
            }
        } else {
            showError(getString(R.string.generic_error));
        }
    }

    /**
     * Like, retweet and tweet tasks all open the same Twitter dialog from TaskDialogs with the
     * task.
     */
    public void handleTwitterLikeTask(Task task) {
        TaskDialogs.getInstance().openTwitterDialog(this, task);
    }

    public void handleTwitterRetweetTask(Task task) {
        TaskDialogs.getInstance().openTwitterDialog(this, task);
    }

    public void handleTwitterTweetTask(Task task) {
        TaskDialogs.getInstance().openTwitterDialog(this, task);
    }
}
