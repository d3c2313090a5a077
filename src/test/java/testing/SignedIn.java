package testing;

import java.io.IOException;

import org.junit.After;
import org.junit.Before;

import api.MobifyApi;
import centurion.Server;
import media.talkative.mobify.base.MobifyApplication;
import media.talkative.mobify.models.Login;

/** A screen test against a fresh server replacement, with the demo account signed in. */
public abstract class SignedIn {

    protected Login login;
    protected MobifyApi api;

    @Before
    public void signIn() throws IOException {
        Session.startServer();
        login = Session.signIn("demo@talkative.app");
        api = MobifyApplication.getInstance().getCenturionInterface();
    }

    @After
    public void stopServer() {
        Server.stop();
    }
}
