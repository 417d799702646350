/*
 * Runs on its own thread, reading the server socket line by line, splitting each line into prefix,
 * command and parameters, and routing it. Numerics go to handleNumeric, messages to handleMessage
 * and handleCtcp, and mode changes to handleMode; joins, parts, kicks, quits, nick and topic
 * changes go to the ChannelManager, query windows or the status window. It answers server PINGs
 * and CTCP queries through connection.send, fills in user@host values for bans, queries and the
 * ignore list, and tracks in menuTiers which nick-menu tier each channel has. When the stream ends
 * it prints a disconnect notice everywhere and, if this connection is still the current one, may
 * start a disconnect on another thread.
 */
import java.applet.Applet;
import java.applet.AppletContext;
import java.awt.CheckboxMenuItem;
import java.awt.Color;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.Socket;
import java.net.URL;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Reads the lines the server sends, answers PING, and hands each line
 * to the window or list that shows it.
 */
class IrcSession extends Thread {
    /**
     * Base URL for sound files, taken from the first applet in the context; static, so shared by
     * all sessions.
     */
    static URL codeBase;

    Socket socket;
    ServerConnection connection, sink;
    ClientIdentity serverInfo;
    IdleMonitor idleMonitor;
    TitleUpdater titleUpdater;
    ChannelList queryList;
    WordList notifyList;
    ChannelManager manager;
    AppletHost appletHost;
    InputDialog promptDialog;
    NameList ignoreList;
    ChatWindow chatWindow;
    CheckboxMenuItem awayOnIdleItem, autoJoinItem, timestampsItem;
    String autoJoinChannel, nickServPassword;
    boolean showCommands;
    AppletContext appletContext;
    OptionsFrame channelProperties;
    /**
     * Set by 321 or the first 322 and cleared by 323, so the list view is emptied once per listing
     * and not again for every entry.
     */
    boolean listing = false;
    /**
     * Uppercased channel name mapped to an Integer tier; a missing entry counts as tier 0.
     */
    Hashtable menuTiers = new Hashtable();

    IrcSession(Socket socket, ServerConnection connection, ClientIdentity serverInfo, IdleMonitor idleMonitor,
               TitleUpdater titleUpdater, ServerConnection sink, ChannelList queryList, WordList notifyList,
               ChannelManager manager, AppletHost appletHost, InputDialog promptDialog, NameList ignoreList,
               ChatWindow chatWindow, CheckboxMenuItem awayOnIdleItem, String autoJoinChannel, String nickServPassword,
               CheckboxMenuItem autoJoinItem, boolean showCommands, CheckboxMenuItem timestampsItem, AppletContext appletContext) {
        this.socket = socket;
        this.connection = connection;
        this.serverInfo = serverInfo;
        this.idleMonitor = idleMonitor;
        this.titleUpdater = titleUpdater;
        this.sink = sink;
        this.queryList = queryList;
        this.notifyList = notifyList;
        this.manager = manager;
        this.appletHost = appletHost;
        this.promptDialog = promptDialog;
        this.ignoreList = ignoreList;
        this.chatWindow = chatWindow;
        this.awayOnIdleItem = awayOnIdleItem;
        this.autoJoinChannel = autoJoinChannel;
        this.nickServPassword = nickServPassword;
        this.autoJoinItem = autoJoinItem;
        this.showCommands = showCommands;
        this.timestampsItem = timestampsItem;
        this.appletContext = appletContext;
        // One channel-properties form per session, bound to this connection, filled by the 324 and
        // 367 replies.
        channelProperties = new OptionsFrame();
        channelProperties.setConnection(connection);
        // ChatFrame calls processInput on both lists right after the connection is made.
        if (notifyList != null) {
            notifyList.output = this;
        }
        if (ignoreList != null) {
            ignoreList.setOutput(this);
        }
        // A context that lists no applet, or throws, leaves codeBase as it was.
        try {
            Enumeration applets = appletContext.getApplets();
            if (applets.hasMoreElements()) {
                codeBase = ((Applet) applets.nextElement()).getCodeBase();
            }
        } catch (Exception e) {
        }
    }

