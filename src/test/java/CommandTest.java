import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.*;
import java.awt.datatransfer.StringSelection;
import java.awt.event.*;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Options, fonts, typed text and commands, aliases, lists, timer, logs, input helpers. */
public class CommandTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    ChatFrame last;

    /** A closed session tears itself down on its own threads (and clears static state); let it finish. */
    @After
    public void settle() throws Exception {
        if (last != null && last.connection != null) {
            waitFor(() -> !last.connection.idleMonitor.isAlive());
        }
    }

    ChatFrame login(FakeServer server, String... parameters) throws Exception {
        ChatFrame frame = last = server.connect(parameters).statusWindow;
        server.expect("tester");
        server.send(":irc.test 001 tester :Welcome");
        waitFor(() -> irc.loggedIn && frame.notifyList.connection != null);
        return frame;
    }

    static void waitFor(java.util.function.BooleanSupplier condition) throws Exception {
        FakeServer.waitFor(condition);
    }

    static ChannelWindow join(FakeServer server, ChatFrame frame, String channel) throws Exception {
        server.send(":tester!u@h JOIN " + channel);
        waitFor(() -> built(frame.channelManager.channelNames, frame.channelManager.channels, channel));
        return frame.channelManager.findChannel(channel);
    }

    static ChatPanel query(FakeServer server, ChatFrame frame, String nick) throws Exception {
        server.send(":" + nick + "!u@h PRIVMSG tester :hi");
        waitFor(() -> built(frame.channels.names, frame.channels.channels, nick));
        return frame.channels.findChannel(nick);
    }

    /** addChannel names a slot before its window is built; findChannel is safe once both are set. */
    static boolean built(String[] names, Object[] windows, String name) {
        for (int i = 0; i < names.length; i++) {
            if (name.equals(names[i]) && windows[i] != null) {
                return true;
            }
        }
        return false;
    }

    static String shown(ChatWindow window) {
        return String.join("\n", window.getLines());
    }

    static void waitShown(ChatWindow window, String text) throws Exception {
        waitFor(() -> shown(window).contains(text));
    }

    static void onEdt(Runnable action) throws Exception {
        EventQueue.invokeAndWait(action);
    }

    /** Types text after what the line holds and presses Enter. */
    static void type(TextField field, String text) throws Exception {
        onEdt(() -> {
            field.setText(field.getText() + text);
            field.dispatchEvent(new ActionEvent(field, ActionEvent.ACTION_PERFORMED, field.getText()));
        });
    }

    /** A key as the field's key listener gets it (the field has no keyboard focus in tests). */
    static void key(InputField field, int code, int modifiers) throws Exception {
        onEdt(() -> {
            field.keyPressed(new KeyEvent(field, KeyEvent.KEY_PRESSED, 0, modifiers, code, KeyEvent.CHAR_UNDEFINED));
            field.keyReleased(new KeyEvent(field, KeyEvent.KEY_RELEASED, 0, modifiers, code, KeyEvent.CHAR_UNDEFINED));
        });
    }

    static void click(Object... targets) throws Exception {
        for (Object target : targets) {
            onEdt(() -> fire(target));
        }
    }

    /** Clicks a menu item that opens a modal dialog, without waiting for the dialog to close. */
    static void open(MenuItem item, Window dialog) throws Exception {
        EventQueue.invokeLater(() -> fire(item));
        waitFor(dialog::isShowing);
    }

    static void fire(Object target) {
        if (target instanceof CheckboxMenuItem) {
            CheckboxMenuItem box = (CheckboxMenuItem) target;
            box.setState(!box.getState());
            box.dispatchEvent(new ItemEvent(box, ItemEvent.ITEM_STATE_CHANGED, box.getLabel(),
                    box.getState() ? ItemEvent.SELECTED : ItemEvent.DESELECTED));
        } else if (target instanceof MenuItem) {
            MenuItem item = (MenuItem) target;
            item.dispatchEvent(new ActionEvent(item, ActionEvent.ACTION_PERFORMED, item.getActionCommand()));
        } else {
            String command = target instanceof Button ? ((Button) target).getActionCommand()
                    : ((List) target).getSelectedItem();
            ((Component) target).dispatchEvent(new ActionEvent(target, ActionEvent.ACTION_PERFORMED, command));
        }
    }

    /** A choice or check box the user has just set. */
    static void picked(Component box, Object item) throws Exception {
        onEdt(() -> box.dispatchEvent(new ItemEvent((ItemSelectable) box, ItemEvent.ITEM_STATE_CHANGED, item, ItemEvent.SELECTED)));
    }

    static MenuItem item(MenuBar bar, String label) {
        MenuItem found = null;
        for (int i = 0; found == null && i < bar.getMenuCount(); i++) {
            found = item(bar.getMenu(i), label);
        }
        assertTrue(label, found != null);
        return found;
    }

    static MenuItem item(Menu menu, String label) {
        MenuItem found = null;
        for (int i = 0; found == null && i < menu.getItemCount(); i++) {
            MenuItem entry = menu.getItem(i);
            found = entry instanceof Menu ? item((Menu) entry, label) : label.equals(entry.getLabel()) ? entry : null;
        }
        return found;
    }

    // ---- options ----

    @Test
    public void optionsMenuSetsFlags() throws Exception {
        try (FakeServer server = new FakeServer()) {
            var frame = login(server);
            var channel = join(server, frame, "#opts");
            click(frame.optionBeep, frame.optionLogging, frame.optionCompact, frame.optionTimestamps);
            assertTrue(irc.beep && irc.logging && irc.compact && irc.showTimestamps);
            server.send(":bob!u@h PRIVMSG #opts :stamped");
            waitShown(channel.outputView, "stamped");
            assertTrue(shown(channel.outputView).matches("(?s).*\\[\\d\\d:\\d\\d\\] <bob> stamped.*"));
            click(frame.optionBeep, frame.optionCompact);
            assertFalse(irc.beep || irc.compact);
        }
    }

    @Test
    public void showJoinsOptionHidesJoinLines() throws Exception {
        try (FakeServer server = new FakeServer()) {
            var frame = login(server);
            var channel = join(server, frame, "#joins");
            click(frame.optionShowJoins);
            server.send(":zed!u@h JOIN #joins");
            server.send(":bob!u@h PRIVMSG #joins :after");
            waitShown(channel.outputView, "after");
            assertFalse(irc.showJoins);
            assertFalse(shown(channel.outputView).contains("zed"));
        }
    }

    // ---- fonts ----

    @Test
    public void fontMenusChangeEachWindowAndParametersSetAll() throws Exception {
        try (FakeServer server = new FakeServer()) {
            var frame = login(server, "fontstyle", "italic", "fontsize", "2");
            var channel = join(server, frame, "#fonts");
            assertEquals(new Font("SansSerif", Font.ITALIC, 14), frame.inputField.getFont());
            assertEquals(new Font("SansSerif", Font.ITALIC, 14), channel.inputField.getFont());
            click(frame.styleItems[1], frame.sizeItems[0]);
            onEdt(() -> { frame.stepFontSize('+'); frame.setFontName("monospaced"); });
            assertEquals(new Font("Monospaced", Font.BOLD, 12), frame.inputField.getFont());
            assertEquals(Font.ITALIC, channel.inputField.getFont().getStyle());
            click(channel.styleItems[0], channel.fontSizeItems[5]);
            onEdt(() -> channel.selectFont("Serif"));
            assertEquals(new Font("Serif", Font.PLAIN, 20), channel.inputField.getFont());
            assertEquals(new Font("Monospaced", Font.BOLD, 12), frame.inputField.getFont());
        }
    }

    // ---- text with local echo ----

    @Test
    public void typedTextGoesToChannelAndQueryWithEcho() throws Exception {
        try (FakeServer server = new FakeServer()) {
            var frame = login(server);
            var channel = join(server, frame, "#talk");
            type(channel.inputField, "hello all");
            assertTrue(server.expect("hello all").startsWith("#talk"));
            assertTrue(shown(channel.outputView).contains("testerhello all"));
            var bob = query(server, frame, "bob");
            type(bob.inputField, "how are you");
            assertTrue(server.expect("how are you").startsWith("bob"));
            assertTrue(shown(bob.outputView).contains("testerhow are you"));
            type(frame.inputField, "to nobody");
            waitShown(frame.transcript, Labels.noMessageTarget);
        }
    }

    @Test
    public void unknownCommandIsReportedAndNotSent() throws Exception {
        try (FakeServer server = new FakeServer()) {
            var frame = login(server);
            var channel = join(server, frame, "#cmd");
            server.received.clear();
            type(channel.inputField, "/nosuchcommand some args");
            assertTrue(shown(channel.outputView).endsWith(Labels.unknownCommand));
            type(channel.inputField, "marker");
            assertEquals("#cmdmarker", server.received.poll(5, TimeUnit.SECONDS));
        }
    }

    // ---- aliases ----

    @Test
    public void aliasEditorDefinesAliasesThatAreListed() throws Exception {
        try (FakeServer server = new FakeServer()) {
            var frame = login(server);
            EntryEditorDialog editor = frame.aliasDialog;
            open(item(frame.menuBar, Labels.aliasesItem), editor);
            onEdt(() -> editor.textArea.setText("greet /hello world\n/bye quit now"));
            click(editor.okButton);
            assertEquals("/hello world", frame.aliasTable.lookup("/GREET"));
            assertEquals("/quit now", frame.aliasTable.lookup("/bye"));
            assertEquals(2, frame.aliasTable.addLine("/lonely "));
            frame.aliasTable.list(frame.transcript);
            assertTrue(shown(frame.transcript).contains("/greet/hello world"));
            open(item(frame.menuBar, Labels.aliasesItem), editor);
            assertTrue(editor.textArea.getText().contains("/bye /quit now"));
            click(editor.okButton);
        }
    }

    @Test
    public void aliasExpansionStopsAfterFiveLevels() throws Exception {
        try (FakeServer server = new FakeServer()) {
            var frame = login(server);
            for (int i = 1; i <= 5; i++) {
                frame.aliasTable.addLine("/a" + i + " /a" + (i + 1));
            }
            type(frame.inputField, "/a1");
            assertTrue(shown(frame.transcript).endsWith(Labels.unknownCommand));
            frame.aliasTable.addLine("/a6 /a7");
            type(frame.inputField, "/a1 x");
            assertTrue(shown(frame.transcript).endsWith(Labels.aliasLoop));
        }
    }

    // ---- ignore list ----

    @Test
    public void ignoreDialogAddsNameWhoseMessagesAreDropped() throws Exception {
        try (FakeServer server = new FakeServer()) {
            var frame = login(server);
            EntryListDialog dialog = frame.ignoreList.dialog;
            open(item(frame.menuBar, Labels.ignoreListItem), dialog);
            onEdt(() -> dialog.input.setText("carol"));
            click(dialog.addButton);
            assertEquals("carol", server.expect("carol"));
            click(dialog.closeButton);
            server.send(":carol!u@h PRIVMSG tester :spam");
            query(server, frame, "dan");
            assertNull(frame.channels.findChannel("carol"));
            frame.ignoreList.listNames();
            assertTrue(shown(frame.transcript).contains(Messages.nameListHeader + "carol"));
        }
    }

    @Test
    public void ignoreDialogRemovesChosenName() throws Exception {
        try (FakeServer server = new FakeServer()) {
            var frame = login(server);
            frame.ignoreList.addName("carol");
            EntryListDialog dialog = frame.ignoreList.dialog;
            open(item(frame.menuBar, Labels.ignoreListItem), dialog);
            onEdt(() -> dialog.list.select(0));
            click(dialog.list);
            assertEquals("carol", dialog.input.getText());
            click(dialog.removeButton, dialog.closeButton);
            assertEquals(-1, frame.ignoreList.findName("carol"));
        }
    }

    // ---- word (notify) list ----

    @Test
    public void wordDialogAddsWordThatIsPolledAndReported() throws Exception {
        try (FakeServer server = new FakeServer()) {
            var frame = login(server);
            EntryEditDialog dialog = frame.notifyDialog;
            open(item(frame.menuBar, Labels.wordsItem), dialog);
            onEdt(() -> dialog.input.setText("alice"));
            click(dialog.addButton, dialog.closeButton);
            frame.connection.idleMonitor.interrupt(); // the next minute's poll
            assertEquals(" alice", server.expect("alice"));
            server.send(":irc.test 303 tester :alice");
            waitShown(frame.transcript, "alice" + Messages.wordOnline);
            frame.notifyList.report();
            assertTrue(shown(frame.transcript).endsWith(Messages.onlineHeader + "alice"));
            server.send(":irc.test 303 tester :");
            waitShown(frame.transcript, "alice" + Messages.wordOffline);
            open(item(frame.menuBar, Labels.wordsItem), dialog);
            assertEquals("alice", dialog.list.getItem(0));
            onEdt(() -> dialog.input.setText("alice"));
            click(dialog.removeButton);
            onEdt(() -> dialog.input.setText("nobody"));
            click(dialog.removeButton, dialog.closeButton);
            assertFalse(frame.notifyList.containsWord("alice"));
            assertEquals("", dialog.input.getText());
        }
    }

    @Test
    public void listsRefuseDuplicatesAndStopWhenFull() throws Exception {
        try (FakeServer server = new FakeServer()) {
            var frame = login(server);
            NameList names = frame.ignoreList;
            WordList words = frame.notifyList;
            assertEquals("n0" + Messages.nameAdded, names.addName("n0"));
            assertEquals("N0" + Messages.nameAlreadyListed, names.addName("N0"));
            assertEquals("", words.addWord("w0"));
            assertEquals("W0" + Messages.wordAlreadyListed, words.addWord("W0"));
            for (int i = 1; i < Math.max(NameList.capacity, WordList.capacity); i++) {
                names.addName("n" + i);
                words.addWord("w" + i);
            }
            assertTrue(names.count == NameList.capacity - 1 && words.count == WordList.capacity - 1);
            assertEquals(Messages.nameListFull, names.addName("late"));
            assertEquals(Messages.wordListFull, words.addWord("late"));
            assertFalse(names.findName("late") >= 0 || words.containsWord("late"));
            assertEquals("n0" + Messages.nameRemoved, names.removeName("n0"));
            assertEquals("n0" + Messages.nameNotListed, names.removeName("n0"));
            words.removeWord("w0");
            assertEquals("late" + Messages.nameAdded, names.addName("late"));
            assertEquals("", words.addWord("late"));
        }
    }

    // ---- away timer ----

    @Test
    public void timerMenuSetsAwayMessageAndReportsElapsedTime() throws Exception {
        try (FakeServer server = new FakeServer()) {
            var frame = login(server);
            var channel = join(server, frame, "#away");
            TimerFrame timer = frame.timerDialog;
            click(item(frame.menuBar, Labels.startTimerItem));
            assertTrue(timer.isShowing());
            onEdt(() -> timer.input.setText("at lunch"));
            click(timer.okButton);
            assertFalse(timer.isShowing());
            assertEquals("at lunch", server.expect("at lunch"));
            assertTrue(shown(channel.outputView).contains("tester" + Labels.awayText + "at lunch"));
            click(item(frame.menuBar, Labels.stopTimerItem));
            assertTrue(shown(channel.outputView).endsWith("tester" + Labels.backText + "0s"));
            // the announcements end in a blank word: the next line carries them
            type(channel.inputField, "marker");
            String sent = server.expect("marker");
            assertTrue(sent.contains("#away" + Labels.awayText + "at lunch"));
            assertTrue(sent.contains("#away" + Labels.backText + "0s"));
        }
    }

    @Test
    public void elapsedTimeShowsOnlyNonZeroParts() throws Exception {
        try (FakeServer server = new FakeServer()) {
            var frame = login(server);
            var channel = join(server, frame, "#clock");
            TimerFrame timer = frame.timerDialog;
            timer.startTiming("one");
            timer.startTime -= 3723000;
            timer.stopTiming();
            assertTrue(shown(channel.outputView).endsWith(Labels.backText + "1h 2m 3s"));
            timer.startTiming("two");
            timer.startTime -= 3605000;
            timer.stopTiming();
            assertTrue(shown(channel.outputView).endsWith(Labels.backText + "1h 5s"));
            timer.stopTiming();
            assertTrue(shown(channel.outputView).endsWith("1h 5s"));
        }
    }

    // ---- logging to a file ----

    @Test
    public void loggingOptionLogsChannelAndQueryWindowsThatOpen() throws Exception {
        File dir = folder.newFolder();
        try (FakeServer server = new FakeServer()) {
            var frame = login(server, "filelog", "yes", "logdir", dir.getPath() + File.separator + "q-");
            click(frame.optionLogging);
            var channel = join(server, frame, "#log");
            var bob = query(server, frame, "bob");
            server.send(":bob!u@h PRIVMSG #log :written down");
            waitShown(channel.outputView, "written down");
            click(item(channel.menuBar, Labels.closeItem), bob.statusBar);
            assertFalse(channel.isLogging());
            String log = Files.readString(new File(dir, "q-#log").toPath());
            assertTrue(log.startsWith(Labels.logHeader) && log.contains("<bob> written down"));
            assertTrue(log.contains(Labels.logFooter));
            String queryLog = Files.readString(new File(dir, "q-bob").toPath());
            assertTrue(queryLog.contains("<bob> hi") && queryLog.contains(Labels.logFooter));
        }
    }

    @Test
    public void queryLogTurnsOnAndOffWithoutErrors() throws Exception {
        File dir = folder.newFolder();
        try (FakeServer server = new FakeServer()) {
            var frame = login(server, "logdir", dir.getPath() + File.separator + "q-");
            var bob = query(server, frame, "bob");
            frame.channels.setLogging("bob", true);
            assertTrue(frame.channels.isLogging("bob"));
            server.send(":bob!u@h PRIVMSG tester :noted");
            waitShown(bob.outputView, "noted");
            frame.channels.setLogging("bob", false);
            assertFalse(frame.channels.isLogging("bob"));
            click(bob.statusBar);
            assertFalse(shown(bob.outputView).contains(Labels.logError));
            String log = Files.readString(new File(dir, "q-bob").toPath());
            assertTrue(log.contains("<bob> noted") && log.contains(Labels.logFooter));
        }
    }

    // ---- input helpers ----

    @Test
    public void inputHelpersFillAndSendTheChannelLine() throws Exception {
        try (FakeServer server = new FakeServer()) {
            var frame = login(server, "f2", "good morning", "button1", "smile.gif|:)|");
            var channel = join(server, frame, "#keys");
            InputField input = channel.inputField;
            ButtonBar bar = channel.buttonBar;
            type(input, "first");
            type(input, "second");
            key(input, KeyEvent.VK_UP, 0);
            assertEquals("second", input.getText());
            key(input, KeyEvent.VK_UP, 0);
            assertEquals("first", input.getText());
            key(input, KeyEvent.VK_DOWN, 0);
            assertEquals("second", input.getText());
            key(input, KeyEvent.VK_F2, 0);
            assertEquals("good morning", input.getText());
            onEdt(() -> input.setText(""));
            ImageButton smile = (ImageButton) ((Container) bar.getComponent(0)).getComponent(0);
            onEdt(() -> smile.dispatchEvent(new MouseEvent(smile, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false)));
            assertEquals(":)", input.getText());
            onEdt(() -> input.setText(""));
            onEdt(() -> bar.foregroundChoice.select(5));
            picked(bar.foregroundChoice, bar.foregroundChoice.getItem(5));
            onEdt(() -> bar.boldBox.setState(true));
            picked(bar.boldBox, Labels.boldLabel);
            type(input, "loud");
            assertEquals("#keys\u000304\u0002loud", server.expect("loud"));
            assertEquals("\u0002", input.getText());
            irc.clipboard.setContents(new StringSelection("one\ntwo"), null);
            key(input, KeyEvent.VK_V, InputEvent.CTRL_MASK);
            assertTrue(server.expect("one").startsWith("#keys"));
            assertTrue(server.expect("two").startsWith("#keys"));
        }
    }

    @Test
    public void colourPrefixOnlyForNonCommandText() throws Exception {
        try (FakeServer server = new FakeServer()) {
            InputField input = login(server).inputField;
            input.setForegroundIndex(5);
            input.setBackgroundIndex(3);
            input.setText("/cmd x");
            assertEquals("/cmd x", input.submit());
            input.setText("   ");
            assertEquals("   ", input.submit());
            input.setText("plain");
            assertEquals("\u000304,02plain", input.submit());
            input.setForegroundIndex(0);
            input.setText("back");
            assertEquals("\u000300,02back", input.submit());
        }
    }
}
