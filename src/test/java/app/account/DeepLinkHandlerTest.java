package app.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import centurion.Server;
import media.talkative.mobify.activities.LoginRegisterActivity;
import media.talkative.mobify.activities.MainActivity;
import media.talkative.mobify.activities.PublishDetailActivity;
import media.talkative.mobify.activities.RumorDetailActivity;
import media.talkative.mobify.activities.TaskDetailActivity;
import media.talkative.mobify.forum.ui.detail.ForumPostDetailActivity;
import media.talkative.mobify.views.login.ResetPasswordActivity;
import testing.Listeners;
import testing.Session;

@RunWith(RobolectricTestRunner.class)
public class DeepLinkHandlerTest {

    @Before
    public void startServer() throws Exception {
        Session.startServer();
    }

    @After
    public void stopServer() throws Exception {
        Server.stop();
        Listeners.forget();
    }

    @Test
    public void aLinkOpenedBeforeTheLoginOpensAfterIt() throws Exception {
        Robolectric.buildActivity(LoginRegisterActivity.class, link("http://localhost:8089/post/2")).setup();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()); // it needs a login

        Session.signIn("demo@talkative.app");
        Robolectric.buildActivity(MainActivity.class).setup();
        Intent open = nextScreen(PublishDetailActivity.class);
        assertEquals(2L, open.getLongExtra("publish_id", 0));
    }

    @Test
    public void eachLinkOpensItsScreen() throws Exception {
        assertEquals("7", nextScreen(ResetPasswordActivity.class, "http://localhost:8089/password-reset-request?id=7&key=abc").getStringExtra("ID_PARAM"));
        Session.signIn("demo@talkative.app");
        assertEquals(3L, nextScreen(TaskDetailActivity.class, "http://localhost:8089/task/3").getLongExtra("task_id", 0));
        assertEquals(1L, nextScreen(PublishDetailActivity.class, "http://localhost:8089/post/1/").getLongExtra("publish_id", 0));
        assertEquals(2L, nextScreen(ForumPostDetailActivity.class, "http://localhost:8089/forum/2").getLongExtra("publish_id", 0));
        assertEquals(2L, nextScreen(ForumPostDetailActivity.class, "http://localhost:8089/forum/2?utm_source=share#top").getLongExtra("publish_id", 0));
        assertEquals(1L, nextScreen(RumorDetailActivity.class, "http://localhost:8089/rumor/1").getLongExtra("rumor_id", 0));
        assertEquals("convite-1", nextScreen(MainActivity.class, "http://localhost:8089/onboard?uuid=convite-1").getStringExtra("UUID_PARAM"));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    private static Intent link(String uri) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
    }

    /** Opens the link as the manifest routes it, at the entry screen, and returns the screen it starts. */
    private static Intent nextScreen(Class<?> screen, String uri) {
        Intent view = link(uri);
        assertEquals(LoginRegisterActivity.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0).activityInfo.name);
        Robolectric.buildActivity(LoginRegisterActivity.class, view).setup();
        return nextScreen(screen);
    }

    private static Intent nextScreen(Class<?> screen) {
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(screen.getName(), open == null ? null : open.getComponent().getClassName());
        return open;
    }
}
