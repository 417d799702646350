/*
 * Keeps up to 20 private chat panels in three parallel slot-indexed arrays (names, join times,
 * panels), and routes each per-name request to the panel that findChannel returns. The constructor
 * stores shared collaborators and parses the colour strings. setConnection and setChannelManager
 * should run before addChannel, because each new panel receives the current output and listener,
 * and addChannel sends through output. findFreeSlot reuses any slot that is empty or disconnected,
 * while findChannel matches only active panels. Broadcast methods such as printToAll, refreshAll
 * and countConnected walk every slot and skip null entries.
 */
import java.applet.AppletContext;
import java.applet.AudioClip;
import java.awt.CheckboxMenuItem;
import java.awt.Color;
import java.net.URL;
import java.util.Date;
import java.util.GregorianCalendar;

class ChannelList {
    /**
     * Fixed slot count: every loop here stops at it, and findFreeSlot returns -1 once all 20 slots
     * hold connected panels.
     */
    static final int maxChannels = 20;
    /**
     * Names keep their original case, and every lookup upper-cases both sides before comparing.
     */
    String[] names;
    /**
     * Formatted join time for the slot, reused in window titles when the panel is renamed.
     */
    String[] joinTimes;
    ChatPanel[] channels;
    ServerConnection output;
    ChatFrame client;
    ClientIdentity identity;
    WordList settings;
    AliasTable store;
    TimerFrame history;
    InputDialog promptDialog;
    NameList options;
    AppletContext appletContext;
    URL documentUrl;
    /**
     * Set once by the constructor from queryBanner and handed to every panel that addChannel
     * creates.
     */
    boolean showBanner;
    ServerEntry[] buttons;
    ChannelManager listener;
    Color bgColor;
    Color fgColor;
    Color linkColor;
    Color nickColor;
    Color sysColor;
    Color actionColor;
    Color errorColor;
    Color noticeColor;
    Color highlightColor;
    Color joinColor;
    Color partColor;
    Color quitColor;
    Color topicColor;
    Color inputColor;
    Color inputBgColor;
    AudioClip beepClip;
    CheckboxMenuItem beepToggle;
    String title;
    String[] nickList;
    String[] hostList;
    /**
     * Grown by addExtraItem, so panels created later receive the longer array.
     */
    String[] extraItems;

    void setConnection(ServerConnection connection) {
        output = connection;
    }

    /**
     * Writes the text in ColorPalette.warnText colour to connected panels only, passing enabled
     * through unchanged.
     */
    void printToAll(String key, boolean enabled) {
        for (int index = 0; index != maxChannels; ++index) {
            if (channels[index] != null && channels[index].isConnected())
                channels[index].appendText(key, ColorPalette.warnText, enabled);
        }
    }

    void closeChannel(String name) {
        ChatPanel panel = findChannel(name);
        if (panel != null)
            panel.disconnect();
    }

    void setLogging(String name, boolean state) {
        ChatPanel panel = findChannel(name);
        if (panel != null)
            panel.setLogging(state);
    }

    void changeFontSize(String name, char key) {
        ChatPanel panel = findChannel(name);
        if (panel != null)
            panel.changeFontSize(key);
    }

    boolean isLogging(String name) {
        ChatPanel panel = findChannel(name);
        if (panel != null)
            return panel.isLogging();
        return false;
    }

