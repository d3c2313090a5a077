package api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;

import centurion.Server;

import media.talkative.mobify.base.MobifyApplication;
import media.talkative.mobify.base.api.Paginator;
import media.talkative.mobify.models.Timeline;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import retrofit2.Response;

import testing.Session;

/** The server replacement's rules, through the app's own API client. */
@RunWith(RobolectricTestRunner.class)
public class MobifyApiTest {

    private MobifyApi api;
    private String token;

    @Before
    public void signIn() throws Exception {
        Session.startServer();
        api = MobifyApplication.getInstance().getCenturionInterface();
        token = Session.signIn("demo@talkative.app").getToken();
    }

    @After
    public void stopServer() {
        Server.stop();
    }

    private static JsonObject json(String key, String value, String key2, String value2) {
        JsonObject object = new JsonObject();
        object.addProperty(key, value);
        if (key2 != null) object.addProperty(key2, value2);
        return object;
    }

    @Test
    public void aWrongPasswordOrTokenIsRefused() throws Exception {
        Response<?> login = api.loginWithEmail(json("email", "demo@talkative.app", "password", "errada")).execute();
        assertEquals(400, login.code());
        assertTrue(login.errorBody().string().contains("authentication_failed"));
        assertEquals(401, api.getAccount(token + "x").execute().code());
    }

    @Test
    public void theFeedIsPaged() throws Exception {
        Paginator<Timeline> first = api.getAccountFeed(token, 1, null, null, null).execute().body();
        Paginator<Timeline> second = api.getAccountFeed(token, 2, null, null, null).execute().body();
        assertEquals(10, first.getResults().size());
        assertNotNull(first.getNext());
        assertEquals(Math.min(first.getCount() - 10, 10), second.getResults().size());
        assertNull(first.getPrevious());
        assertNotNull(second.getPrevious());
    }

    @Test
    public void aCreatedCommentIsListedFirst() throws Exception {
        assertTrue(api.createPostComment(token, 1, json("comment", "Vou participar", null, null)).execute().isSuccessful());
        assertEquals("Vou participar", api.getPostComments(token, 1, 1).execute().body().getResults().get(0).getComment());
    }

    @Test
    public void aTasksPointsAreAwardedOnce() throws Exception {
        int before = api.getAccount(token).execute().body().getPoints();
        assertTrue(api.createTaskWololo(token, 3, json("message", "Minha resposta", null, null)).execute().isSuccessful());
        assertEquals(before + 30, (int) api.getAccount(token).execute().body().getPoints());
        assertEquals(400, api.createTaskWololo(token, 3, json("message", "De novo", null, null)).execute().code());
        assertEquals(before + 30, (int) api.getAccount(token).execute().body().getPoints());
    }
}
