package testing;

import centurion.Server;

import java.io.IOException;

import media.talkative.mobify.base.MobifyApplication;

import org.junit.rules.ExternalResource;

/** For each test: the server replacement started with its seed and the account signed in; the server stopped after. */
public final class SignedIn extends ExternalResource {

    private final String email;

    public SignedIn(String email) {
        this.email = email;
    }

    @Override
    protected void before() throws IOException {
        Session.startServer();
        Session.signIn(email);
    }

    @Override
    protected void after() {
        Server.stop();
    }

    /** Whether one of the account's contact messages to the organization says text. */
    public boolean contacted(long organization, String text) {
        try {
            return MobifyApplication.getInstance().getCenturionInterface()
                    .getContacts(MobifyApplication.getInstance().getLogin().getToken(), String.valueOf(organization))
                    .execute().body().stream().anyMatch(contact -> contact.mDescription.contains(text));
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }
}
