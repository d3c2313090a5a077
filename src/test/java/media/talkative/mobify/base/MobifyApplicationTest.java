package media.talkative.mobify.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.orm.SugarRecord;

import centurion.Server;

import java.util.Locale;

import media.talkative.mobify.activities.LoginRegisterActivity;
import media.talkative.mobify.models.Account;
import media.talkative.mobify.models.Login;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import testing.Session;

/** The start, the stored login and logout. */
@RunWith(RobolectricTestRunner.class)
public class MobifyApplicationTest {

    private final MobifyApplication app = MobifyApplication.getInstance();

    @After
    public void stopServer() {
        Server.stop();
    }

    private String nextScreen() {
        Intent next = shadowOf(app).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void theLauncherOpensTheEntryOnASetUpApplication() throws Exception {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        assertEquals(LoginRegisterActivity.class.getName(), nextScreen());
        assertEquals(new Locale("pt", "BR"), Locale.getDefault());

        Session.startServer();
        assertNotNull(Session.signIn("demo@talkative.app").getToken());
        assertEquals("Ana Souza", app.getLogin(false).getAccount().getProfile().getName());
    }

    @Test
    public void logoutWipesTheStoredAccountButKeepsTheIntroFlags() throws Exception {
        Session.startServer();
        Session.signIn("demo@talkative.app");
        SharedPreferences prefs = app.getSharedPreferences(MobifyApplication.PREFS_NAME, Context.MODE_PRIVATE);
        prefs.edit().putBoolean("NEEDS_SHOW_WELCOME", false).putBoolean("fb_logged", true).apply();

        app.logout();

        assertNull(app.getLogin(false));
        assertEquals(0, SugarRecord.count(Account.class));
        assertFalse(prefs.getBoolean("NEEDS_SHOW_WELCOME", true));
        assertFalse(prefs.getBoolean("fb_logged", false));
        assertEquals(LoginRegisterActivity.class.getName(), nextScreen());
    }

    @Test
    public void aLoginWithoutTokenCountsAsNoneAndLogsOut() {
        assertNull(app.getLogin(false));
        assertNull(nextScreen());

        Login login = new Login();
        login.save();
        app.getSharedPreferences(MobifyApplication.PREFS_NAME, Context.MODE_PRIVATE).edit().putLong("login_id", login.getId()).apply();
        assertNull(app.getLogin());
        assertEquals(0, SugarRecord.count(Login.class));
        assertEquals(LoginRegisterActivity.class.getName(), nextScreen());
    }
}
