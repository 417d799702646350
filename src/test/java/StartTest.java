/*
 * Starts the applet from a parameter map without any server and checks the login form and the
 * defaults used when parameters are missing. start loads, inits and starts the applet and keeps it
 * in a field. close runs after every test, stops and destroys that applet, and disposes its status
 * window when there is one.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Test;

public class StartTest {
    private irc applet;

    private irc start(Map<String, String> parameters) {
        applet = AppletRunner.load(parameters);
        applet.init();
        applet.start();
        return applet;
    }

    @After
    public void close() {
        // Every test must call start first, since close uses the applet field that start sets.
        applet.stop();
        applet.destroy();
        if (applet.statusWindow != null) {
            applet.statusWindow.dispose();
        }
    }

    @Test
    public void loginFormShowsNickFromParameters() {
        Map<String, String> parameters = new HashMap<>();
        parameters.put("server", "127.0.0.1");
        parameters.put("port", "6668");
        parameters.put("nick", "tester");
        ChatFrame frame = start(parameters).statusWindow;
        assertEquals("tester", frame.nickField.getText());
        assertTrue(frame.nickField.getParent() == frame.mainPanel);
        // windowTabs is static on irc, and the status window holds tab index 0.
        assertEquals(0, irc.windowTabs.indexOf(Labels.statusWindowName));
        assertEquals("6668", frame.port);
    }

    @Test
    public void missingParameterGetsDefault() {
        Map<String, String> parameters = new HashMap<>();
        parameters.put("nick", "tester");
        ChatFrame frame = start(parameters).statusWindow;
        assertEquals("6667", frame.port);
        assertEquals("127.0.0.1", frame.host);
        assertEquals(640, irc.frameWidth);
    }
}
