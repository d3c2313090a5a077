/*
 * Lets a signed-in user change their password. Three fields are checked locally, then the login
 * token, current password and new password go to an asynchronous API call, and the result is shown
 * as a success or error message. A shared passwordChanged flag is set by any text change and
 * cleared after a successful update; it decides whether leaving the screen first opens a save
 * dialog. The screen's update button and the dialog's three buttons all go through small listener
 * factories into shared dismiss-then-act helpers.
 */
package media.talkative.mobify.activities;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;

import br.com.cni.talkative.R;

import media.talkative.mobify.base.BaseAccountCollapsingActivity;
import media.talkative.mobify.base.MobifyApplication;
import media.talkative.mobify.base.api.APICallbackImpl;
import media.talkative.mobify.base.api.Executor;
import media.talkative.mobify.models.Account;
import media.talkative.mobify.models.Login;

import retrofit2.Call;

public class ProfileUpdatePasswordActivity extends BaseAccountCollapsingActivity {

    /**
     * True after any text change in the three fields, including programmatic ones; only a
     * successful update sets it back to false.
     */
    private boolean passwordChanged;
    private EditText editCurrentPassword;
    private EditText editNewPassword;
    private EditText editRepeatNewPassword;
    private TextView textErrorCurrentPassword;
    private TextView textErrorNewPassword;
    private TextView textErrorRepeatNewPassword;