    public void run() {
        try {
            // Decodes with irc.encoding when set, else the platform default.
            BufferedReader in = new BufferedReader(irc.encoding == null
                    ? new InputStreamReader(socket.getInputStream())
                    : new InputStreamReader(socket.getInputStream(), irc.encoding));
            String line;
            while ((line = in.readLine()) != null) {
                // Any line at all marks the server as responding and resets the idle monitor's
                // failure count.
                irc.serverResponding = true;
                idleMonitor.failureCount = 0;
                try {
                    handleLine(line);
                } catch (Exception e) {
                    // One line that cannot be shown must not end the session.
                    System.out.println(e);
                }
            }
        } catch (Exception e) {
            System.out.println(e);
        }
        // Reached at end of stream or on a read error alike.
        String msg = irc.messagePrefix + Labels.disconnectedText;
        chatWindow.appendText(msg, ColorPalette.errorText, false);
        try {
            manager.printToAll(msg, false);
            if (connection.getListener() != null) {
                connection.getListener().printToAll(msg, false);
            }
        } catch (Exception e) {
        }
        if (connection.mainFrame.connection != connection) {
            // A reconnect has replaced this connection: the new session goes on.
            idleMonitor.stop();
            return;
        }
        // Only when ChatFrame.connecting is set does the end of the stream start a disconnect, and
        // the flag is cleared first.
        if (ChatFrame.connecting) {
            ChatFrame.connecting = false;
            // disconnect() stops this thread, so it must run on another one.
            new Thread() {
                public void run() {
                    connection.disconnect();
                }
            }.start();
        }
    }

