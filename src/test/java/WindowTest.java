/*
 * Each test logs in against a FakeServer, feeds it server lines such as JOIN, the 353 name list,
 * PRIVMSG or NICK, then drives menus, text fields, the nick list and dialogs. It then checks both
 * the windows and the lines returned by server.sync. The helpers build that path: login and join
 * or query set up windows, item and click find and fire menu items, pick presses a nick-list row,
 * and modal with enter run a blocking dialog on a second thread. modal and enter share the static
 * opener thread, so a dialog must be opened through modal before enter or a join on opener.
 * Browser links are checked through stdout, which captures the showDocument lines that
 * AppletRunner prints.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Choice;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Event;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import org.junit.Test;

/** Channel, query and dialog windows driven by server lines, menus and dialogs. */
public class WindowTest {
    /**
     * Holds the thread started by the latest modal call; enter and the message-dialog test join
     * it, so only one modal dialog may be in flight at a time.
     */
    private static Thread opener;

    /**
     * Connects with optional name/value parameter pairs and waits for the registration carrying
     * the nick tester. It then answers with the 001 welcome and blocks until the static
     * irc.loggedIn flag is set before returning the status window.
     */
    private static ChatFrame login(FakeServer server, String... parameters) throws Exception {
        irc applet = server.connect(parameters);
        server.expect("tester");
        server.send(":irc.test 001 tester :Welcome");
        FakeServer.waitFor(() -> irc.loggedIn);
        return applet.statusWindow;
    }

    private static void line(List<String> lines, String... parts) {
        // Passes when at least one line contains every part; the failure message shows the parts
        // and all the lines, so a mismatch can be read from the test output.
        assertTrue(Arrays.toString(parts) + " in " + lines,
                lines.stream().anyMatch(l -> Arrays.stream(parts).allMatch(l::contains)));
    }

    private static boolean shows(ChatWindow view, String text) {
        // Uses a substring match over the view's lines, so any text around the match does not
        // matter.
        return Arrays.stream(view.getLines()).anyMatch(l -> l.contains(text));
    }

    private static ChannelWindow join(FakeServer server, ChatFrame frame, String channel, String names) throws Exception {
        // Plays the server's JOIN echo for our own nick, then a 353 reply; names is the raw list
        // with status prefixes included, and it may be empty.
        server.send(":tester!u@h JOIN " + channel);
        server.send(":irc.test 353 tester = " + channel + " :" + names);
        // sync comes before the lookup, so both lines are handled before the window is searched
        // for.
        server.sync();
        ChannelWindow window = frame.channelManager.findChannel(channel);
        assertNotNull(window);
        return window;
    }

    private static ChatPanel query(FakeServer server, ChatFrame frame, String nick) throws Exception {
        // A private message from the nick is what opens its query window; the returned panel is
        // not checked for null here.
        server.send(":" + nick + "!u@host.example PRIVMSG tester :hi there");
        server.sync();
        return frame.channels.findChannel(nick);
    }

    /** The item with the label in a MenuBar or Menu and its submenus. */
    private static MenuItem item(Object holder, String label) {
        // PopupMenu extends Menu, so popup menus take the Menu branch; any other holder type fails
        // the cast.
        boolean bar = holder instanceof MenuBar;
        for (int i = 0; i < (bar ? ((MenuBar) holder).getMenuCount() : ((Menu) holder).getItemCount()); i++) {
            MenuItem item = bar ? ((MenuBar) holder).getMenu(i) : ((Menu) holder).getItem(i);
            // Searches depth-first: an item whose label matches exactly wins, otherwise a submenu
            // is searched before its later siblings, so the first match in menu order is returned.
            MenuItem found = item.getLabel().equals(label) ? item : item instanceof Menu ? item(item, label) : null;
            if (found != null) {
                return found;
            }
        }
        // Returns null when no item or submenu has the label; click turns that into a failed
        // assertion that names the label.
        return null;
    }

    private static void click(Object holder, String label) {
        MenuItem item = item(holder, label);
        assertNotNull(label, item);
        // Fires the item's own action listeners with its action command, as a menu selection
        // would, without opening the menu.
        item.dispatchEvent(new ActionEvent(item, ActionEvent.ACTION_PERFORMED, item.getActionCommand()));
    }

