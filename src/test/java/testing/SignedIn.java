package testing;

import centurion.Server;

import java.io.IOException;

import api.MobifyApi;

import media.talkative.mobify.base.MobifyApplication;
import media.talkative.mobify.models.Login;

import org.junit.rules.ExternalResource;

/** For each test: the server replacement started with its seed and the account signed in; the server stopped after. */
public final class SignedIn extends ExternalResource {

    private final String email;
    public Login login;
    public MobifyApi api;

    public SignedIn(String email) {
        this.email = email;
    }

    @Override
    protected void before() throws IOException {
        Session.startServer();
        login = Session.signIn(email);
        api = MobifyApplication.getInstance().getCenturionInterface();
    }

    @Override
    protected void after() {
        Server.stop();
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
