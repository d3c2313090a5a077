/*
 * Lets the user edit four push-notification switches and save them through PushSettingsManager.
 * bindSwitches seeds the switches from the account's Settings and attaches listeners that mark
 * unsaved changes. The update button saves and stays on the screen. With changes pending, back
 * opens a dialog to dismiss, exit without saving, or save and close. Feedback comes as history
 * events from EventDispatcher: the activity registers in onCreate, unregisters in onDestroy, and
 * maps loaded, refreshed, changed and reset to spinner on, spinner off, error and success.
 */
package media.talkative.mobify.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;

import br.com.cni.talkative.R;

import app.account.PushSettingsManager;
import events.EventDispatcher;
import history.HistoryListener;
import media.talkative.mobify.base.BaseAccountCollapsingActivity;
import media.talkative.mobify.models.Settings;

public class ProfileNotificationsActivity extends BaseAccountCollapsingActivity implements HistoryListener {
    /**
     * Set by any switch toggle, even one switched back to its old value. Cleared only by
     * onHistoryReset.
     */
    private boolean hasChanges;
    /**
     * Whether the next onHistoryReset should also finish the screen.
     */
    private boolean closeAfterSave;

    private SwitchCompat    newTasksSwitch,
                            warningsSwitch,
                            postsSwitch,
                            rumorsSwitch;
    private Button          updateButton;

    /**
     * A null Settings leaves every switch off. Each switch's checked state is set before its
     * listener is attached, so seeding does not mark hasChanges.
     */
    private void bindSwitches() {
        Settings settings = getLogin().getAccount().getSettings();

        newTasksSwitch = findViewById(R.id.switch_notifications_new_tasks);
        newTasksSwitch.setChecked(settings != null && settings.isPushNewTask());
        newTasksSwitch.setOnCheckedChangeListener(createChangeListener());

        warningsSwitch = findViewById(R.id.switch_notifications_warnings);
        warningsSwitch.setChecked(settings != null && settings.isPushWololo());
        warningsSwitch.setOnCheckedChangeListener(createChangeListener());

        postsSwitch = findViewById(R.id.switch_notifications_posts);
        postsSwitch.setChecked(settings != null && settings.isPushNewPost());
        postsSwitch.setOnCheckedChangeListener(createChangeListener());

        rumorsSwitch = findViewById(R.id.switch_notifications_rumors);
        rumorsSwitch.setChecked(settings != null && settings.isPushNewRumor());
        rumorsSwitch.setOnCheckedChangeListener(createChangeListener());

        updateButton = findViewById(R.id.button_update_profile);
        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ProfileNotificationsActivity.this.saveSettings(false);
            }
        });

    }

    /**
     * Sends all four current switch values, changed or not, with null as the last argument. The
     * flag stored here is read later by onHistoryReset to decide whether the screen closes.
     */
    private void saveSettings(boolean closeAfterSave) {
        PushSettingsManager.getInstance().updatePushSettings(
                newTasksSwitch.isChecked(),
                warningsSwitch.isChecked(),
                postsSwitch.isChecked(),
                rumorsSwitch.isChecked(),
                null
        );

        this.closeAfterSave = closeAfterSave;
    }

    /**
     * Builds the unsaved-changes dialog from a custom layout. Each of its three views first closes
     * the dialog; only exit and save then act on the screen. The dialog is cancelable, so back
     * just closes it and keeps the edits.
     */
    private void showSaveDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View dialogView = getLayoutInflater().inflate(R.layout.profile_dialog_save, null);

        View closeLayout = dialogView.findViewById(R.id.button_close_top);
        Button exitButton = dialogView.findViewById(R.id.button_exit);
        Button saveButton = dialogView.findViewById(R.id.button_save);

        AlertDialog alertDialog = builder
                .setCancelable(true)
                .setView(dialogView)
                .create();

        closeLayout.setOnClickListener(createDismissListener(alertDialog));
        exitButton.setOnClickListener(createExitListener(alertDialog));
        saveButton.setOnClickListener(createSaveListener(alertDialog));

        showDialog(alertDialog);
    }

    private CompoundButton.OnCheckedChangeListener createChangeListener() {
        return new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                hasChanges = true;
            }
        };
    }

    @Override
    public void onBackPressed() {
        // Only pending toggles bring up the dialog; otherwise back behaves as usual.
        if(hasChanges) {
            showSaveDialog();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_notifications);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        if (getLogin() != null && getAccount() != null) {
            bindSwitches();
        }

        // Registered whether or not the switches were bound, and removed in onDestroy so a
        // destroyed screen stops receiving events.
        EventDispatcher.getInstance().addHistoryListener(this);
    }

    @Override
    protected void onDestroy() {
        EventDispatcher.getInstance().removeHistoryListener(this);
        super.onDestroy();
    }

    @Override
    public void onHistoryReset() {
        // finish only schedules the close, so the success message and the hasChanges reset below
        // still run.
        if(closeAfterSave) {
            this.finish();
        }

        showSuccess(getString(R.string.generic_success));
        hasChanges = false;
    }

    @Override
    public void onHistoryRefreshed() {
        hideLoadingSpinner();
    }

    @Override
    public void onHistoryChanged() {
        showError(getString(R.string.generic_error));
    }

    @Override
    public void onHistoryLoaded() {
        showLoadingSpinner();
    }

    /**
     * The dialog is closed first, but the screen closes only when onHistoryReset arrives. On error it
     * stays open with hasChanges still true.
     */
    public View.OnClickListener createSaveListener(final AlertDialog alertDialog) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(alertDialog != null && alertDialog.isShowing()) {
                    alertDialog.dismiss();
                }

                saveSettings(true);
            }
        };
    }

    /**
     * Closes the dialog only; the edits and hasChanges stay, so the next back press shows the
     * dialog again.
     */
    public View.OnClickListener createDismissListener(final AlertDialog alertDialog) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(alertDialog != null && alertDialog.isShowing()) {
                    alertDialog.dismiss();
                }
            }
        };
    }

    /**
     * Leaves without saving, and the edits are dropped because nothing was sent.
     */
    public View.OnClickListener createExitListener(final AlertDialog alertDialog) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(alertDialog != null && alertDialog.isShowing()) {
                    alertDialog.dismiss();
                }

                ProfileNotificationsActivity.this.finish();
            }
        };
    }
}