    private static Event menuEvent(ChatFrame frame, String label) {
        // Builds an old-style java.awt.Event aimed at the menu item, with the label as argument,
        // for ChatFrame.action, which takes that 1.0 event model; if no item has the label, the
        // target is null.
        return new Event(item(frame.menuBar, label), Event.ACTION_EVENT, label);
    }

    /** Sends an action event to the component's listeners, as Enter in a text field or a button click does. */
    private static void act(Component target) {
        target.dispatchEvent(new ActionEvent(target, ActionEvent.ACTION_PERFORMED, ""));
    }

    private static void press(Component target, int x, int y, int clicks) {
        // Sends a left-button press at x, y, where clicks is the click count, so 2 reads as a
        // double click; no release or click event follows.
        target.dispatchEvent(new MouseEvent(target, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0, x, y,
                clicks, false, MouseEvent.BUTTON1));
    }

    /** Presses the mouse on an entry of the channel's nick list (its EntryView). */
    private static void pick(ChannelWindow window, String entry, int clicks) {
        // The row view is the first child of the nick list's first child container.
        Component view = ((Container) window.nickList.getComponent(0)).getComponent(0);
        // Rows are taken to be one font line high starting at y 0, so the press lands 1 pixel into
        // the entry's row and 3 pixels from the left. For index 2 with a 15-pixel line height, y
        // is 2 * 15 + 1 = 31.
        press(view, 3, window.nickList.indexOfEntry(entry) * view.getFontMetrics(view.getFont()).getHeight() + 1, clicks);
    }

    /** Runs an action that opens a modal dialog on its own thread and returns the dialog once it shows. */
    private static <T extends Dialog> T modal(Class<T> type, String title, Runnable action) throws Exception {
        // The action runs on its own thread because showing a modal AWT dialog blocks the caller
        // until the dialog closes.
        opener = new Thread(action);
        // The thread is a daemon, so a dialog that never closes cannot keep the JVM alive after
        // the tests.
        opener.setDaemon(true);
        opener.start();
        // A window counts only when it has the given dialog class, is visible and has exactly the
        // given title.
        Predicate<Window> shown = w -> type.isInstance(w) && w.isVisible() && title.equals(((Dialog) w).getTitle());
        FakeServer.waitFor(() -> Arrays.stream(Window.getWindows()).anyMatch(shown));
        // The window list is read again after the wait, and the first match is cast to the
        // requested type.
        return type.cast(Arrays.stream(Window.getWindows()).filter(shown).findFirst().get());
    }

    /** Types the text into the prompt dialog, presses Enter and waits for the action that opened it to finish. */
    private static void enter(InputDialog dialog, String text) throws InterruptedException {
        dialog.setText(text);
        // The action event on the input field carries the typed text as its argument, as Enter
        // would.
        dialog.action(new Event(dialog.input, Event.ACTION_EVENT, text), text);
        // Waits up to five seconds for the opener thread; if it is still alive, the dialog did not
        // release the action that showed it, and the test fails.
        opener.join(5000);
        assertFalse(opener.isAlive());
        dialog.dispose();
    }

    /** What the program printed while the action ran (AppletRunner prints showDocument calls). */
    private static String stdout(Runnable action) {
        PrintStream old = System.out;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Swaps System.out for an autoflushing stream into a buffer, and the finally block puts it
        // back even when the action throws. Output from other threads during that time is captured
        // too.
        System.setOut(new PrintStream(bytes, true));
        try {
            action.run();
            // Converts the bytes with the platform's default charset.
            return bytes.toString();
        } finally {
            System.setOut(old);
        }
    }

