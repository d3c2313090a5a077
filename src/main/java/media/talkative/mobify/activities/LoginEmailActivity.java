/*
 * Signs a user in with e-mail and password or through Facebook, asks the server for password
 * resets, and links to sign-up and a support chat. Both login paths build a Gson JsonObject, send
 * it through the application's Retrofit interface with Executor, and on success save external
 * accounts, organizations, profile, settings, account and login with Sugar ORM. They then write
 * account flags and the login id into the "LoginPersistence" preferences, and navigateAfterLogin
 * picks the next screen. When the restricted-organization resource flag is set, the configured
 * organization id goes with each login and only that organization is saved. Request code 100 ties
 * the forgot-password link to GetEmailActivity's result.
 */
package media.talkative.mobify.activities;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import br.com.cni.talkative.R;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSyntaxException;
import com.orm.SugarRecord;
import com.squareup.picasso.Picasso;

import im.crisp.client.ChatActivity;

import java.util.Arrays;

import media.talkative.mobify.base.BaseActivity;
import media.talkative.mobify.base.MobifyApplication;
import media.talkative.mobify.base.Util;
import media.talkative.mobify.base.api.APICallbackImpl;
import media.talkative.mobify.base.api.Executor;
import media.talkative.mobify.models.ExternalAccount;
import media.talkative.mobify.models.Login;
import media.talkative.mobify.models.Organization;
import media.talkative.mobify.models.Profile;
import media.talkative.mobify.views.login.GetAdditionalInfoActivity;
import media.talkative.mobify.views.login.GetEmailActivity;

import app.util.StringUtils;

import okhttp3.ResponseBody;

import retrofit2.Call;

/**
 * Every view field is assigned in onCreate, and the listeners created there read those fields, so
 * none of them may run before onCreate has set them.
 */
public class LoginEmailActivity extends BaseActivity {

    /**
     * Receives the results that onActivityResult forwards, so the callback registered on the SDK
     * login button fires after the Facebook screen returns.
     */
    private CallbackManager callbackManager;
    /**
     * Set in the Facebook callback's onSuccess before loginWithFacebookToken reads its token
     * string.
     */
    private AccessToken accessToken;
    private EditText emailField;
    private EditText passwordField;

    private TextView emailErrorView;
    private TextView passwordErrorView;

    private Button loginButton;

    /**
     * Opened once in onCreate; both login paths write the account flags, login_id and
     * has_organization here.
     */
    private SharedPreferences loginPreferences;
    /**
     * Replaced by a fresh editor in each successful login response, then applied twice: once after
     * the account flags and again after login_id and has_organization.
     */
    private SharedPreferences.Editor preferencesEditor;