    /**
     * For ":nick!u@h PRIVMSG #c :hi there", the prefix is "nick!u@h" and the rest "PRIVMSG #c :hi
     * there". " :" is found at index 10, so trailing is "hi there", the words are ["PRIVMSG",
     * "#c"], and p becomes ["#c", "hi there"]. A line whose command part is empty, such as a
     * prefix followed by only a trailing part, is dropped.
     */
    void handleLine(String line) {
        String prefix = "";
        if (line.startsWith(":")) {
            int sp = line.indexOf(' ');
            // A prefix with no space after it is dropped.
            if (sp < 0) {
                return;
            }
            prefix = line.substring(1, sp);
            line = line.substring(sp + 1);
        }
        String trailing = null;
        int colon = line.startsWith(":") ? 0 : line.indexOf(" :");
        if (colon >= 0) {
            trailing = line.substring(colon == 0 ? 1 : colon + 2);
            line = line.substring(0, colon);
        }
        String[] words = line.trim().split(" +");
        if (words[0].length() == 0) {
            return;
        }
        String command = words[0].toUpperCase();
        // The copy is one slot longer when there is a trailing part, and that last slot is then
        // filled with it.
        String[] p = Arrays.copyOfRange(words, 1, words.length + (trailing != null ? 1 : 0));
        if (trailing != null) {
            p[p.length - 1] = trailing;
        }
        // A prefix without '!', such as a server name, is taken whole as the nick and gives an
        // empty userHost, which later code reads as a message from the server.
        int bang = prefix.indexOf('!');
        String nick = bang > 0 ? prefix.substring(0, bang) : prefix;
        String userHost = bang > 0 ? prefix.substring(bang + 1) : "";
        String text = p.length > 0 ? p[p.length - 1] : "";

        // Any three-character command starting with a digit is treated as a numeric reply.
        if (command.length() == 3 && Character.isDigit(command.charAt(0))) {
            handleNumeric(command, prefix, p);
        } else if (command.equals("PING")) {
            connection.send("PONG :" + text + "\n");
        } else if (command.equals("PONG")) {
            return;
        } else if ((command.equals("PRIVMSG") || command.equals("NOTICE")) && p.length >= 2) {
            handleMessage(nick, userHost, p[0], text, command.equals("NOTICE"));
        } else if (command.equals("JOIN") && p.length >= 1) {
            // For the user's own join, a channel with no window yet has its tier entry dropped
            // first, so the later setMenuTier starts from 0 and adds the member menus. A new
            // window also turns logging on when logsNewWindows allows it.
            if (isMe(nick)) {
                boolean opened = manager.findChannel(p[0]) == null;
                if (opened) {
                    menuTiers.remove(p[0].toUpperCase());
                }
                manager.addChannel(p[0]);
                if (opened && logsNewWindows()) {
                    manager.setLogging(p[0], true);
                }
                setMenuTier(p[0], 1);
                toChannel(p[0], irc.messagePrefix + "You have joined " + p[0], ColorPalette.joinText);
                return;
            }
            ChannelWindow w = manager.findChannel(p[0]);
            if (w != null) {
                // Removing before adding keeps one copy of the nick when a join is seen twice.
                w.removeNick(nick);
                w.addNick(nick);
                if (irc.showJoins) {
                    w.printLine(irc.messagePrefix + nick + " (" + userHost + ") has joined " + p[0], ColorPalette.joinText, false);
                }
            }
        } else if (command.equals("PART") && p.length >= 1) {
            // The reason is shown only when the PART carried more than the channel.
            String reason = p.length > 1 ? " (" + text + ")" : "";
            if (isMe(nick)) {
                setMenuTier(p[0], 0);
                toChannel(p[0], irc.messagePrefix + "You have left " + p[0] + reason, ColorPalette.partText);
                return;
            }
            manager.setSecret(p[0], nick);
            if (irc.showJoins) {
                toChannel(p[0], irc.messagePrefix + nick + " has left " + p[0] + reason, ColorPalette.partText);
            }
        } else if (command.equals("KICK") && p.length >= 2) {
            String reason = p.length > 2 ? " (" + text + ")" : "";
            // The kicked nick is p[1]; when it is the user's own, the channel's menus drop to tier
            // 0.
            if (isMe(p[1])) {
                setMenuTier(p[0], 0);
                toChannel(p[0], irc.messagePrefix + "You have been kicked from " + p[0] + " by " + nick + reason, ColorPalette.kickText);
                return;
            }
            manager.setSecret(p[0], p[1]);
            toChannel(p[0], irc.messagePrefix + p[1] + " has been kicked by " + nick + reason, ColorPalette.kickText);
        } else if (command.equals("QUIT")) {
            manager.nickQuit(nick, text, chatWindow, false);
            ChatPanel query = findQuery(nick, userHost, false);
            if (query != null) {
                query.appendText(irc.messagePrefix + nick + Labels.quitText + " (" + text.trim() + ")", ColorPalette.quitText, false);
            }
        } else if (command.equals("NICK") && p.length >= 1) {
            // Renames the nick in every channel; the query window, if any, is renamed too. Only
            // the user's own nick change updates the identity, the title and the status window.
            manager.renameNick(nick, text);
            if (findQuery(nick, userHost, false) != null) {
                connection.getListener().renameChannel(nick, text);
            }
            if (isMe(nick)) {
                serverInfo.setNickName(text);
                titleUpdater.updateTitle(serverInfo);
                status(irc.messagePrefix + nick + Labels.nickChangeText + text, ColorPalette.nickText);
            }
        } else if (command.equals("MODE") && p.length >= 2) {
            handleMode(nick, p);
        } else if (command.equals("TOPIC") && p.length >= 1) {
            manager.setTopic(p[0], text);
            toChannel(p[0], irc.messagePrefix + nick + " changes the topic to: " + text, ColorPalette.topicText);
        } else if (command.equals("INVITE") && p.length >= 2) {
            status(irc.messagePrefix + nick + " (" + userHost + ") invites you to " + text, ColorPalette.noticeText);
        } else if (command.equals("ERROR")) {
            status(irc.messagePrefix + text, ColorPalette.errorText);
        } else {
            status((prefix.length() > 0 ? prefix + " " : "") + command + " " + join(p, 0), ColorPalette.channelText);
        }
    }