    /**
     * Two names, one with the @ prefix, give two nick-list entries, and the 332 numeric then sets
     * the window's topic. Closing from the window's menu removes both the tab and the channel
     * manager's entry, and the next sync shows a line naming the channel.
     */
    @Test
    public void joinOpensChannelWithNamesAndTopicAndPartsOnClose() throws Exception {
        try (FakeServer server = new FakeServer()) {
            ChatFrame frame = login(server);
            ChannelWindow window = join(server, frame, "#chan", "@tester bob");
            // Joining selects the new channel's tab.
            assertEquals("#chan", irc.windowTabs.getSelectedName());
            assertTrue(shows(window.outputView, "You have joined #chan"));
            assertEquals(2, window.nickList.getEntryCount());
            server.send(":irc.test 332 tester #chan :Hello world");
            server.sync();
            assertEquals("Hello world", window.currentTopic);

            click(window.menuBar, Labels.closeItem);
            assertEquals(-1, irc.windowTabs.indexOf("#chan"));
            assertNull(frame.channelManager.findChannel("#chan"));
            List<String> lines = server.sync();
            assertTrue("part line: " + lines, lines.stream().anyMatch(l -> l.contains("#chan")));
        }
    }

    /**
     * topicintitle puts the topic into the title text. The 324 mode reply +ntk with key secret
     * fills the properties window, which is then visible. Editing the topic and modes there and
     * pressing OK sends one topic line and one mode line that holds only the changes, -t+m.
     */
    @Test
    public void channelWindowShowsTitleCountAndPropertiesAndClosesByButton() throws Exception {
        try (FakeServer server = new FakeServer()) {
            ChatFrame frame = login(server, "topicintitle", "yes");
            ChannelWindow window = join(server, frame, "#chan", "@tester bob carol");
            // The count has a leading space and includes all three names, our own among them.
            assertEquals(" 3 users", window.statusLabel.getText());
            server.send(":irc.test 332 tester #chan :Hello world");
            server.send(":irc.test 324 tester #chan +ntk secret");
            server.sync();
            String title = window.textArea.getText();
            assertTrue(title, title.startsWith("#chan") && title.contains("Hello world") && title.contains("ntk"));
            // The properties window is held by the connection's reader, not by the channel window.
            OptionsFrame properties = frame.connection.reader.channelProperties;
            assertTrue(properties.isVisible());
            assertEquals("#chan", properties.getTitle());
            assertEquals("Hello world", properties.topicField.getText());
            assertTrue(properties.nOption.getState() && properties.tOption.getState());
            assertEquals("secret", properties.kText.getText());
            properties.topicField.setText("New topic");
            properties.tOption.setState(false);
            properties.mOption.setState(true);
            properties.action(new Event(properties.okButton, Event.ACTION_EVENT, Labels.okLabel), Labels.okLabel);
            List<String> sent = server.sync();
            line(sent, "#chan", "New topic");
            line(sent, "#chan", "-t+m");
            properties.dispose();

            // An action on the window's topicField sends a line naming the channel and closes its
            // tab; the eleventh-channel test uses the same path to free a slot.
            act(window.topicField);
            line(server.sync(), "#chan");
            assertEquals(-1, irc.windowTabs.indexOf("#chan"));
        }
    }

    /**
     * profileurl gives the base that the selected nick is appended to. A second Profile click
     * after setting the static irc.profileUrl shows that the base is read at click time. A double
     * click on a nick sends a line naming it and opens a query. Tab completes the word before the
     * caret against the nick list regardless of case and keeps the list's spelling.
     */
    @Test
    public void nickListActionsLookupCtcpProfileQueryAndCompletion() throws Exception {
        try (FakeServer server = new FakeServer()) {
            ChatFrame frame = login(server, "profileurl", "http://example.com/profile?user=", "separatewindows", "yes");
            ChannelWindow window = join(server, frame, "#chan", "@tester Bob carol");
            pick(window, "Bob", 1);
            click(window.menuBar, Labels.lookupItem);
            click(window.menuBar, Labels.ctcpVersion);
            // The first click's output is captured before irc.profileUrl changes and is checked
            // after the sync.
            String out = stdout(() -> click(window.menuBar, Labels.profileItem));
            irc.profileUrl = "http://example.com/u/";
            assertTrue(stdout(() -> click(window.menuBar, Labels.profileItem)).contains("showDocument http://example.com/u/Bob"));
            List<String> lines = server.sync();
            // List.contains needs an entry exactly equal to Bob, produced by the lookup item.
            assertTrue(lines.toString(), lines.contains("Bob"));
            line(lines, "Bob", "VERSION");
            assertTrue(out, out.contains("showDocument http://example.com/profile?user=Bob"));

            pick(window, "carol", 2);
            line(server.sync(), "carol");
            assertNotNull(frame.channels.findChannel("carol"));

            window.inputField.setText("hi bo");
            window.inputField.setCaretPosition(5);
            // Caret position 5 is the end of hi bo, and the press carries VK_TAB with the tab
            // character 9.
            window.inputField.dispatchEvent(new KeyEvent(window.inputField, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_TAB, (char) 9));
            assertEquals("hi Bob", window.inputField.getText());
        }
    }