    /**
     * The view argument only matches the click-listener shape and is not read; a null or hidden
     * dialog is left alone.
     */
    private static void dismissDialog(AlertDialog dialog, View view) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Leaves the screen without saving, even though the fields still hold unsaved edits.
     */
    private void dismissAndFinish(AlertDialog dialog, View view) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        finish();
    }

    /**
     * The screen's own update button passes a null dialog, so only validation and the update run
     * for it. A failed validation shows a general message on top of the per-field label that
     * validateFields made visible.
     */
    private void dismissAndUpdate(AlertDialog dialog, View view) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        if (validateFields()) {
            updatePassword();
        } else {
            showError(getString(R.string.invalid_fields));
        }
    }

    private void bindViews() {
        this.editCurrentPassword = findViewById(R.id.edit_text_current_password);
        this.editNewPassword = findViewById(R.id.edit_text_new_password);
        this.editRepeatNewPassword = findViewById(R.id.edit_text_repeat_new_password);
        this.textErrorCurrentPassword = findViewById(R.id.text_view_error_current_password);
        this.textErrorNewPassword = findViewById(R.id.text_view_error_new_password);
        this.textErrorRepeatNewPassword = findViewById(R.id.text_view_error_repeat_new_password);
        // Each field gets its own watcher instance, but all three run the same checks over every
        // field.
        editCurrentPassword.addTextChangedListener(passwordTextWatcher());
        editNewPassword.addTextChangedListener(passwordTextWatcher());
        editRepeatNewPassword.addTextChangedListener(passwordTextWatcher());
        findViewById(R.id.button_update_profile).setOnClickListener(updateListener(null));
    }

    private void showSaveDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View promptView =
            this.getLayoutInflater().inflate(R.layout.profile_dialog_save, null);
        final View closeTopButton = promptView.findViewById(R.id.button_close_top);
        final Button saveButton = promptView.findViewById(R.id.button_save);
        final Button exitButton = promptView.findViewById(R.id.button_exit);
        AlertDialog dialog = builder
            .setCancelable(true)
            .setView(promptView)
            .create();
        closeTopButton.setOnClickListener(closeDialogListener(dialog));
        exitButton.setOnClickListener(exitListener(dialog));
        saveButton.setOnClickListener(updateListener(dialog));
        showDialog(dialog);
    }

    /**
     * The spinner is hidden again in each callback path below before any message is shown.
     */
    private void updatePassword() {
        showLoadingSpinner();
        Login login = getLogin();
        if (login != null) {
            Call<Account> call = MobifyApplication
                .getInstance()
                .getCenturionInterface()
                .changePassword(login.getToken(), this.editCurrentPassword.getText().toString(), this.editNewPassword.getText().toString());
            Executor<Account> callExecutor = new Executor<>();
            callExecutor.execAsync(call, new APICallbackImpl<Account>() {
                @Override
                public void onSuccess(Account response) {
                    ProfileUpdatePasswordActivity.this.hideLoadingSpinner();
                    ProfileUpdatePasswordActivity.this.showSuccess(getString(R.string.profile_update_success));
                    // Clearing the fields fires the text watcher, which sets passwordChanged to
                    // true, so the reset to false must come after these three calls.
                    editCurrentPassword.setText("");
                    editNewPassword.setText("");
                    editRepeatNewPassword.setText("");
                    passwordChanged = false;
                }

                @Override
                public void onError(String errorMessage) {
                    ProfileUpdatePasswordActivity.this.hideLoadingSpinner();
                    ProfileUpdatePasswordActivity.this.showError(getString(R.string.generic_error));
                }

                @Override
                public void onServerError(String errorMessage) {
                    // A null or empty server message falls back to onError, which hides the
                    // spinner and shows the generic error instead of a blank message.
                    if (errorMessage == null || errorMessage.isEmpty()) {
                        onError(errorMessage);
                    } else {
                        ProfileUpdatePasswordActivity.this.hideLoadingSpinner();
                        ProfileUpdatePasswordActivity.this.showError(errorMessage);
                    }
                }
            });
        }
    }

    /**
     * Checks run in order and stop at the first failure, so each attempt reveals at most one error
     * label. For example, with new "abc" and repeat "abd", only the repeat label becomes visible
     * and false is returned.
     */
    private boolean validateFields() {
        if(this.editCurrentPassword.getText().toString().isEmpty()){
            this.textErrorCurrentPassword.setVisibility(View.VISIBLE);
            return false;
        }
        if(this.editNewPassword.getText().toString().isEmpty()){
            this.textErrorNewPassword.setVisibility(View.VISIBLE);
            return false;
        }
        if(this.editRepeatNewPassword.getText().toString().isEmpty() || !this.editRepeatNewPassword.getText().toString().equals(this.editNewPassword.getText().toString())){
            this.textErrorRepeatNewPassword.setVisibility(View.VISIBLE);
            return false;
        }

        // Labels are hidden here only when every check passes; on failure, earlier labels keep
        // whatever state the watcher left them in.
        this.textErrorCurrentPassword.setVisibility(View.GONE);
        this.textErrorNewPassword.setVisibility(View.GONE);
        this.textErrorRepeatNewPassword.setVisibility(View.GONE);

        return true;
    }

    /**
     * Each factory captures the given dialog, so the returned listener dismisses that exact
     * instance.
     */
    public View.OnClickListener closeDialogListener(final AlertDialog dialog) {
        return view -> dismissDialog(dialog, view);
    }

    public View.OnClickListener exitListener(final AlertDialog dialog) {
        return view -> dismissAndFinish(dialog, view);
    }

    public View.OnClickListener updateListener(final AlertDialog dialog) {
        return view -> dismissAndUpdate(dialog, view);
    }

    public TextWatcher passwordTextWatcher() {
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Hides the label of every field that is now non-empty, whichever field changed.
                // So the repeat label disappears once that field has text, even if it still
                // differs from the new password.
                if(!ProfileUpdatePasswordActivity.this.editCurrentPassword.getText().toString().isEmpty()) {
                    ProfileUpdatePasswordActivity.this.textErrorCurrentPassword.setVisibility(View.GONE);
                }
                if(!ProfileUpdatePasswordActivity.this.editNewPassword.getText().toString().isEmpty()){
                    ProfileUpdatePasswordActivity.this.textErrorNewPassword.setVisibility(View.GONE);
                }
                if(!ProfileUpdatePasswordActivity.this.editRepeatNewPassword.getText().toString().isEmpty()){
                    ProfileUpdatePasswordActivity.this.textErrorRepeatNewPassword.setVisibility(View.GONE);
                }
                passwordChanged = true;
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        };
    }

    @Override
    public void onBackPressed() {
        // Unsaved edits open the save dialog instead of leaving. Its save button validates and
        // updates but stays on this screen.
        if(passwordChanged) {
            showSaveDialog();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_update_password);
        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null){
          actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // Fields, watchers and the update button are wired only when both a login and an account
        // exist; otherwise the layout shows without handlers.
        if (getLogin() != null && getAccount() != null) {
            bindViews();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Routes the action-bar up arrow through onBackPressed, so unsaved edits trigger the same
        // save prompt as the back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