    void handleNumeric(String num, String server, String[] p) {
        // In numeric replies p[0] is the user's own nick, so the channel or subject is normally
        // p[1]. Branches that do not return fall through to the generic status print at the end,
        // as 001 and a 353 for an unknown channel do.
        String text = p.length > 0 ? p[p.length - 1] : "";
        String chan = p.length > 1 ? p[1] : "";
        if (num.equals("001")) {
            // Marks the session logged in and records the nick and server the welcome reply names,
            // then sends the NickServ identify if a password was given. After a reconnect every
            // channel is rejoined; otherwise the auto-join channel is joined when its menu item is
            // checked.
            irc.loggedIn = true;
            if (p.length > 1) {
                serverInfo.setNickName(p[0]);
            }
            serverInfo.setServerName(server);
            titleUpdater.updateTitle(serverInfo);
            if (nickServPassword != null) {
                connection.send("PRIVMSG NickServ :IDENTIFY " + nickServPassword + "\n");
            }
            if (irc.reconnectPending) {
                manager.rejoinAll();
                irc.reconnectPending = false;
            } else if (autoJoinChannel != null && autoJoinChannel.length() > 0 && autoJoinItem != null && autoJoinItem.getState()) {
                connection.send("JOIN " + autoJoinChannel + "\n");
            }
        } else if (num.equals("302")) {
            String[] entries = text.trim().split(" +");
            for (int i = 0; i < entries.length; i++) {
                int eq = entries[i].indexOf('=');
                if (eq > 0 && entries[i].length() > eq + 1) {
                    hostKnown(entries[i].substring(0, eq).replace("*", ""), entries[i].substring(eq + 2));
                }
            }
            return;
        } else if (num.equals("303")) {
            notifyList.updateHighlights(text.trim());
            return;
        } else if (num.equals("311") && p.length >= 4) {
            hostKnown(p[1], p[2] + "@" + p[3]);
            status(irc.messagePrefix + p[1] + " is " + p[2] + "@" + p[3] + " (" + text + ")", ColorPalette.channelText);
            return;
        } else if (num.equals("321")) {
            appletHost.clear();
            listing = true;
            return;
        } else if (num.equals("322") && p.length >= 3) {
            // Skips entries whose channel holds ':' or whose user count is not all digits; each
            // list row is stored as "channel count :topic".
            if (chan.indexOf(':') < 0 && p[2].matches("[0-9]+")) {
                if (!listing) {
                    appletHost.clear();
                    listing = true;
                }
                appletHost.addLine(chan + " " + p[2] + " :" + (p.length > 3 ? text : ""));
            }
            return;
        } else if (num.equals("323")) {
            appletHost.refresh();
            appletHost.showList();
            listing = false;
            return;
        } else if (num.equals("324") && p.length >= 3) {
            // The full mode text, arguments included, is printed and parsed into the form;
            // setModes gets only the mode letters in p[2].
            String modes = join(p, 2);
            manager.setModes(chan, p[2]);
            ChannelWindow w = manager.findChannel(chan);
            if (w != null) {
                w.printLine(irc.messagePrefix + chan + " modes: " + modes, ColorPalette.modeText, false);
            }
            // Opens the channel-properties form only if it is not already set up; the send flags
            // are on only when the user is an operator there.
            if (!channelProperties.isReady()) {
                channelProperties.resetForm();
                channelProperties.applyTitle(chan);
                channelProperties.setTopic(w != null ? w.currentTopic : "");
                channelProperties.parseFlags(modes);
                channelProperties.setSendFlags(w != null && w.isChannelOp(serverInfo.getNickName()));
                channelProperties.applyFlags();
                channelProperties.setReady(true);
                channelProperties.show();
            }
            return;
        } else if (num.equals("332") && p.length >= 3) {
            manager.setTopic(chan, text);
            toChannel(chan, irc.messagePrefix + "Topic: " + text, ColorPalette.topicText);
            return;
        } else if (num.equals("353") && p.length >= 4) {
            // In a names reply p[2] is the channel and the trailing part is the space-separated
            // names.
            ChannelWindow w = manager.findChannel(p[2]);
            if (w != null) {
                String[] names = text.trim().split(" +");
                for (int i = 0; i < names.length; i++) {
                    // The nick list keeps nicks without their status prefix: that is the form it finds and removes.
                    String bare = names[i].replaceFirst("^[@+%&~!]+", "");
                    if (bare.length() == 0) {
                        continue;
                    }
                    w.removeNick(bare);
                    w.addNick(bare);
                    // The operator tier is set only when the user's own name came with a leading
                    // '@'.
                    if (isMe(bare) && names[i].charAt(0) == '@') {
                        setMenuTier(p[2], 2);
                    }
                }
                return;
            }
        } else if (num.equals("367") && p.length >= 3 && channelProperties.isReady()
                && chan.equalsIgnoreCase(channelProperties.channelName)) {
            // Ban list entries are collected only while the properties form is open for that same
            // channel, ignoring case; the first word, the channel, is stripped.
            channelProperties.banList.add(channelProperties.stripFirstWord(join(p, 1)));
            return;
        }
        // 4xx and 5xx replies print in the error colour, all others in the channel colour; a reply
        // with only one parameter prints nothing.
        Color c = num.charAt(0) == '4' || num.charAt(0) == '5' ? ColorPalette.errorText : ColorPalette.channelText;
        if (p.length > 1) {
            status(join(p, 1), c);
        }
    }