    /**
     * halfops yes adds the half-op items. Each of the seven items must send a line with both the
     * channel and the selected nick before the next item is clicked. The kick-with-reason item
     * asks for the reason in a prompt titled Labels.kickReason.
     */
    @Test
    public void operatorMenuSendsModeAndKickLinesForSelectedNick() throws Exception {
        try (FakeServer server = new FakeServer()) {
            ChannelWindow window = join(server, login(server, "halfops", "yes"), "#chan", "@tester bob");
            pick(window, "bob", 1);
            for (String label : new String[] {Labels.op, Labels.deop, Labels.halfOp, Labels.deHalfOp,
                    Labels.voice, Labels.devoice, Labels.kick}) {
                click(window.menuBar, label);
                line(server.sync(), "#chan", "bob");
            }
            enter(modal(InputDialog.class, Labels.kickReason, () -> click(window.menuBar, Labels.kickReason)), "spamming");
            // The typed reason follows the channel and nick in the kick line.
            line(server.sync(), "#chan bob", "spamming");
        }
    }

    // A ban first asks for the host, then bans it and kicks once the reply names it.
    @Test
    public void banWaitsForHostReplyThenBansHostAndKicksWithReason() throws Exception {
        try (FakeServer server = new FakeServer()) {
            ChannelWindow window = join(server, login(server), "#chan", "@tester bob");
            pick(window, "bob", 1);
            click(window.menuBar, Labels.ban);
            List<String> lines = server.sync();
            // The first sync must hold an entry exactly equal to bob and nothing naming the
            // channel, so no ban goes out before the host is known.
            assertTrue(lines.toString(), lines.contains("bob") && lines.stream().noneMatch(l -> l.contains("#chan")));
            server.send(":irc.test 302 tester :bob=+user@host.example");
            lines = server.sync();
            line(lines, "#chan", "host.example");
            line(lines, "#chan bob bob");

            // Ban with reason uses the same prompt title as kick with reason.
            enter(modal(InputDialog.class, Labels.kickReason, () -> click(window.menuBar, Labels.banReason)), "flooding");
            // Drains the host lookup before the second 302 reply is played.
            server.sync();
            server.send(":irc.test 302 tester :bob=+user@host.example");
            line(server.sync(), "#chan bob flooding");
        }
    }

    /**
     * commandlabel1 hugs and command1 warmly build a menu item labeled by joining the two, hugs
     * warmly. In a channel the action goes to the channel with the selected nick before the
     * command text. In a query, the query's nick takes that place, and both cases echo tester hugs
     * locally. The action item prompts for free text that is sent and echoed the same way.
     */
    @Test
    public void customActionMenusAndActionDialogSendAndEcho() throws Exception {
        try (FakeServer server = new FakeServer()) {
            ChatFrame frame = login(server, "commandlabel1", "hugs", "command1", " warmly");
            ChannelWindow window = join(server, frame, "#chan", "@tester bob");
            pick(window, "bob", 1);
            click(window.menuBar, "hugs warmly");
            line(server.sync(), "#chan", "hugs", "bob warmly");
            assertTrue(shows(window.outputView, "tester hugs"));

            enter(modal(InputDialog.class, Labels.actionTitle, () -> click(window.menuBar, Labels.actionItem)), "waves");
            line(server.sync(), "#chan", "waves");
            assertTrue(shows(window.outputView, "tester waves"));

            ChatPanel query = query(server, frame, "bob");
            click(query.menuBar, "hugs warmly");
            line(server.sync(), "bob", "hugs", "bob warmly");
            assertTrue(shows(query.outputView, "tester hugs"));
        }
    }

