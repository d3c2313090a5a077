package media.talkative.mobify.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.EditText;

import com.google.gson.JsonObject;

import app.account.DeepLinkHandler;
import app.account.ProfileManager;
import br.com.cni.talkative.R;
import media.talkative.mobify.base.BaseActivity;
import media.talkative.mobify.base.MobifyApplication;
import media.talkative.mobify.base.Util;
import media.talkative.mobify.base.api.APICallbackImpl;
import media.talkative.mobify.base.api.Executor;
import media.talkative.mobify.models.Login;
import media.talkative.mobify.services.CheckDelayedTasksService;

/**
 * The entry screen, opened by the splash, by logout, by the delayed-task notification and by deep
 * links. A deep link is handed to DeepLinkHandler; a user who is logged in goes on to MainActivity;
 * a new user signs up with e-mail and password and goes on as after a login, or opens
 * LoginEmailActivity to sign in.
 */
public class LoginRegisterActivity extends BaseActivity {

    private static final int LOGIN_EMAIL_REQUEST = 101;

    private EditText emailField;
    private EditText passwordField;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The delayed-task check runs at each entry; its reminder opens this screen.
        startService(new Intent(this, CheckDelayedTasksService.class));

        // True when the link's screen was opened; a link that needs a login is kept for MainActivity.
        if (DeepLinkHandler.INSTANCE.handleIntent(getIntent())) {
            finish();
            return;
        }
        if (MobifyApplication.getInstance().getLogin(false) != null) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
            return;
        }

        setContentView(R.layout.activity_login_register);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        emailField = findViewById(R.id.txt_email);
        passwordField = findViewById(R.id.txt_password);
        findViewById(R.id.btn_signup).setOnClickListener(v -> signUp());
        // Started for a result, so "sign up now" there only has to finish to come back here.
        findViewById(R.id.btn_login).setOnClickListener(v ->
                startActivityForResult(new Intent(this, LoginEmailActivity.class), LOGIN_EMAIL_REQUEST));
    }

    private void signUp() {
        String email = emailField.getText().toString().trim();
        String password = passwordField.getText().toString();
        if (!Util.validateEmail(email) || password.isEmpty()) {
            showError(getString(R.string.invalid_fields));
            return;
        }

        JsonObject body = new JsonObject();
        body.addProperty("email", email);
        body.addProperty("password", password);
        // As at login, a build restricted to one organization names it.
        if (getResources().getBoolean(R.bool.hasRestrictOrganization)) {
            body.addProperty("organization", String.valueOf(getResources().getInteger(R.integer.restrictedOrganizationId)));
        }

        showLoadingSpinner();
        new Executor<Login>().execAsync(MobifyApplication.getInstance().getCenturionInterface().signUpWithEmail(body),
                new APICallbackImpl<Login>() {
                    @Override
                    public void onSuccess(Login login) {
                        hideLoadingSpinner();
                        ProfileManager.getInstance().persistLogin(login);
                        if (MobifyApplication.getInstance().getLogin(false) == null) {
                            showError(getString(R.string.login_error));
                            return;
                        }
                        LoginEmailActivity.navigateAfterLogin(LoginRegisterActivity.this);
                    }

                    @Override
                    public void onServerError(String message) {
                        if (message != null && !message.isEmpty()) {
                            hideLoadingSpinner();
                            showError(message);
                        } else {
                            onError(message);
                        }
                    }

                    @Override
                    public void onError(String message) {
                        hideLoadingSpinner();
                        showError(getString(R.string.generic_error));
                    }
                });
    }
}
