import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Button;
import java.awt.Component;
import java.awt.Event;
import java.awt.Menu;
import java.awt.MenuItem;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Assume;
import org.junit.Test;

/** Server lines, connection menus, keep-alive, ident and the channel list. */
public class ServerLinesTest {

    static boolean shows(ChatWindow window, String text) {
        return Arrays.stream(window.getLines()).anyMatch(line -> line.contains(text));
    }

    final List<ChatFrame> started = new ArrayList<>();

    /** Connects, then waits until ChatFrame.runSession has handed the new connection to the windows. */
    ChatFrame start(FakeServer server, String... parameters) throws Exception {
        ChatFrame frame = server.connect(parameters).statusWindow;
        FakeServer.waitFor(() -> frame.commandDialog.output != null);
        started.add(frame);
        return frame;
    }

    /** A session's end clears the shared static state, so let it end before the next test starts one. */
    @After
    public void letSessionsEnd() throws Exception {
        for (ChatFrame frame : started) {
            frame.connection.reader.join(2000);
            frame.connection.idleMonitor.join(2000);
        }
    }

    static void click(ChatFrame frame, Menu menu, String label) {
        for (int i = 0; i < menu.getItemCount(); i++) {
            MenuItem item = menu.getItem(i);
            if (label.equals(item.getLabel())) {
                frame.action(new Event(item, Event.ACTION_EVENT, label), label);
                return;
            }
        }
        throw new AssertionError("no menu item " + label);
    }

    static List<String> listed(AppletHost list) {
        List<String> names = new ArrayList<>();
        for (String item : list.entryList.getItems()) {
            names.add(item.split(" ")[0]);
        }
        return names;
    }

    @Test
    public void connectDialogAndServerMenuMoveToAnotherServer() throws Exception {
        try (FakeServer first = new FakeServer(); FakeServer second = new FakeServer()) {
            String back = "127.0.0.1:" + first.listener.getLocalPort();
            ChatFrame frame = start(first, "quitmessage", "moving on", "serverlist1", back);
            first.expect("tester");
            String other = "127.0.0.1:" + second.listener.getLocalPort();
            frame.connectToDialog.input.setText(other);
            frame.connectToDialog.action(new Event(frame.connectToDialog.input, Event.ACTION_EVENT, other), other);
            first.expect("moving on");
            second.accept();
            second.expect("tester");
            click(frame, frame.serversMenu, back);
            second.expect("moving on");
            first.accept();
            first.expect("tester");
        }
    }

    @Test
    public void reconnectAndDisconnectFromFileMenu() throws Exception {
        try (FakeServer server = new FakeServer()) {
            ChatFrame frame = start(server, "quitmessage", "gone fishing", "serverlist1", "localhost", "serverlist2", "127.0.0.1");
            server.expect("tester");
            Socket oldLink = server.client;
            ServerConnection oldConnection = frame.connection;
            click(frame, frame.fileMenu, Labels.reconnectItem);
            server.expect("gone fishing");
            server.accept();
            server.expect("tester");
            oldLink.close(); // the server drops the old link after its quit line
            oldConnection.reader.join(5000);
            assertTrue("the old link's end stopped the new session", ChatFrame.connecting);
            click(frame, frame.fileMenu, Labels.reconnectItem); // each reconnect takes the next entry of the list
            server.expect("gone fishing");
            server.accept();
            server.expect("tester");
            assertEquals(Arrays.asList("127.0.0.1", "localhost", "127.0.0.1"), Arrays.stream(frame.transcript.getLines())
                    .filter(line -> line.startsWith(Labels.connectingTo)).map(line -> line.split(" ")[2]).toList());
            click(frame, frame.fileMenu, Labels.disconnectItem);
            server.expect("gone fishing");
            assertTrue(shows(frame.transcript, Labels.disconnectedText));
        }
    }