    /**
     * A PRIVMSG from bob opens a query tab showing <bob> hi there, and typed text is sent to bob
     * and echoed. Lookup works from both the popup menu and the menu bar. A NICK change keeps the
     * same panel under the new name and moves its tab, and the close item removes both panel and
     * tab.
     */
    @Test
    public void queryWindowOpensSendsEchoesRunsMenusFollowsNickChangeAndCloses() throws Exception {
        try (FakeServer server = new FakeServer()) {
            ChatFrame frame = login(server);
            server.send(":bob!u@host.example PRIVMSG tester :hi there");
            line(server.sync(), "bob");
            ChatPanel query = frame.channels.findChannel("bob");
            assertTrue(irc.windowTabs.indexOf("bob") >= 0);
            assertTrue(shows(query.outputView, "<bob> hi there"));

            query.inputField.setText("hello bob");
            act(query.inputField);
            line(server.sync(), "bob", "hello bob");
            assertTrue(shows(query.outputView, "hello bob"));

            click(query.popupMenu, Labels.lookupItem);
            click(query.menuBar, Labels.lookupItem);
            click(query.menuBar, Labels.ctcpVersion);
            List<String> lines = server.sync();
            assertTrue(lines.toString(), lines.contains("bob"));
            line(lines, "bob", "VERSION");

            server.send(":bob!u@host.example NICK bobby");
            line(server.sync(), "bobby");
            // The same object comes back, so the nick change renames the existing query instead of
            // opening a new one.
            assertTrue(query == frame.channels.findChannel("bobby"));
            assertEquals(-1, irc.windowTabs.indexOf("bob"));
            assertTrue(irc.windowTabs.indexOf("bobby") >= 0);

            click(query.menuBar, Labels.closeItem);
            assertNull(frame.channels.findChannel("bobby"));
            assertEquals("tab removed", -1, irc.windowTabs.indexOf("bobby"));
        }
    }

    /**
     * The item labeled Labels.aboutItem opens a prompt titled Labels.promptTitle, whose text is
     * sent. The same Runnable opens it twice, the second time with empty text. The connect dialog
     * takes host:port, and the second server must then see a registration carrying the nick
     * tester.
     */
    @Test
    public void promptDialogsSendTypedTextAndConnectToTypedServer() throws Exception {
        try (FakeServer server = new FakeServer(); FakeServer other = new FakeServer()) {
            ChatFrame frame = login(server);
            Event message = menuEvent(frame, Labels.aboutItem);
            Runnable open = () -> frame.action(message, Labels.aboutItem);
            enter(modal(InputDialog.class, Labels.promptTitle, open), "hello all");
            line(server.sync(), "hello all");
            enter(modal(InputDialog.class, Labels.promptTitle, open), "");
            assertEquals(1, server.sync().size());

            // The port is the second server's listening port, so this connects to that server and
            // not to the first.
            frame.connectToDialog.setText("127.0.0.1:" + other.listener.getLocalPort());
            frame.connectToDialog.action(new Event(frame.connectToDialog.input, Event.ACTION_EVENT, ""), "");
            other.accept();
            other.expect("tester");
        }
    }

    /**
     * Each channel window's Choice lists the open channels, and the first window's list gains #b
     * when #b opens. Choosing #a in the second window's list selects #a's tab and sends a line
     * naming #a.
     */
    @Test
    public void channelSwitcherListsOpenChannelsAndSelectsTab() throws Exception {
        try (FakeServer server = new FakeServer()) {
            ChatFrame frame = login(server, "extra1", "#lobby", "commandmenu", "yes");
            Choice first = join(server, frame, "#a", "").buttonBar.channelChoice;
            Choice second = join(server, frame, "#b", "").buttonBar.channelChoice;
            assertEquals("#b", irc.windowTabs.getSelectedName());
            assertEquals("#b", first.getItem(first.getItemCount() - 1));
            second.select("#a");
            // Choice.select alone fires no item listener, so the ItemEvent is dispatched by hand.
            second.dispatchEvent(new ItemEvent(second, ItemEvent.ITEM_STATE_CHANGED, "#a", ItemEvent.SELECTED));
            assertEquals("#a", irc.windowTabs.getSelectedName());
            line(server.sync(), "#a");
        }
    }