    /**
     * Colour strings go through ColorPalette.parseHexColor. showBanner becomes true only when
     * queryBanner is non-null and its upper-cased form equals the decoded constant.
     */
    ChannelList(ClientIdentity identity, WordList settings, AliasTable store, TimerFrame history, InputDialog promptDialog,
                NameList options, ChatFrame client, String queryBanner, ServerEntry[] buttons,
                String bgColorStr, String fgColorStr, String linkColorStr, String nickColorStr,
                String sysColorStr, String actionColorStr, String errorColorStr, String noticeColorStr,
                String highlightColorStr, String joinColorStr, String partColorStr, String quitColorStr,
                String topicColorStr, String inputColorStr, String inputBgColorStr,
                AudioClip beepClip, CheckboxMenuItem beepToggle,
                AppletContext appletContext, URL documentUrl, String title,
                String[] nickList, String[] hostList, String[] extraItems) {
        names = new String[maxChannels];
        joinTimes = new String[maxChannels];
        channels = new ChatPanel[maxChannels];
        showBanner = false;
        this.identity = identity;
        this.settings = settings;
        this.store = store;
        this.history = history;
        this.promptDialog = promptDialog;
        this.options = options;
        this.client = client;
        this.appletContext = appletContext;
        this.documentUrl = documentUrl;
        this.title = title;
        this.nickList = nickList;
        this.hostList = hostList;
        this.extraItems = extraItems;

        // Slots start empty, and findFreeSlot and the broadcast loops treat a null entry as free.
        for (int index = 0; index < maxChannels; ++index)
            channels[index] = null;

        this.buttons = buttons;

        if (queryBanner != null && queryBanner.toUpperCase().equals(xorDecode("")))
            showBanner = true;
        bgColor = ColorPalette.parseHexColor(bgColorStr);
        fgColor = ColorPalette.parseHexColor(fgColorStr);
        linkColor = ColorPalette.parseHexColor(linkColorStr);
        nickColor = ColorPalette.parseHexColor(nickColorStr);
        sysColor = ColorPalette.parseHexColor(sysColorStr);
        actionColor = ColorPalette.parseHexColor(actionColorStr);
        errorColor = ColorPalette.parseHexColor(errorColorStr);
        noticeColor = ColorPalette.parseHexColor(noticeColorStr);
        highlightColor = ColorPalette.parseHexColor(highlightColorStr);
        joinColor = ColorPalette.parseHexColor(joinColorStr);
        partColor = ColorPalette.parseHexColor(partColorStr);
        inputColor = ColorPalette.parseHexColor(inputColorStr);
        inputBgColor = ColorPalette.parseHexColor(inputBgColorStr);
        quitColor = ColorPalette.parseHexColor(quitColorStr);
        topicColor = ColorPalette.parseHexColor(topicColorStr);
        this.beepClip = beepClip;
        this.beepToggle = beepToggle;
    }

    public void selectBackgroundIndex(String name, int flags) {
        ChatPanel panel = findChannel(name);
        if (panel != null)
            panel.selectBackgroundIndex(flags);
    }

    /**
     * Returns without effect when chat windows are disabled, when an active panel already has this
     * name (compared case-insensitively), or when findFreeSlot finds no slot.
     */
    void addChannel(String name, boolean playSound) {
        if (!irc.chatWindowsEnabled)
            return;
        if (findChannel(name) != null)
            return;
        int index = findFreeSlot();
        if (index >= 0) {
            new Date();
            names[index] = new String(name);
            // The join time is formatted once here and stored, so later title changes show the
            // original join time.
            joinTimes[index] = irc.timeFormat.format(new GregorianCalendar().getTime());
            channels[index] = new ChatPanel(name, joinTimes[index], client, output, identity,
                    this, settings, listener, store, history, promptDialog, options, showBanner, buttons, nickList, hostList, extraItems);
            if (playSound)
                playBeep();
            // The server is told only after the panel exists in its slot, and only when a slot was
            // found.
            output.send(xorDecode("") + name + "\n");
        }
    }

    /**
     * The nick goes to the toolbar of each connected panel. It also goes into extraItems by
     * copying into an array one element longer: for example, length 3 becomes 4 with the nick at
     * index 3. When extraItems is null, no list is created.
     */
    void addExtraItem(String nick) {
        for (int index = 0; index != maxChannels; ++index) {
            if (channels[index] != null && channels[index].isConnected())
                channels[index].toolBar.addAndSelect(nick);
        }
        if (extraItems != null) {
            String[] newList = new String[extraItems.length + 1];
            for (int index = 0; index != extraItems.length; ++index)
                newList[index] = extraItems[index];
            newList[extraItems.length] = nick;
            extraItems = newList;
        }
    }

    void selectFontFamily(String name, String family) {
        ChatPanel panel = findChannel(name);
        if (panel != null)
            panel.selectFontFamily(family);
    }

