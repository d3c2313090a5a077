package testing;

import centurion.Server;

import java.io.IOException;

import api.MobifyApi;

import media.talkative.mobify.base.MobifyApplication;
import media.talkative.mobify.models.Login;

import org.junit.rules.ExternalResource;

/**
 * For each test: no screen of an earlier test listening, the server replacement started with its seed and the account
 * signed in; the server stopped and the screens forgotten after.
 */
public final class SignedIn extends ExternalResource {

    private final String email;
    public Login login;
    public MobifyApi api;

    public SignedIn(String email) {
        this.email = email;
    }

    @Override
    protected void before() throws IOException {
        Listeners.forget();
        Session.startServer();
        login = Session.signIn(email);
        api = MobifyApplication.getInstance().getCenturionInterface();
    }

    @Override
    protected void after() {
        Server.stop();
        Listeners.forget();
    }

    /** Whether one of the account's contact messages to the organization says text. */
    public boolean contacted(long organization, String text) {
        try {
            return api.getContacts(login.getToken(), String.valueOf(organization))
                    .execute().body().stream().anyMatch(contact -> contact.mDescription.contains(text));
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }
}