    /**
     * The home page is opened both by the status frame's home item and by the channel window's
     * help item. The query popup's profile item appends bob to profileurl, and all three run under
     * one capture.
     */
    @Test
    public void homeHelpAndProfilePagesOpenInBrowser() throws Exception {
        try (FakeServer server = new FakeServer()) {
            ChatFrame frame = login(server, "homepage", "http://example.com/home", "profileurl", "http://example.com/p?n=");
            ChannelWindow window = join(server, frame, "#chan", "");
            ChatPanel query = query(server, frame, "bob");
            Event home = menuEvent(frame, Labels.homePageItem);
            String out = stdout(() -> {
                frame.action(home, Labels.homePageItem);
                click(window.menuBar, Labels.helpPageItem);
                click(query.popupMenu, Labels.profileItem);
            });
            // Splitting with limit -1 keeps trailing empty parts, so the number of pieces minus
            // one counts every occurrence: two matches give three pieces, which must yield 2.
            assertEquals(out, 2, out.split("showDocument http://example.com/home", -1).length - 1);
            assertTrue(out, out.contains("showDocument http://example.com/p?n=bob"));
            irc.profileUrl = "http://example.com/u/";
            assertTrue(stdout(() -> click(query.popupMenu, Labels.profileItem)).contains("showDocument http://example.com/u/bob"));
        }
    }

    // A link in chat text opens in the browser when clicked.
    @Test
    public void clickOnLinkInChatTextOpensIt() throws Exception {
        try (FakeServer server = new FakeServer()) {
            ChatFrame frame = login(server);
            // The applet is placed in a shown Frame so the transcript's text view has a real size
            // for the press coordinates.
            Frame browser = new Frame();
            browser.add(server.applet);
            browser.setSize(640, 480);
            browser.setVisible(true);
            try {
                // An unrecognised numeric 999 carrying a URL is expected to reach the status
                // transcript, where it is then clicked.
                server.send(":irc.test 999 tester http://example.com/x");
                server.sync();
                Component text = frame.transcript.getComponent(0);
                String[] out = {""};
                // Presses 5 pixels in from the bottom-left corner again and again, appending each
                // capture to out[0], until the link's showDocument line appears. The one-element
                // array lets the lambda change it.
                FakeServer.waitFor(() -> (out[0] += stdout(() -> press(text, 5, text.getHeight() - 5, 1)))
                        .contains("showDocument http://example.com/x"));
            } finally {
                browser.dispose();
            }
        }
    }

    /**
     * channelbanner with an empty value plus banner1 give the channel window a banner panel with
     * one slide, whose third semicolon field is its link; a press at 1,1 opens that link.
     */
    @Test
    public void bannerSlideClickOpensItsLink() throws Exception {
        try (FakeServer server = new FakeServer()) {
            ChatFrame frame = login(server, "separatewindows", "yes", "channelbanner", "",
                    "banner1", "ad.gif;60000;http://example.com/ad");
            ChannelWindow window = join(server, frame, "#chan", "");
            try {
                String out = stdout(() -> press(window.bannerPanel, 1, 1, 1));
                assertTrue(out, out.contains("showDocument http://example.com/ad"));
            } finally {
                // The banner thread is stopped and the separate window disposed even when the
                // assertion fails.
                window.bannerPanel.stopThread();
                window.frame.dispose();
            }
        }
    }

