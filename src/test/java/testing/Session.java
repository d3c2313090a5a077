package testing;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import app.account.ProfileManager;
import centurion.Server;
import media.talkative.mobify.base.MobifyApplication;
import media.talkative.mobify.models.Login;

import org.robolectric.shadows.ShadowLooper;

/** What the tests share: the server replacement started with its seed, and an account signed in as the app stores a login. */
public final class Session {

    /** The seed's password (stubs/server/seed.json): demo@talkative.app is the demo account. */
    public static final String PASSWORD = "talkative123";

    private Session() {
    }

    /** Starts a fresh server on the port that R.string.centurion_url names. */
    public static void startServer() throws IOException {
        Server.start(8089);
    }

    /** Signs the account in through the app's API and stores the login as ProfileManager does. */
    public static Login signIn(String email) throws IOException {
        JsonObject body = new JsonObject();
        body.addProperty("email", email);
        body.addProperty("password", PASSWORD);
        Login login = MobifyApplication.getInstance().getCenturionInterface().loginWithEmail(body).execute().body();
        ProfileManager.getInstance().persistLogin(login);
        return login;
    }

}
