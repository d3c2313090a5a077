package media.talkative.mobify.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.account.DeepLinkHandler;

import br.com.cni.talkative.R;

import com.google.gson.JsonObject;
import com.orm.SugarRecord;

import centurion.Server;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import media.talkative.mobify.base.MobifyApplication;
import media.talkative.mobify.models.Login;
import media.talkative.mobify.models.Organization;
import media.talkative.mobify.views.login.GetAdditionalInfoActivity;
import media.talkative.mobify.views.login.GetEmailActivity;
import media.talkative.mobify.views.login.ResetPasswordActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import testing.Session;
import testing.Ui;

/** Entry, sign-up, the e-mail and Facebook logins and the password reset, against the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Before
    public void startServer() throws Exception {
        Session.startServer();
    }

    @After
    public void stopServer() {
        Server.stop();
    }

    private static void type(Activity activity, int field, String text) {
        ((EditText) activity.findViewById(field)).setText(text);
    }

    private static String snackbar(Activity activity) {
        TextView bar = activity.findViewById(R.id.snackbar_text);
        return bar == null ? null : bar.getText().toString();
    }

    /** Waits for the screen that the activity opens, and names its class. */
    private static String opened(Activity activity) throws InterruptedException {
        Ui.until(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    private static JsonObject credentials(String email, String password) {
        JsonObject body = new JsonObject();
        body.addProperty("email", email);
        body.addProperty("password", password);
        return body;
    }

    private static Login storedLogin() {
        return MobifyApplication.getInstance().getLogin(false);
    }

    @Test
    public void signUpRefusesATakenEmailThenStoresANewAccountAndAsksForItsProfile() throws Exception {
        LoginRegisterActivity entry = Robolectric.buildActivity(LoginRegisterActivity.class).setup().get();
        type(entry, R.id.txt_email, "demo@talkative.app");
        type(entry, R.id.txt_password, "segredo1");
        entry.findViewById(R.id.btn_signup).performClick();
        Ui.until(() -> snackbar(entry) != null);
        assertEquals("Já existe uma conta com este e-mail.", snackbar(entry));
        assertNull(storedLogin());

        type(entry, R.id.txt_email, "nova@talkative.app");
        entry.findViewById(R.id.btn_signup).performClick();
        // A new account lacks the profile's listed fields, so it goes on as a login would: to complete them.
        assertEquals(GetAdditionalInfoActivity.class.getName(), opened(entry));
        assertEquals("nova@talkative.app", storedLogin().getAccount().getProfile().getEmail());
    }

    @Test
    public void entryPassesASignedInUserOnAndHandsALinkToItsScreen() throws Exception {
        Session.signIn("demo@talkative.app");
        assertEquals(MainActivity.class.getName(), opened(Robolectric.buildActivity(LoginRegisterActivity.class).setup().get()));

        Robolectric.buildActivity(LoginRegisterActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("http://localhost/post/1"))).setup();
        assertEquals(PublishDetailActivity.class.getName(), shadowOf(MobifyApplication.getInstance()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void emailLoginChecksTheFieldsRefusesAWrongPasswordThenStoresTheAccount() throws Exception {
        LoginEmailActivity login = Robolectric.buildActivity(LoginEmailActivity.class).setup().get();
        type(login, R.id.txt_email, "demo@talkative.app");
        type(login, R.id.txt_password, "errada");
        login.findViewById(R.id.btn_login).performClick();
        Ui.until(() -> snackbar(login) != null);
        assertEquals("E-mail ou senha incorretos.", snackbar(login));
        assertNull(storedLogin());

        type(login, R.id.txt_email, "demo@");
        login.findViewById(R.id.btn_login).performClick();
        assertEquals(View.VISIBLE, login.findViewById(R.id.text_view_error_email).getVisibility());

        type(login, R.id.txt_email, "demo@talkative.app");
        type(login, R.id.txt_password, Session.PASSWORD);
        login.findViewById(R.id.btn_login).performClick();
        assertEquals(MainActivity.class.getName(), opened(login));
        assertEquals("Ana Souza", storedLogin().getAccount().getProfile().getName());
        assertEquals(2, SugarRecord.count(Organization.class));
        assertTrue(login.getSharedPreferences(MobifyApplication.PREFS_NAME, Context.MODE_PRIVATE).getBoolean("has_organization", false));
    }

    @Test
    public void anIncompleteProfileIsAskedForAndSavedBeforeTheTimeline() throws Exception {
        assertTrue(MobifyApplication.getInstance().getCenturionInterface().signUpWithEmail(credentials("nova@talkative.app", "segredo1")).execute().isSuccessful());
        LoginEmailActivity login = Robolectric.buildActivity(LoginEmailActivity.class).setup().get();
        type(login, R.id.txt_email, "nova@talkative.app");
        type(login, R.id.txt_password, "segredo1");
        login.findViewById(R.id.btn_login).performClick();
        assertEquals(GetAdditionalInfoActivity.class.getName(), opened(login));

        GetAdditionalInfoActivity info = Robolectric.buildActivity(GetAdditionalInfoActivity.class).setup().get();
        int[] fields = {R.id.edt_cpf, R.id.edt_cep, R.id.edt_state, R.id.edt_city, R.id.edt_street, R.id.edt_number, R.id.edt_sesi_senai, R.id.edt_erg};
        String[] values = {"12345678909", "70040900", "DF", "Brasília", "Eixo Monumental", "10", "SENAI", "77"};
        for (int i = 0; i < fields.length; i++) type(info, fields[i], values[i]);
        info.findViewById(R.id.btn_save).performClick();
        assertEquals(MainActivity.class.getName(), opened(info));
        String token = storedLogin().getToken();
        assertEquals("12345678909", MobifyApplication.getInstance().getCenturionInterface().getProfile(token).execute().body().getCPF());
    }

    @Test
    public void facebookLoginSignsInTheLinkedAccount() throws Exception {
        LoginEmailActivity login = Robolectric.buildActivity(LoginEmailActivity.class).setup().get();
        login.findViewById(R.id.btn_fb_login).performClick();
        assertEquals(MainActivity.class.getName(), opened(login));
        assertEquals("demo@talkative.app", storedLogin().getAccount().getProfile().getEmail());
        assertTrue(login.getSharedPreferences(MobifyApplication.PREFS_NAME, Context.MODE_PRIVATE).getBoolean("fb_logged", false));
    }

    @Test
    public void forgotPasswordMailsALinkThatSetsANewPassword() throws Exception {
        LoginEmailActivity login = Robolectric.buildActivity(LoginEmailActivity.class).setup().get();
        login.findViewById(R.id.txt_forgot_pswd).performClick();
        Intent ask = shadowOf(login).getNextStartedActivity();
        assertEquals(GetEmailActivity.class.getName(), ask.getComponent().getClassName());
        GetEmailActivity email = Robolectric.buildActivity(GetEmailActivity.class, ask).setup().get();
        type(email, R.id.emailInput, "demo@talkative.app");
        email.findViewById(R.id.submitButton).performClick();

        // The server prints the e-mail it would send.
        ByteArrayOutputStream mail = new ByteArrayOutputStream();
        PrintStream out = System.out;
        System.setOut(new PrintStream(mail, true));
        try {
            shadowOf(login).receiveResult(ask, shadowOf(email).getResultCode(), shadowOf(email).getResultIntent());
            Ui.until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        } finally {
            System.setOut(out);
        }
        assertEquals(login.getString(R.string.message_reset_password),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        Matcher link = Pattern.compile("http\\S+password-reset-request\\S+").matcher(mail.toString());
        assertTrue(mail.toString(), link.find());

        assertTrue(DeepLinkHandler.INSTANCE.handleIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(link.group()))));
        Activity reset = Robolectric.buildActivity(ResetPasswordActivity.class, shadowOf(MobifyApplication.getInstance()).getNextStartedActivity()).setup().get();
        type(reset, R.id.passwordInput, "novasenha1");
        type(reset, R.id.repeatPasswordInput, "novasenha1");
        reset.findViewById(R.id.submitButton).performClick();
        assertEquals(MainActivity.class.getName(), opened(reset));
        assertTrue(MobifyApplication.getInstance().getCenturionInterface().loginWithEmail(credentials("demo@talkative.app", "novasenha1")).execute().isSuccessful());
    }
}