    // Side by side, the tenth slide is drawn and opens its link too.
    @Test
    public void tenthSlideSideBySideOpensItsLink() throws Exception {
        java.io.File dir = java.nio.file.Files.createTempDirectory("slides").toFile();
        // slideshow no lays the slides side by side. Each bannerN points at N.png in imagepath
        // with the link sN, so the tenth slide links to s10.
        List<String> parameters = new ArrayList<>(Arrays.asList("separatewindows", "yes", "channelbanner", "",
                "slideshow", "no", "imagepath", dir + "/"));
        for (int i = 1; i <= 10; i++) {
            // Each image is a fresh 20 by 10 black image, so the ten together are 200 pixels wide,
            // inside the 400-pixel canvas painted below.
            javax.imageio.ImageIO.write(new BufferedImage(20, 10, BufferedImage.TYPE_INT_RGB), "png", new java.io.File(dir, i + ".png"));
            parameters.addAll(Arrays.asList("banner" + i, i + ".png;60000;http://example.com/s" + i));
        }
        try (FakeServer server = new FakeServer()) {
            ChannelWindow window = join(server, login(server, parameters.toArray(new String[0])), "#chan", "");
            ServerTree tree = window.bannerPanel;
            try {
                // Waits until the tenth image has loaded with its real width of 20 before
                // painting.
                FakeServer.waitFor(() -> tree.slides[9].image.getWidth(tree) == 20);
                // The panel is painted once into a 400 by 20 image before slideLeft and slideTop
                // are read for the tenth slide.
                tree.paint(new BufferedImage(400, 20, BufferedImage.TYPE_INT_RGB).getGraphics());
                String out = stdout(() -> press(tree, tree.slideLeft[9] + 5, tree.slideTop[9] + 5, 1));
                assertTrue(out, out.contains("showDocument http://example.com/s10"));
            } finally {
                tree.stopThread();
                window.frame.dispose();
            }
        }
    }

    // The title label draws its text over the title image before a font is set.
    @Test
    public void titleImageLabelDrawsTextWithoutOwnFont() {
        ImageLabel label = new ImageLabel();
        label.setImage(new BufferedImage(60, 20, BufferedImage.TYPE_INT_RGB));
        label.setText("#chan");
        label.setForeground(Color.WHITE);
        label.setSize(60, 20);
        // The label's image and the target are new TYPE_INT_RGB images and so start all black,
        // which means any white pixel must come from the text.
        BufferedImage shown = new BufferedImage(60, 20, BufferedImage.TYPE_INT_RGB);
        Graphics g = shown.getGraphics();
        // The font is set only on the Graphics; the label has none of its own.
        g.setFont(new Font("SansSerif", Font.PLAIN, 12));
        label.paint(g);
        assertTrue(Arrays.stream(shown.getRGB(0, 0, 60, 20, null, 0, 60)).anyMatch(rgb -> rgb == Color.WHITE.getRGB()));
    }

    // With reduced menus, applying the fonts puts back only the menus each window shows.
    @Test
    public void reducedMenusStayHiddenWhenFontsApply() throws Exception {
        try (FakeServer server = new FakeServer()) {
            // fullmenus no reduces the menus, and serverlist1 gives one server entry.
            ChatFrame frame = login(server, "fullmenus", "no", "serverlist1", "127.0.0.1");
            ChannelWindow window = join(server, frame, "#chan", "");
            ChatPanel query = query(server, frame, "bob");
            // Each listed menu must have no parent, that is, it is attached to no menu bar.
            for (Menu menu : new Menu[] {frame.viewMenu, frame.serversMenu, window.viewMenu, window.chatMenu,
                    query.viewMenu, query.userMenu}) {
                assertNull(menu.getLabel(), menu.getParent());
            }
        }
    }