    /**
     * The SDK button that carries the read permissions and the login callback; the visible
     * btn_fb_login only forwards its clicks here.
     */
    private LoginButton facebookLoginButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_email_new);

        // Keeps the keyboard closed when the screen opens, even though the layout has editable
        // fields.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        ImageView backgroundImageView = findViewById(R.id.image_background_header);
        // Shows the shape drawable while the background loads and also if loading fails; noFade
        // swaps the image in without animation.
        Picasso.with(this)
                .load(R.drawable.bg_login)
                .placeholder(R.drawable.shape_talkative)
                .error(R.drawable.shape_talkative)
                .noFade()
                .into(backgroundImageView);

        loginPreferences = getSharedPreferences("LoginPersistence", MODE_PRIVATE);

        emailErrorView = findViewById(R.id.text_view_error_email);
        passwordErrorView = findViewById(R.id.text_view_error_password);
        emailField = findViewById(R.id.txt_email);
        passwordField = findViewById(R.id.txt_password);


        // Each field gets its own watcher, and both watchers only call updateLoginButtonState, so
        // editing either field re-evaluates the button.
        emailField.addTextChangedListener(createTextWatcher());
        passwordField.addTextChangedListener(createTextWatcher());

        // Any focus change on either field resets its styling and hides both error views.
        emailField.setOnFocusChangeListener(createFocusChangeListener());
        passwordField.setOnFocusChangeListener(createFocusChangeListener());

        TextView passwordRecover = findViewById(R.id.txt_forgot_pswd);
        passwordRecover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Three cases: an empty field opens GetEmailActivity to collect the address; text
                // that fails Util.validateEmail shows the e-mail error styling and sends nothing;
                // a valid address clears the error styling and requests the reset at once.
                if (emailField.getText().toString().isEmpty()) {
                    emailErrorView.setVisibility(View.GONE);
                    emailField.setBackground(getResources().getDrawable(R.drawable.selector_edittext_login));
                    emailField.setTextColor(getResources().getColor(R.color.blackVimeo));

                    // No e-mail typed yet: ask for it on a separate screen
                    Intent intent = new Intent(LoginEmailActivity.this, GetEmailActivity.class);
                    // Request code 100 is the value onActivityResult checks before it reads
                    // EMAIL_PARAM.
                    startActivityForResult(intent, 100);
                } else if (!Util.validateEmail(emailField.getText().toString())) {
                    emailErrorView.setVisibility(View.VISIBLE);
                    emailField.setBackground(getResources().getDrawable(R.drawable.selector_edittext_login_error));
                    emailField.setTextColor(getResources().getColor(R.color.redError));
                } else {
                    emailErrorView.setVisibility(View.GONE);
                    emailField.setBackground(getResources().getDrawable(R.drawable.selector_edittext_login));
                    emailField.setTextColor(getResources().getColor(R.color.blackVimeo));
                    requestPasswordReset(emailField.getText().toString());
                }
            }
        });

        TextView supportChat = findViewById(R.id.txt_support);
        // Opens the chat screen from the imported chat client.
        supportChat.setOnClickListener(v -> openSupportChat(v));

        // The visible button is styled by the layout; clicking it triggers the hidden SDK button
        // through createLoginButtonClickListener.
        Button fakeFacebook = findViewById(R.id.btn_fb_login);
        facebookLoginButton = findViewById(R.id.btn_fb_login_background);

        fakeFacebook.setOnClickListener(createLoginButtonClickListener());

        callbackManager = CallbackManager.Factory.create();
        // Asks Facebook for the public profile and the e-mail address only.
        facebookLoginButton.setReadPermissions(Arrays.asList("public_profile", "email"));
        // Removes the SDK button's built-in drawables.
        facebookLoginButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);

        facebookLoginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // The spinner shown here is hidden only by the callbacks in
                // loginWithFacebookToken.
                showLoadingSpinner();
                accessToken = loginResult.getAccessToken();
                Log.println(Log.DEBUG, "facebook login", " facebook logado com sucesso");
                loginWithFacebookToken();
            }

            @Override
            public void onCancel() {
                Log.println(Log.DEBUG, "facebook login", " facebook login cancelado");
                // Cancel and error only show a message; no spinner was shown on these paths, so
                // none is hidden.
                showError(getString(R.string.login_cancelled));
            }

            @Override
            public void onError(FacebookException error) {
                Log.println(Log.DEBUG, "facebook login", " erro facebook login");
                showError(getString(R.string.login_error));
            }
        });

        loginButton = findViewById(R.id.btn_login);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A false result has already marked the failing field in red; the extra message
                // here names no particular field.
                if (validateFields()) {
                    showLoadingSpinner();

                    JsonObject jsonObject = null;

                    String organization = null;

                    // The integer resource is sent as a JSON string, so an id of 7 would appear as
                    // "organization":"7" between the e-mail and password entries.
                    if (getResources().getBoolean(R.bool.hasRestrictOrganization)) {
                        organization = String.valueOf(getResources().getInteger(R.integer.restrictedOrganizationId));
                    }

                    JsonParser parser = new JsonParser();
                    // JsonPrimitive's toString yields a quoted, escaped JSON string, so a password
                    // such as a"b is written as "a\"b" and cannot break the object; if parsing
                    // still fails, jsonObject stays null and the else branch shows the login
                    // error.
                    try {
                        // User input is written as escaped JSON strings
                        jsonObject = parser.parse("{" +
                                "\"email\":" +
                                new JsonPrimitive(emailField.getText().toString()) +
                                "," + (organization != null ? "\"organization\":\"" + organization + "\"" + "," : "") +
                                "\"password\":" +
                                new JsonPrimitive(passwordField.getText().toString()) +
                                "}").getAsJsonObject();
                    } catch (JsonSyntaxException ignored) {

                    }
                    if (jsonObject != null) {
                        // Only the request is built here; execAsync below runs it and delivers one
                        // of the callbacks.
                        Call<Login> call = MobifyApplication.getInstance().getCenturionInterface().loginWithEmail(jsonObject);

                        Executor<Login> executor = new Executor<>();

                        executor.execAsync(call, new APICallbackImpl<Login>() {
                            @Override
                            public void onSuccess(Login login) {
                                // A response without an account or a profile counts as a failed
                                // login, and nothing is saved.
                                if (login != null && login.getAccount() != null && login.getAccount().getProfile() != null) {
                                    // Saves every external account in one transaction before the
                                    // preference flags are derived from the same set.
                                    SugarRecord.saveInTx(login.getAccount().getExternalaccountSet());

                                    preferencesEditor = loginPreferences.edit();
                                    // Only the four listed types set a flag, and flags are only
                                    // set to true, never cleared here; any other type is ignored.
                                    for (ExternalAccount externalAccount : login.getAccount().getExternalaccountSet()) {
                                        switch (externalAccount.getType()) {
                                            case "facebook":
                                                preferencesEditor.putBoolean("fb_logged", true);
                                                break;
                                            case "instagram":
                                                preferencesEditor.putBoolean("insta_logged", true);
                                                break;
                                            case "linkedin":
                                                preferencesEditor.putBoolean("li_logged", true);
                                                break;
                                            case "twitter":
                                                preferencesEditor.putBoolean("twitter_logged", true);
                                                break;
                                        }
                                    }
                                    preferencesEditor.apply();

                                    boolean hasOrganization = false;

                                    // With the restriction flag on, hasOrganization ends true only
                                    // if the set holds the configured id; for example, with orgs 3
                                    // and 5 and a restricted id of 5, only org 5 and its settings
                                    // are saved and the result is true, while with a restricted id
                                    // of 9 nothing is saved and it is false.
                                    if (login.getAccount().getOrganizationSet() != null && !login.getAccount().getOrganizationSet().isEmpty()) {
                                        hasOrganization = true;

                                        if (getResources().getBoolean(R.bool.hasRestrictOrganization)) {
                                            // Only the restricted organization counts
                                            hasOrganization = false;
                                            for (Organization organization : login.getAccount().getOrganizationSet()) {
                                                if (organization.getId() == getResources().getInteger(R.integer.restrictedOrganizationId)) {
                                                    organization.save();
                                                    organization.getOrganizationSettings().save();
                                                    hasOrganization = true;
                                                    break;
                                                }
                                            }
                                        } else {
                                            // Without the restriction every organization and its
                                            // settings are saved, and hasOrganization stays true.
                                            for (Organization organization : login.getAccount().getOrganizationSet()) {
                                                organization.save();
                                                organization.getOrganizationSettings().save();
                                            }
                                        }
                                    }

                                    // Profile, settings, account and then login are saved in that
                                    // order; login.getId is read only after login.save below.
                                    login.getAccount().getProfile().save();
                                    if (login.getAccount().getSettings() != null) {
                                        login.getAccount().getSettings().save();
                                    }
                                    login.getAccount().save();
                                    login.save();

                                    // Written with the same editor as the account flags and
                                    // applied again.
                                    preferencesEditor.putLong("login_id", login.getId());
                                    preferencesEditor.putBoolean("has_organization", hasOrganization);
                                    preferencesEditor.apply();

                                    // The spinner is hidden before navigateAfterLogin finishes
                                    // this activity.
                                    hideLoadingSpinner();
                                    navigateAfterLogin(LoginEmailActivity.this);
                                } else {
                                    hideLoadingSpinner();
                                    showError(getString(R.string.login_error));
                                }
                            }

                            @Override
                            public void onError(String s) {
                                hideLoadingSpinner();
                                showError(getString(R.string.login_error));
                            }

                            @Override
                            public void onServerError(String message) {
                                // A non-empty server message is shown as is; null or empty falls
                                // back to onError and its generic login error.
                                if (message != null && !message.isEmpty()) {
                                    hideLoadingSpinner();
                                    showError(message);
                                } else {
                                    onError(message);
                                }
                            }
                        });
                    } else {
                        hideLoadingSpinner();
                        showError(getString(R.string.login_error));
                    }
                } else {
                    showError(getString(R.string.invalid_fields));
                }
            }
        });

        TextView signUpNow = findViewById(R.id.txt_signup_now);
        signUpNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Non-null only when this activity was started with startActivityForResult.
                ComponentName callingActivity = getCallingActivity();

                // When LoginRegisterActivity started this screen for a result, finishing alone
                // returns to it; from anywhere else it is opened with NO_HISTORY, so it leaves no
                // back-stack entry once the user moves on.
                if (callingActivity == null || !callingActivity.getClassName().equals(LoginRegisterActivity.class.getName())) {
                    Intent intent = new Intent(LoginEmailActivity.this, LoginRegisterActivity.class)
                            .setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    startActivity(intent);
                }
                finish();
            }
        });
    }

    // Forwards clicks to the hidden Facebook login button
    public View.OnClickListener createLoginButtonClickListener() {
        // Used only by the visible Facebook button in onCreate.
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                facebookLoginButton.performClick();
            }
        };
    }

    /**
     * Shared by both fields, so it casts the view it receives instead of naming a field.
     */
    public View.OnFocusChangeListener createFocusChangeListener() {
        return new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                TypedValue typedValue = new TypedValue();
                // Reads the theme's colorAccent into a TypedArray, with 0 as the fallback, and
                // recycles the array right after the read.
                TypedArray a = obtainStyledAttributes(typedValue.data, new int[]{R.attr.colorAccent});
                int colorAccent = a.getColor(0, 0);
                a.recycle();

                EditText editText = (EditText) v;
                editText.setBackground(getResources().getDrawable(R.drawable.selector_edittext_login));
                // The background is always reset, which clears any red error styling; a focused
                // field gets the normal text color and an unfocused one the accent color.
                editText.setTextColor(hasFocus ? getResources().getColor(R.color.blackVimeo) : colorAccent);

                // Both error views are hidden on any focus change of either field, not only the
                // field that changed.
                emailErrorView.setVisibility(View.GONE);
                passwordErrorView.setVisibility(View.GONE);
            }
        };
    }

    public TextWatcher createTextWatcher() {
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every keystroke, so the button state follows the fields as they are
                // typed.
                updateLoginButtonState();
            }

            @Override
            public void afterTextChanged(Editable s) { }
        };
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result of GetEmailActivity; anything else goes to the Facebook SDK
        if (requestCode == 100 && resultCode == RESULT_OK && data.hasExtra("EMAIL_PARAM")) {
            requestPasswordReset(data.getStringExtra("EMAIL_PARAM"));
        } else {
            super.onActivityResult(requestCode, resultCode, data);
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Sends the Facebook access token to the server and then saves the result and navigates the
     * same way as the e-mail login.
     */
    private void loginWithFacebookToken() {
        String organization = null;

        if (getResources().getBoolean(R.bool.hasRestrictOrganization)) {
            organization = String.valueOf(getResources().getInteger(R.integer.restrictedOrganizationId));
        }

        JsonParser parser = new JsonParser();
        // The token is placed between quotes, with the organization appended only when restricted;
        // for example, with an id of 7 the body is {"token": "<token>", "organization": "7"}.
        String json = "{" +
                "\"token\": \"" + accessToken.getToken() + "\"" +
                (organization != null ? ", \"organization\": \"" + organization + "\"" : "") +
                "}";
        JsonObject jsonObject = parser.parse(json).getAsJsonObject();
        Call<Login> call = MobifyApplication.getInstance().getCenturionInterface().loginWithFacebook(jsonObject);

        Executor<Login> executor = new Executor<>();

        executor.execAsync(call, new APICallbackImpl<Login>() {
            @Override
            public void onSuccess(Login login) {
                // A new editor is started here and applied twice, as in the e-mail path.
                preferencesEditor = loginPreferences.edit();

                // The response's account and external accounts are used directly; unlike the
                // e-mail path, no null check guards them.
                SugarRecord.saveInTx(login.getAccount().getExternalaccountSet());
                // Only the four listed types set a true flag; any other type is ignored.
                for (ExternalAccount externalAccount : login.getAccount().getExternalaccountSet()) {
                    switch (externalAccount.getType()) {
                        case "facebook":
                            preferencesEditor.putBoolean("fb_logged", true);
                            break;
                        case "instagram":
                            preferencesEditor.putBoolean("insta_logged", true);
                            break;
                        case "linkedin":
                            preferencesEditor.putBoolean("li_logged", true);
                            break;
                        case "twitter":
                            preferencesEditor.putBoolean("twitter_logged", true);
                            break;
                    }
                }
                preferencesEditor.apply();

                boolean hasOrganization = false;

                if (login.getAccount().getOrganizationSet() != null && !login.getAccount().getOrganizationSet().isEmpty()) {
                    hasOrganization = true;

                    // With the restriction flag on, only the matching organization is saved and
                    // decides hasOrganization.
                    if (getResources().getBoolean(R.bool.hasRestrictOrganization)) {
                        // Only the restricted organization counts
                        hasOrganization = false;
                        for (Organization organization : login.getAccount().getOrganizationSet()) {
                            if (organization.getId() == getResources().getInteger(R.integer.restrictedOrganizationId)) {
                                organization.save();
                                organization.getOrganizationSettings().save();
                                hasOrganization = true;
                                break;
                            }
                        }
                    } else {
                        for (Organization organization : login.getAccount().getOrganizationSet()) {
                            organization.save();
                            organization.getOrganizationSettings().save();
                        }
                    }
                }

                // Profile, settings, account and login are saved before the account id is checked.
                login.getAccount().getProfile().save();
                if (login.getAccount().getSettings() != null) {
                    login.getAccount().getSettings().save();
                }
                login.getAccount().save();
                login.save();

                // A null account id fails the login: the Facebook SDK session is logged out, so
                // the next attempt starts from the Facebook login screen again.
                if (login.getAccount().getId() != null) {
                    preferencesEditor.putLong("login_id", login.getId());
                    preferencesEditor.putBoolean("has_organization", hasOrganization);
                    preferencesEditor.apply();

                    hideLoadingSpinner();
                    navigateAfterLogin(LoginEmailActivity.this);
                } else {
                    LoginManager.getInstance().logOut();
                    hideLoadingSpinner();
                    showError(getString(R.string.login_error));
                }
            }

            @Override
            public void onError(String s) {
                // Any request failure also logs out of the Facebook SDK and shows the generic
                // login error.
                LoginManager.getInstance().logOut();
                hideLoadingSpinner();
                showError(getString(R.string.login_error));
            }
        });
    }

    /**
     * Opens MainActivity, or GetAdditionalInfoActivity when any listed profile field is empty, after
     * a login here or a sign-up in LoginRegisterActivity. NEW_TASK with CLEAR_TASK empties the back
     * stack, so Back cannot return to the activity.
     */
    static void navigateAfterLogin(Activity activity) {
        // Called before the next screen is chosen, and again on every login path that reaches this
        // method.
        MobifyApplication.getInstance().updateSmiSdk();
        Class activityClass = MainActivity.class;

        // Without a stored login, account or profile, the user goes straight to MainActivity.
        Login login = MobifyApplication.getInstance().getLogin();
        if(login != null && (login.getAccount() != null && login.getAccount().getProfile() != null)) {
            // If any of the eight profile fields checked below is null or empty,
            // GetAdditionalInfoActivity opens in place of MainActivity.
            Profile profile = login.getAccount().getProfile();

            // Incomplete profiles must be completed first
            if (!StringUtils.isNotEmpty(profile.getCPF()) || !StringUtils.isNotEmpty(profile.getAddrCep()) ||
                    !StringUtils.isNotEmpty(profile.getAddrState()) || !StringUtils.isNotEmpty(profile.getAddrCity()) ||
                    !StringUtils.isNotEmpty(profile.getAddrStreet()) || !StringUtils.isNotEmpty(profile.getAddrNumber()) ||
                    !StringUtils.isNotEmpty(profile.getSesiSenai()) || !StringUtils.isNotEmpty(profile.getErg())) {
                activityClass = GetAdditionalInfoActivity.class;
            }
        }

        // NEW_TASK with CLEAR_TASK replaces the whole task, so the chosen screen becomes the only
        // one on the back stack.
        Intent intent = new Intent(activity, activityClass)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);

        activity.startActivity(intent);
        // Finishing here also ends the calling activity when it is not this one.
        activity.finish();
    }

    /**
     * The clicked view is passed in but not used.
     */
    private void openSupportChat(View v) {
        Intent intent = new Intent(this, ChatActivity.class);
        startActivity(intent);
    }

    /**
     * Checks the e-mail first and the password only after it passes, so a bad e-mail with an empty
     * password marks only the e-mail; returns true only when both pass, after resetting both
     * fields' styling.
     */
    private boolean validateFields() {
        if (!Util.validateEmail(emailField.getText().toString())) {
            emailErrorView.setVisibility(View.VISIBLE);
            emailField.setBackground(getResources().getDrawable(R.drawable.selector_edittext_login_error));
            emailField.setTextColor(getResources().getColor(R.color.redError));
        } else if (passwordField.getText().toString().isEmpty()){
            passwordErrorView.setVisibility(View.VISIBLE);
            passwordField.setBackground(getResources().getDrawable(R.drawable.selector_edittext_login_error));
            passwordField.setTextColor(getResources().getColor(R.color.redError));
        } else {
            emailErrorView.setVisibility(View.GONE);
            passwordErrorView.setVisibility(View.GONE);
            emailField.setBackground(getResources().getDrawable(R.drawable.selector_edittext_login));
            emailField.setTextColor(getResources().getColor(R.color.blackVimeo));
            passwordField.setBackground(getResources().getDrawable(R.drawable.selector_edittext_login));
            passwordField.setTextColor(getResources().getColor(R.color.blackVimeo));

            return true;
        }

        return false;
    }

    /**
     * Enables the button only when both fields hold text; the e-mail format is not checked until
     * validateFields runs on click.
     */
    private void updateLoginButtonState() {
        if (emailField.getText() != null && !emailField.getText().toString().isEmpty() &&
                passwordField.getText() != null && !passwordField.getText().toString().isEmpty()) {
            loginButton.setEnabled(true);
        } else {
            loginButton.setEnabled(false);
        }
    }

    /**
     * Runs both from the forgot-password click and from GetEmailActivity's result.
     */
    private void requestPasswordReset(String email) {
        // String.valueOf turns a null address into the text null; JsonPrimitive quotes and escapes
        // the value.
        JsonObject jsonObject = new JsonParser().parse("{\"email\": " + new JsonPrimitive(String.valueOf(email)) + "}").getAsJsonObject();
        Call<ResponseBody> call = MobifyApplication.getInstance().getCenturionInterface().requestPasswordReset(jsonObject);

        // The spinner is shown just before the request runs and is hidden in both callbacks.
        showLoadingSpinner();
        Executor<ResponseBody> executor = new Executor<>();

        executor.execAsync(call, new APICallbackImpl<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody responseBody) {
                hideLoadingSpinner();

                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(LoginEmailActivity.this);
                // The dialog cannot be dismissed by Back or by tapping outside; the OK button has
                // no listener and only closes it.
                alertDialogBuilder.setMessage(R.string.message_reset_password)
                        .setCancelable(false).setPositiveButton(getString(R.string.ok), null);

                AlertDialog alertDialog = alertDialogBuilder.create();

                showDialog(alertDialog);
            }

            @Override
            public void onError(String s) {
                hideLoadingSpinner();
                // Any failure shows the generic error, with no server message.
                showError(getString(R.string.generic_error));
            }
        });
    }
}
