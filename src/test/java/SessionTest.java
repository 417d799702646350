/*
 * Drives the applet's login against a FakeServer and checks what the client sends while it
 * registers. Each test opens the server in try-with-resources, so it closes when the test ends.
 * The calls run in a fixed order: connect, expect the registration, then send the 001 welcome. The
 * three tests cover the default login, the form path where unchecking a checkbox unlocks the user
 * name field, and a nick parameter that carries a password after a colon.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Event;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class SessionTest {
    @Test
    public void loginSendsRegistrationWithNick() throws Exception {
        try (FakeServer server = new FakeServer()) {
            irc applet = server.connect();
            server.expect("tester");
            server.send(":irc.test 001 tester :Welcome");
            // loggedIn is a static flag on irc, so the wait reads it from the class and not from
            // this applet.
            FakeServer.waitFor(() -> irc.loggedIn);
            assertTrue(ChatFrame.connecting);
        }
    }

    @Test
    public void loginFormSendsUserNameFromItsField() throws Exception {
        try (FakeServer server = new FakeServer()) {
            Map<String, String> parameters = new HashMap<>();
            parameters.put("server", "127.0.0.1");
            parameters.put("port", "" + server.listener.getLocalPort());
            parameters.put("nick", "tester");
            server.applet = AppletRunner.load(parameters);
            server.applet.init();
            server.applet.start();
            ChatFrame frame = server.applet.statusWindow;
            frame.defaultUserCheckbox.setState(false);
            // The checkbox and button are driven through ChatFrame.action with 1.0-style Event
            // objects rather than real clicks.
            frame.action(new Event(frame.defaultUserCheckbox, Event.ACTION_EVENT, false), false);
            assertTrue(frame.userNameField.isEditable());
            frame.userNameField.setText("alice");
            frame.action(new Event(frame.connectButton, Event.ACTION_EVENT, frame.connectButtonText), frame.connectButtonText);
            // This path starts the applet by hand instead of using connect, so the test accepts
            // the connection itself once the connect button has fired.
            server.accept();
            String registration = server.expect("alice");
            // The text returned by expect must also carry the nick from the parameters, and it
            // must not end with null, so a real name was filled in.
            assertTrue(registration, registration.contains("tester"));
            assertFalse("no real name in " + registration, registration.endsWith("null"));
        }
    }

    @Test
    public void passwordAfterNickIsSplitOffAndSent() throws Exception {
        try (FakeServer server = new FakeServer()) {
            // The value tester:secret is split at the colon: the nick keeps only the part before
            // it, and the part after is expected only once the welcome has been sent.
            ChatFrame frame = server.connect("nick", "tester:secret").statusWindow;
            assertEquals("tester", frame.identity.getNickName());
            server.send(":irc.test 001 tester :Welcome");
            server.expect("secret");
        }
    }
}
