package media.talkative.mobify.services;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import centurion.Server;
import testing.Ui;
import testing.Session;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseInstanceIDServiceTest {

    private final PrintStream console = System.out;

    @After
    public void stopServer() {
        System.setOut(console);
        Server.stop();
    }

    /** The server replacement prints each push endpoint it registers. */
    @Test
    public void aNewTokenReachesTheServerOnceSignedIn() throws Exception {
        ByteArrayOutputStream server = new ByteArrayOutputStream();
        System.setOut(new PrintStream(server, true));
        Session.startServer();
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();

        service.onNewToken("token-antes");
        Session.signIn("demo@talkative.app");
        service.onNewToken("token-novo");
        Ui.until(() -> server.toString().contains("token-novo"));

        assertTrue(server.toString().contains("Push endpoint of demo@talkative.app: {\"type\":\"android\",\"app_version\":\"1.0\",\"token\":\"token-novo\""));
        assertFalse(server.toString().contains("token-antes"));
    }
}