    void handleMode(String nick, String[] p) {
        String target = p[0];
        String line = irc.messagePrefix + nick + " sets mode " + join(p, 1);
        ChannelWindow w = manager.findChannel(target);
        if (w == null) {
            // With no window for the target, the line goes to the status window, with " on target"
            // added when the target looks like a channel.
            status(line + (isChannel(target) ? " on " + target : ""), ColorPalette.modeText);
            return;
        }
        w.printLine(line, ColorPalette.modeText, false);
        boolean adding = true;
        int arg = 2;
        String modes = p[1];
        for (int i = 0; i < modes.length(); i++) {
            char m = modes.charAt(i);
            if (m == '+' || m == '-') {
                adding = m == '+';
            } else if ("ovh".indexOf(m) >= 0 && arg < p.length) {
                String who = p[arg++];
                if (m == 'o' && isMe(who)) {
                    setMenuTier(target, adding ? 2 : 1);
                }
            } else if ("beIk".indexOf(m) >= 0 || (m == 'l' && adding)) {
                arg++;
            }
        }
    }

    void handleMessage(String nick, String userHost, String target, String text, boolean notice) {
        // Ignored senders are dropped before anything, CTCP included.
        if (isIgnored(nick, userHost)) {
            return;
        }
        // CTCP text starts with the \001 character; every \001 is removed before parsing, and a
        // CTCP in a NOTICE is handled as a reply.
        if (text.length() > 1 && text.charAt(0) == '\001') {
            handleCtcp(nick, userHost, target, text.replace("\001", ""), notice);
            return;
        }
        String shown = notice ? "-" + nick + "- " + text : "<" + nick + "> " + text;
        if (isChannel(target)) {
            // A channel message that contains the user's nick anywhere, ignoring case, is shown in
            // the highlight colour.
            boolean mention = text.toUpperCase().indexOf(serverInfo.getNickName().toUpperCase()) >= 0;
            Color c = notice ? ColorPalette.noticeText : mention ? ColorPalette.highlightText : ColorPalette.channelText;
            toChannel(target, shown, c);
        } else if (userHost.length() == 0) {
            status(nick.length() > 0 ? shown : text, ColorPalette.noticeText);
        } else {
            // A PRIVMSG opens a query window; a NOTICE only uses one that is already open.
            ChatPanel query = findQuery(nick, userHost, !notice);
            if (query != null) {
                query.appendText(shown, notice ? ColorPalette.noticeText : ColorPalette.channelText, false);
            } else {
                status(notice ? shown : "*" + nick + "* " + text, notice ? ColorPalette.noticeText : ColorPalette.channelText);
            }
        }
    }

