import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SessionTest {
    @Test
    public void loginSendsRegistrationWithNick() throws Exception {
        try (FakeServer server = new FakeServer()) {
            irc applet = server.connect();
            server.expect("tester");
            server.send(":irc.test 001 tester :Welcome");
            FakeServer.waitFor(() -> irc.loggedIn);
            assertTrue(ChatFrame.connecting);
        }
    }
}
