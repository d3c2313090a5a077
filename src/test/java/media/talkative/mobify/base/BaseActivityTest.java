package media.talkative.mobify.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;

import br.com.cni.talkative.R;

import centurion.Server;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Objects;

import media.talkative.mobify.activities.LoginRegisterActivity;
import media.talkative.mobify.views.account.MyAccountActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import testing.Session;
import testing.Ui;

/** The dialog queue, and the account header's avatar change. */
@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    @After
    public void stopServer() {
        Server.stop();
    }

    private static String storedAvatar() {
        return MobifyApplication.getInstance().getLogin(false).getAccount().getProfile().getAvatar();
    }

    @Test
    public void queuedDialogsShowOneAtATime() {
        BaseActivity activity = Robolectric.buildActivity(LoginRegisterActivity.class).setup().get();
        AlertDialog first = new AlertDialog.Builder(activity).setMessage("1").create();
        AlertDialog second = new AlertDialog.Builder(activity).setMessage("2").create();

        activity.showDialogOnQueue(first);
        activity.showDialogOnQueue(second);
        assertTrue(first.isShowing());
        assertFalse(second.isShowing());

        first.dismiss();
        ShadowLooper.idleMainLooper();
        assertTrue(second.isShowing());
    }

    @Test
    public void anAvatarPickedInTheHeaderIsUploaded() throws Exception {
        Session.startServer();
        String token = Session.signIn("demo@talkative.app").getToken();
        shadowOf(MobifyApplication.getInstance()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.CAMERA);
        BaseAccountCollapsingActivity account = Robolectric.buildActivity(MyAccountActivity.class).setup().get();

        account.findViewById(R.id.profile_photo).performClick();
        ShadowLooper.idleMainLooper();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent gallery = shadowOf(account).getNextStartedActivity();
        File image = new File(account.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.BLUE);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        String before = account.getProfile().getAvatar();
        shadowOf(account).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));

        Ui.until(() -> !Objects.equals(before, storedAvatar()));
        String avatar = storedAvatar();
        assertNotEquals(before, avatar);
        assertEquals(avatar, MobifyApplication.getInstance().getCenturionInterface().getProfile(token).execute().body().getAvatar());
    }
}