    /**
     * The first word is the CTCP type and the rest its argument. For a PING reply the argument is
     * read as a send time in seconds, so a send time of 1000 read at 1005 shows "5 seconds"; a
     * non-numeric one is shown unchanged.
     */
    void handleCtcp(String nick, String userHost, String target, String body, boolean reply) {
        int sp = body.indexOf(' ');
        String type = (sp < 0 ? body : body.substring(0, sp)).toUpperCase();
        String arg = sp < 0 ? "" : body.substring(sp + 1);
        if (reply) {
            if (type.equals("PING")) {
                try {
                    arg = (System.currentTimeMillis() / 1000L - Long.parseLong(arg.trim())) + " seconds";
                } catch (NumberFormatException e) {
                }
            }
            status(irc.messagePrefix + "[" + nick + " " + type + " reply] " + arg, ColorPalette.noticeText);
            return;
        }
        if (type.equals("ACTION")) {
            String shown = "* " + nick + " " + arg;
            if (isChannel(target)) {
                toChannel(target, shown, ColorPalette.topicText);
                return;
            }
            ChatPanel query = findQuery(nick, userHost, true);
            if (query != null) {
                query.appendText(shown, ColorPalette.topicText, false);
            } else {
                status(shown, ColorPalette.topicText);
            }
            return;
        }
        // SOUND plays the file and, in a channel, prints a line there instead of answering; a
        // private SOUND goes on to the status line and gets no answer.
        if (type.equals("SOUND")) {
            playSound(arg);
            if (isChannel(target)) {
                toChannel(target, irc.messagePrefix + nick + " plays " + arg, ColorPalette.topicText);
                return;
            }
        }
        status(irc.messagePrefix + "[" + nick + " " + type + "] " + arg, ColorPalette.noticeText);
        // Queries are still shown when answers are turned off.
        if (!irc.ctcpEnabled) {
            return;
        }
        String answer = null;
        if (type.equals("VERSION")) {
            answer = serverInfo.getVersionString();
        } else if (type.equals("PING")) {
            answer = arg;
        } else if (type.equals("TIME")) {
            answer = serverInfo.getDateString();
        } else if (type.equals("FINGER") || type.equals("USERINFO")) {
            String real = serverInfo.getRealName() == null ? "" : serverInfo.getRealName();
            answer = type.equals("FINGER") ? (real + " " + serverInfo.getAwayMessage()).trim() : real;
        } else if (type.equals("CLIENTINFO")) {
            answer = "ACTION CLIENTINFO FINGER PING SOUND TIME USERINFO VERSION";
        }
        if (answer != null) {
            // The answer goes back as a NOTICE with its type, wrapped in \001 characters.
            connection.send("NOTICE " + nick + " :\001" + type + " " + answer + "\001\n");
        }
    }

    /** A reply named the user@host of a nick: finish pending bans, queries and name-list entries. */
    void hostKnown(String nick, String userHost) {
        // Needs an '@' after at least one character. The query is only looked up, never opened, so
        // an open query gets its host filled in; an ignore entry for the nick takes the host as
        // its value.
        if (userHost.indexOf('@') <= 0) {
            return;
        }
        manager.completeBans(nick, userHost);
        findQuery(nick, userHost, false);
        int i = ignoreList == null ? -1 : ignoreList.findName(nick);
        if (i >= 0) {
            ignoreList.setValue(i, userHost);
        }
    }

