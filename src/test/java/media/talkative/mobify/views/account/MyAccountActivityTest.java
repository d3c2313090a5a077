package media.talkative.mobify.views.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.widget.CompoundButton;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import br.com.cni.talkative.R;
import media.talkative.mobify.activities.ProfileMyDataActivity;
import media.talkative.mobify.activities.ProfileNotificationsActivity;
import media.talkative.mobify.activities.ProfileUpdatePasswordActivity;
import media.talkative.mobify.base.MobifyApplication;
import media.talkative.mobify.models.Login;
import media.talkative.mobify.models.Profile;
import testing.Session;
import testing.SignedIn;
import testing.Ui;
import testing.Gallery;

@RunWith(RobolectricTestRunner.class)
public class MyAccountActivityTest {

    @Rule
    public final SignedIn demo = new SignedIn("demo@talkative.app");

    @Test
    public void savesMyDataAndChangesTheAvatar() throws Exception {
        MyAccountActivity account = Robolectric.buildActivity(MyAccountActivity.class).setup().get();
        RecyclerView rows = account.findViewById(R.id.menuList);
        rows.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.itemLayout).performClick();
        Intent open = shadowOf(account).getNextStartedActivity();
        assertEquals(ProfileMyDataActivity.class.getName(), open.getComponent().getClassName());

        ProfileMyDataActivity activity = Robolectric.buildActivity(ProfileMyDataActivity.class, open).setup().get();
        assertEquals("Ana Souza", ((EditText) activity.findViewById(R.id.edit_text_name)).getText().toString());
        ((EditText) activity.findViewById(R.id.edit_text_phone)).setText("61988887777");
        activity.findViewById(R.id.button_update_profile).performClick();
        Ui.until(() -> Ui.shows(activity, activity.getString(R.string.profile_update_success)));
        assertEquals("61988887777", demo.api.getProfile(demo.login.getToken()).execute().body().getPhone());

        String avatar = demo.api.getProfile(demo.login.getToken()).execute().body().getAvatar();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.CAMERA);
        activity.findViewById(R.id.profile_photo).performClick();
        Gallery.pick(activity);
        // The server keeps the new picture, and the stored profile shows it
        Ui.until(() -> !avatar(demo.login).equals(avatar)
                && avatar(demo.login).equals(MobifyApplication.getInstance().getLogin().getAccount().getProfile().getAvatar()));
    }

    @Test
    public void changesThePasswordOnlyWithTheCurrentOne() throws Exception {
        ProfileUpdatePasswordActivity activity = Robolectric.buildActivity(ProfileUpdatePasswordActivity.class).setup().get();
        activity.findViewById(R.id.button_update_profile).performClick();
        assertTrue(activity.findViewById(R.id.text_view_error_current_password).isShown());

        type(activity, R.id.edit_text_current_password, "errada1");
        type(activity, R.id.edit_text_new_password, "novasenha1");
        type(activity, R.id.edit_text_repeat_new_password, "novasenha1");
        activity.findViewById(R.id.button_update_profile).performClick();
        Ui.until(() -> Ui.shows(activity, "A senha atual está incorreta."));

        // Back with unsaved edits asks first; its save sends them
        type(activity, R.id.edit_text_current_password, Session.PASSWORD);
        activity.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.button_save).performClick();
        Ui.until(() -> Ui.shows(activity, activity.getString(R.string.profile_update_success)));
        JsonObject credentials = new JsonObject();
        credentials.addProperty("email", "demo@talkative.app");
        credentials.addProperty("password", "novasenha1");
        assertTrue(demo.api.loginWithEmail(credentials).execute().isSuccessful());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void savesAPushSetting() throws Exception {
        ProfileNotificationsActivity activity = Robolectric.buildActivity(ProfileNotificationsActivity.class).setup().get();
        CompoundButton posts = activity.findViewById(R.id.switch_notifications_posts);
        assertTrue(posts.isChecked());

        posts.performClick();
        activity.findViewById(R.id.button_update_profile).performClick();
        Ui.until(() -> Ui.shows(activity, activity.getString(R.string.generic_success)));
        assertFalse(demo.api.getAccount(demo.login.getToken()).execute().body().getSettings().isPushNewPost());
        assertFalse(MobifyApplication.getInstance().getLogin().getAccount().getSettings().isPushNewPost());
    }

    private String avatar(Login login) {
        try {
            Profile profile = demo.api.getProfile(login.getToken()).execute().body();
            return String.valueOf(profile.getAvatar());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static void type(Activity activity, int field, String text) {
        ((EditText) activity.findViewById(field)).setText(text);
    }
}