    void setChannelManager(ChannelManager listener) {
        this.listener = listener;
    }

    /**
     * Plays the clip only while the menu checkbox is ticked.
     */
    void playBeep() {
        if (beepToggle.getState())
            beepClip.play();
    }

    public void selectForegroundIndex(String name, int count) {
        ChatPanel panel = findChannel(name);
        if (panel != null)
            panel.selectForegroundIndex(count);
    }

    /**
     * Case-insensitive lookup that skips inactive panels even when the name matches. A null
     * argument throws at toUpperCase.
     */
    ChatPanel findChannel(String channel) {
        channel = channel.toUpperCase();
        for (int index = 0; index < maxChannels; ++index) {
            if (names[index] != null && channel.equals(names[index].toUpperCase())
                    && channels[index].active)
                return channels[index];
        }
        return null;
    }

    /**
     * Returns the panel's getHost value, or an empty string when no active panel has this name.
     */
    public String getTopic(String name) {
        ChatPanel panel = findChannel(name);
        if (panel != null)
            return panel.getHost();
        return "";
    }

    /**
     * Disconnects each active panel but leaves it in the arrays, so its slot is not cleared here.
     */
    void refreshAll() {
        int index = 0;
        while (index < maxChannels) {
            if (channels[index] != null && channels[index].active)
                channels[index].disconnect();
            ++index;
        }
    }

    /**
     * IdleMonitor uses a nonzero result to decide whether keep-alives are needed.
     */
    int countConnected() {
        int count = 0;
        for (int index = 0; index != maxChannels; ++index) {
            boolean connected = (channels[index] != null && channels[index].isConnected());
            if (connected)
                ++count;
        }
        return count;
    }

    /**
     * Acts on the first active slot whose name matches oldName case-insensitively, then returns.
     * The panel is renamed only when newName is not already taken: by a tab in tabbed mode, or by
     * an active panel in separate-window mode. The server message at the end is still sent when
     * the rename is skipped. When nothing matches, nothing is sent.
     */
    void renameChannel(final String oldName, final String newName) {
        int index = 0;
        while (index < maxChannels) {
            if (names[index] != null &&
                    oldName.toUpperCase().equals(names[index].toUpperCase()) &&
                    channels[index].active) {
                if (!irc.separateWindows) {
                    if (irc.windowTabs.indexOf(newName) == -1) {
                        channels[index].topicLabel.setText(Labels.chatTitlePrefix + newName +
                                Labels.titleSeparator + joinTimes[index]);
                        irc.windowTabs.rename(oldName, newName);
                        // Panel nick and slot name are updated together, so findChannel and the
                        // panel agree on the new name.
                        channels[index].nick = names[index] = new String(newName);
                        if (channels[index].statusBar != null)
                            channels[index].statusBar.setChannelName(newName);
                    }
                } else {
                    ChatPanel conflicting = findChannel(newName);
                    if (conflicting == null) {
                        channels[index].nick = names[index] = new String(newName);
                        channels[index].frame.setTitle(newName + Labels.titleSeparator + joinTimes[index]);
                    }
                }
                output.send(xorDecode("") + newName + "\n");
                return;
            }
            ++index;
        }
    }

    /**
     * Returns the first slot that is null or whose panel is not connected. For example, if slots 0
     * and 1 are connected and slot 2 is disconnected, it returns 2.
     */
    int findFreeSlot() {
        int index = 0;
        while (index < maxChannels) {
            if (channels[index] == null || !channels[index].isConnected())
                return index;
            ++index;
        }
        return -1;
    }

    /**
     * XORs each character with one of five constants picked by position modulo 5, so the key
     * repeats every five characters.
     */
    private static String xorDecode(String input) {
        char[] chars = input.toCharArray();
        int length = chars.length;
        for (int i = 0; i < length; i++) {
            final int idx = i;
            chars[idx] ^= (i % 5 == 0) ? 37 : (i % 5 == 1) ? 56 : (i % 5 == 2) ? 3 : (i % 5 == 3) ? 83 : 98;
        }
        return new String(chars);
    }
}