    boolean isIgnored(String nick, String userHost) {
        // A message with no user@host, such as one from the server, is never ignored.
        if (ignoreList == null || userHost.length() == 0) {
            return false;
        }
        if (ignoreList.findName(nick) >= 0) {
            return true;
        }
        // Also matches an entry whose stored user@host equals the sender's, ignoring case, so a
        // renamed nick stays ignored.
        for (int i = 0; i < ignoreList.count; i++) {
            if (userHost.equalsIgnoreCase(ignoreList.values[i])) {
                return true;
            }
        }
        return false;
    }

    /** The Logging option logs a window that opens, under the conditions the typed log command checks. */
    private static boolean logsNewWindows() {
        return irc.logging && irc.fileLogAllowed && irc.logDirectory != null;
    }

    /** The query window for nick (opened if asked and possible), with its host filled in. */
    ChatPanel findQuery(String nick, String userHost, boolean open) {
        // Without a channel list no query can be found or opened.
        ChannelList channels = connection.getListener();
        if (channels == null) {
            return null;
        }
        ChatPanel query = channels.findChannel(nick);
        if (query == null && open) {
            channels.addChannel(nick, true);
            query = channels.findChannel(nick);
            if (logsNewWindows()) {
                channels.setLogging(nick, true);
            }
        }
        // The host is set only once, while the window has none, and only from a value with '@'
        // after at least one character.
        if (query != null && query.getHost() == null && userHost.indexOf('@') > 0) {
            query.setUserHost(userHost);
        }
        return query;
    }

    /**
     * Moves a channel's nick menus to a tier: 0 not joined, 1 member, 2 operator.
     * ChannelManager.addOperatorMenus/removeOperatorMenus and addMemberMenus/removeMemberMenus add or remove menu items
     * and listeners, so each must run once per change.
     */
    void setMenuTier(String chan, int tier) {
        // Keys are uppercased, so "#Chan" and "#chan" share one tier. Going from 1 to 2 removes
        // the member menus and then adds the operator menus.
        Integer old = (Integer) menuTiers.get(chan.toUpperCase());
        int from = old == null ? 0 : old.intValue();
        if (from == tier) {
            return;
        }
        if (from == 2) {
            manager.removeOperatorMenus(chan);
        } else if (from == 1) {
            manager.removeMemberMenus(chan);
        }
        if (tier == 2) {
            manager.addOperatorMenus(chan);
        } else if (tier == 1) {
            manager.addMemberMenus(chan);
        }
        menuTiers.put(chan.toUpperCase(), Integer.valueOf(tier));
    }

    void toChannel(String chan, String text, Color c) {
        ChannelWindow w = manager.findChannel(chan);
        if (w != null) {
            w.printLine(text, c, false);
        } else {
            // With no window, the line goes to the status window with the channel name in brackets
            // in front.
            status("[" + chan + "] " + text, c);
        }
    }

    void status(String text, Color c) {
        chatWindow.appendText(text, c, false);
    }

    /**
     * Same as status, but the caller chooses boldness.
     */
    void routeMessage(String text, Color color, boolean bold) {
        chatWindow.appendText(text, color, bold);
    }

    boolean isMe(String nick) {
        return nick.equalsIgnoreCase(serverInfo.getNickName());
    }

    static boolean isChannel(String name) {
        // Names starting with #, &, + or ! are treated as channels.
        return name.length() > 0 && "#&+!".indexOf(name.charAt(0)) >= 0;
    }

    static String join(String[] p, int from) {
        // A start index at or past the end gives "".
        return from >= p.length ? "" : String.join(" ", Arrays.copyOfRange(p, from, p.length));
    }

    static void playSound(String name) {
        if (!irc.soundEnabled || name == null) {
            return;
        }
        try {
            // Sound names are resolved against codeBase, or against the current directory when it
            // is unset; any failure is printed and nothing plays.
            URL base = codeBase != null ? codeBase : new File(".").toURI().toURL();
            Applet.newAudioClip(new URL(base, name.trim())).play();
        } catch (Exception e) {
            System.out.println(e);
        }
    }
}