    /**
     * The channel window's info item shows an AboutFrame whose text names the applet, and its
     * close button hides it. Adding the same word twice to the notify dialog opens a modal
     * MessageDialog whose label is the word followed by Messages.wordAlreadyListed.
     */
    @Test
    public void infoWindowAndMessageDialogShowAndClose() throws Exception {
        try (FakeServer server = new FakeServer()) {
            ChatFrame frame = login(server);
            ChannelWindow window = join(server, frame, "#chan", "");
            click(window.menuBar, Labels.infoItem);
            AboutFrame info = window.aboutFrame;
            assertTrue(info.isVisible());
            assertTrue(info.textArea.getText().contains("irc applet 1.0"));
            act(info.closeButton);
            assertFalse(info.isVisible());
            info.dispose();

            EntryEditDialog words = frame.notifyDialog;
            Event add = new Event(words.addButton, Event.ACTION_EVENT, Labels.addLabel);
            words.input.setText("hello");
            words.action(add, Labels.addLabel);
            words.input.setText("hello");
            MessageDialog message = modal(MessageDialog.class, Labels.messageTitle, () -> words.action(add, Labels.addLabel));
            assertEquals("hello" + Messages.wordAlreadyListed, message.messageLabel.getText());
            // Calling action with a null event and argument closes the message, which lets the
            // opener thread return.
            message.action(null, null);
            opener.join(5000);
            message.dispose();
        }
    }

    // Rule: the nick list keeps names sorted without their status prefix, so parts and nick changes find them.
    @Test
    public void nickListKeepsNamesSortedAndFollowsPartsAndNickChanges() throws Exception {
        try (FakeServer server = new FakeServer()) {
            // Names arrive with @, + and % prefixes in mixed order; @bob, for example, must sit
            // bare at index 1, between alice and carol.
            ChannelWindow window = join(server, login(server), "#chan", "carol +dave @bob alice %eve tester");
            String[] order = {"alice", "bob", "carol", "dave", "eve", "tester"};
            for (int i = 0; i < order.length; i++) {
                assertEquals(order[i], i, window.nickList.indexOfEntry(order[i]));
            }
            server.send(":bob!u@h PART #chan");
            server.send(":dave!u@h NICK dan");
            server.sync();
            assertEquals(-1, window.nickList.indexOfEntry("bob"));
            assertTrue(window.nickList.indexOfEntry("dan") >= 0);
            // Six names less the one that parted leaves 5, and the nick change does not alter the
            // count.
            assertEquals(" 5 users", window.statusLabel.getText());
        }
    }

    // Rule: ChannelManager keeps at most ten channel windows; a closed one frees its slot.
    @Test
    public void eleventhChannelGetsNoWindowUntilOneCloses() throws Exception {
        try (FakeServer server = new FakeServer()) {
            ChatFrame frame = login(server);
            for (int i = 1; i <= 11; i++) {
                // These are JOIN echoes without 353 replies. The eleventh has no free window, so
                // its text lands in the status transcript tagged [#c11].
                server.send(":tester!u@h JOIN #c" + i);
            }
            server.sync();
            assertNull(frame.channelManager.findChannel("#c11"));
            assertEquals(-1, frame.channelManager.firstOpenSlot());
            assertTrue(shows(frame.transcript, "[#c11]"));
            // #c3 holds the third slot, index 2, so closing it makes 2 the first open slot.
            act(frame.channelManager.findChannel("#c3").topicField);
            assertEquals(2, frame.channelManager.firstOpenSlot());
            // join asserts that the window now exists, so #c11 takes the freed slot.
            join(server, frame, "#c11", "");
        }
    }

    // Rule: ChannelList keeps at most twenty query windows; further messages go to the status window.
    @Test
    public void twentyFirstQueryStaysInStatusWindow() throws Exception {
        try (FakeServer server = new FakeServer()) {
            ChatFrame frame = login(server);
            for (int i = 1; i <= 20; i++) {
                // Twenty PRIVMSGs open twenty queries; u21 is put into the channel's nick list so
                // it can be double-clicked later.
                server.send(":u" + i + "!u@h PRIVMSG tester :hi");
            }
            ChannelWindow window = join(server, frame, "#chan", "u21");
            assertEquals(-1, frame.channels.findFreeSlot());
            server.send(":u21!u@h PRIVMSG tester :hello there");
            server.sync();
            assertNull(frame.channels.findChannel("u21"));
            // The twenty-first sender's message appears in the status transcript as *u21* hello
            // there.
            assertTrue(shows(frame.transcript, "*u21* hello there"));
            // A double click that would open a query instead prints Labels.tooManyChannels in the
            // channel window.
            pick(window, "u21", 2);
            assertTrue(shows(window.outputView, Labels.tooManyChannels));
        }
    }
}