    @Test
    public void quitAndWindowCloseSendQuitMessage() throws Exception {
        try (FakeServer server = new FakeServer()) {
            ChatFrame frame = start(server, "quitmessage", "gone fishing", "separatewindow", "yes");
            server.expect("tester");
            frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING));
            server.expect("gone fishing");
            click(frame, frame.fileMenu, Labels.quitItem);
            server.expect("gone fishing");
            assertFalse(irc.reconnect);
            server.client.close();
            FakeServer.waitFor(() -> !ChatFrame.connecting && shows(frame.transcript, Labels.disconnectedText));
        }
    }

    @Test
    public void serverLinesReachStatusChannelAndQueryWindows() throws Exception {
        try (FakeServer server = new FakeServer()) {
            ChatFrame frame = start(server);
            server.send(":irc.test 001 tester :Welcome to the test net");
            server.send(":irc.test 372 tester :- message of the day");
            server.send(":tester!t@h JOIN #chat");
            server.send(":bob!b@h PRIVMSG #chat :hello channel");
            server.send(":carol!c@h PRIVMSG tester :hello you");
            server.expect("carol");
            server.send("PING :tok42");
            server.expect("tok42");
            assertTrue(shows(frame.transcript, "Welcome to the test net"));
            assertTrue(shows(frame.transcript, "message of the day"));
            assertTrue(shows(frame.channelManager.findChannel("#chat").outputView, "hello channel"));
            assertTrue(shows(frame.channels.findChannel("carol").outputView, "hello you"));
        }
    }

    @Test
    public void keepAliveTimeoutAndRetry() throws Exception {
        try (FakeServer server = new FakeServer()) {
            ChatFrame frame = start(server);
            irc applet = frame.applet;
            server.send(":tester!t@h JOIN #chat");
            server.sync();
            IdleMonitor monitor = frame.connection.idleMonitor;
            applet.keepAliveInterval = 1;
            monitor.interrupt(); // ends the minute's sleep: a channel is open, so a keep-alive goes out
            server.expect(frame.host);
            FakeServer.waitFor(() -> monitor.failureCount == 1);
            server.send(":irc.test NOTICE tester :still here");
            FakeServer.waitFor(() -> irc.serverResponding && monitor.failureCount == 0);

            applet.keepAliveInterval = 0;
            irc.serverResponding = false;
            monitor.failureCount = 5;
            server.received.clear();
            monitor.interrupt();
            FakeServer.waitFor(() -> shows(frame.transcript, Labels.timeoutText));
            monitor.interrupt(); // skips the ten-second pause before the retry
            server.expect(applet.reconnectArgument);
            assertTrue(shows(frame.transcript, Labels.retryText));
            assertTrue(irc.reconnectPending);
        }
    }

    @Test
    public void identAnswersWithUserName() throws Exception {
        try (ServerSocket probe = new ServerSocket(113)) {
        } catch (Exception e) {
            Assume.assumeNoException("port 113 cannot be bound", e);
        }
        try (FakeServer server = new FakeServer()) {
            start(server, "ident", "yes", "username", "alice");
            long end = System.currentTimeMillis() + 5000;
            Socket socket = null;
            while (socket == null) {
                try {
                    socket = new Socket("127.0.0.1", 113);
                } catch (Exception e) {
                    assertTrue("ident port never opened", System.currentTimeMillis() < end);
                    Thread.sleep(50);
                }
            }
            try (Socket ident = socket) {
                ident.setSoTimeout(5000);
                ident.getOutputStream().write("6667, 40000\r\n".getBytes());
                String answer = new BufferedReader(new InputStreamReader(ident.getInputStream())).readLine();
                assertTrue(answer, answer.startsWith("6667, 40000") && answer.endsWith("alice"));
            }
        }
    }

    @Test
    public void channelListSortedByUsersAndJoinedByDoubleClick() throws Exception {
        try (FakeServer server = new FakeServer()) {
            AppletHost list = start(server).channelListWindow;
            server.send(":irc.test 321 tester Channel :Users Name");
            server.send(":irc.test 322 tester #big 40 :many");
            server.send(":irc.test 322 tester #mid 12 :some");
            server.send(":irc.test 322 tester #small 3 :few");
            server.send(":irc.test 323 tester :End of LIST");
            server.sync();
            assertTrue(irc.windowTabs.indexOf(Labels.listWindowName) >= 0);
            list.entryList.select(listed(list).indexOf("#mid"));
            list.actionPerformed(new ActionEvent(list.entryList, ActionEvent.ACTION_PERFORMED, ""));
            server.expect("#mid");
            assertEquals(Arrays.asList("#big", "#mid", "#small"), listed(list));
        }
    }

    @Test
    public void titleNamesNickAndServerAndUnseenTabIsMarked() throws Exception {
        try (FakeServer server = new FakeServer()) {
            ChatFrame frame = start(server);
            server.send(":irc.test 001 tester :Welcome");
            server.send(":tester!t@h JOIN #one");
            server.send(":tester!t@h JOIN #two");
            server.send(":tester!t@h NICK :tested");
            server.send(":bob!b@h PRIVMSG #one :psst");
            server.sync();
            String title = frame.getTitle();
            assertTrue(title, title.contains("tested") && title.contains("irc.test") && title.matches(".*\\d\\d:\\d\\d.*"));
            assertEquals(ColorPalette.unreadTabColor, tab("#one").getBackground());
            assertNotEquals(ColorPalette.unreadTabColor, tab("#two").getBackground());
        }
    }

    static Button tab(String name) {
        for (Component c : ((Panel) irc.windowTabs.getComponent(0)).getComponents()) {
            if (name.equals(((Button) c).getLabel())) {
                return (Button) c;
            }
        }
        throw new AssertionError("no tab " + name);
    }

    @Test
    public void refusedConnectionShowsItsMessage() throws Exception {
        int port;
        try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            port = closed.getLocalPort();
        }
        Map<String, String> parameters = new HashMap<>();
        parameters.put("server", "127.0.0.1");
        parameters.put("port", "" + port);
        parameters.put("nick", "tester");
        parameters.put("autoconnect", "yes");
        irc applet = AppletRunner.load(parameters);
        try {
            applet.init();
            applet.start();
            FakeServer.waitFor(() -> shows(applet.statusWindow.transcript, Labels.connectFailed));
            assertFalse(ChatFrame.connecting);
        } finally {
            applet.stop();
            applet.destroy();
            applet.statusWindow.dispose();
        }
    }

    @Test
    public void channelListKeepsTopHundredByUsers() throws Exception {
        try (FakeServer server = new FakeServer()) {
            AppletHost list = start(server).channelListWindow;
            server.send(":irc.test 321 tester Channel :Users Name");
            List<String> expected = new ArrayList<>();
            for (int users = 300; users >= 3; users -= 3) {
                server.send(":irc.test 322 tester #c" + users + " " + users + " :topic");
                if (users > 3) {
                    expected.add("#c" + users);
                }
            }
            expected.add("#c5");
            for (int users : new int[] {1, 4, 5}) { // 1 is too small; 4 replaces 3; 5 replaces 4
                server.send(":irc.test 322 tester #c" + users + " " + users + " :topic");
            }
            server.send(":irc.test 323 tester :End of LIST");
            server.sync();
            Set<String> missing = new HashSet<>(expected);
            Set<String> extra = new HashSet<>(listed(list));
            missing.removeAll(listed(list));
            extra.removeAll(expected);
            assertTrue("dropped " + missing + ", kept " + extra, missing.isEmpty() && extra.isEmpty());
            assertEquals(100, list.entryList.getItemCount());
        }
    }

    @Test(timeout = 30000)
    public void malformedListLinesAreSkipped() throws Exception {
        try (FakeServer server = new FakeServer()) {
            AppletHost list = start(server).channelListWindow;
            server.send(":irc.test 321 tester Channel :Users Name");
            server.send(":irc.test 322 tester odd:name 7 :colon before the first space");
            server.send(":irc.test 322 tester #nocount :no user count");
            server.send(":irc.test 322 tester #fine 7 :ok");
            server.send(":irc.test 323 tester :End of LIST");
            server.sync();
            assertEquals(Arrays.asList("#fine"), listed(list));
            assertEquals(0, list.parseUserCount("odd:name 7 :colon before the first space"));
        }
    }

    @Test
    public void ctcpVersionAnsweredOnlyWhenEnabled() throws Exception {
        for (boolean enabled : new boolean[] {true, false}) {
            try (FakeServer server = new FakeServer()) {
                ChatFrame frame = start(server, "ctcp", "" + enabled);
                server.send(":bob!b@h PRIVMSG tester :\u0001VERSION\u0001");
                boolean answered = server.sync().stream()
                        .anyMatch(line -> line.contains("bob") && line.contains(irc.clientName));
                assertEquals(enabled, answered);
                assertTrue(shows(frame.transcript, "VERSION"));
            }
        }
    }
}
