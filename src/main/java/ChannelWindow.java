/*
 * Builds and drives the view of one channel. The constructor stores the shared objects, lays out
 * the title strip, the optional operator view, the output view, the nickname column, the input
 * line, the toolbar and the user count, and calls createMenus; the panel then either gets its own
 * frame or a tab in irc.windowTabs. actionPerformed turns input lines, nickname-list picks and
 * menu picks into lines sent through output, while printLine colors tabs, picks operator lines and
 * writes the log. The font fields and checkbox arrays are kept in step by the select methods, and
 * updateFont pushes the chosen font to every view and menu. Ban requests wait in two parallel
 * vectors until completeBan gets the host.
 */
import java.awt.GridLayout;
import com.ms.security.PermissionID;
import com.ms.security.PolicyEngine;

import java.awt.BorderLayout;
import java.awt.CheckboxMenuItem;
import java.awt.Color;
import java.awt.Container;
import java.awt.Event;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URL;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Vector;

import netscape.security.PrivilegeManager;

/**
 * One channel shown in its own panel: an output view, an optional
 * view for lines from channel operators, the nickname list, the
 * input line and the channel's menus.
 */
class ChannelWindow extends Panel
    implements ActionListener, ItemListener, WindowListener {

    /**
     * Number of columns of the input line.
     */
    final int inputColumns = 40;

    /**
     * Number of lines kept by the output views.
     */
    final int historyLimit = 100;

    /**
     * Number of lines the input line keeps in its history.
     */
    final int historySize = 30;

    /**
     * The name of the channel shown in this window.
     */
    String channelName;

    /**
     * The connection used to send commands to the server.
     */
    ServerConnection output;

    /**
     * The server window.
     */
    ChatFrame serverState;

    /**
     * Whether the window content is being written to a log file.
     */
    boolean logging = false;

    /**
     * The log file writer, or null if logging never started.
     */
    FileWriter logWriter;

    /**
     * The view that displays the main output text for the channel.
     */
    ChatWindow outputView;

    /**
     * The view that displays lines sent by channel operators.
     */
    ChatWindow opView;

    /**
     * The line where the user types input.
     */
    InputField inputField = new InputField(inputColumns, historySize);

    /**
     * Displays the number of users in the channel.
     */
    Label statusLabel = new Label();

    /**
     * The list of nicknames in the channel.
     */
    LinkLabel nickList;

    /**
     * Whether the window is open and accepts input.
     */
    boolean active = false;

    /**
     * Turns typed input into commands for the server.
     */
    CommandHandler inputHandler;

    /**
     * Identity of the local user.
     */
    ClientIdentity userInfo;

    /**
     * Opens further channel and query windows.
     */
    ChannelList serverLink;

    /**
     * Word list passed in as vocabulary; the same object is given to notifyDialog, nickList and
     * inputHandler, so edits in one are seen by the others.
     */
    WordList notifyList;

    /**
     * Modal editor over notifyList, opened by the words item in the view menu.
     */
    EntryEditDialog notifyDialog;

    /**
     * Shared settings such as colors and the applet context.
     */
    ChannelManager context;

    /**
     * Created only when showBanner and irc.separateWindows are both true, and null otherwise;
     * disconnect stops its thread under the same test.
     */
    ServerTree bannerPanel;

    /**
     * Alias table from the constructor; aliasDialog edits it and inputHandler reads it when
     * expanding typed commands.
     */
    AliasTable aliasTable;

    /**
     * Modal editor over aliasTable, opened by the aliases item.
     */
    EntryEditorDialog aliasDialog;

    /**
     * Shown by the start-timer item; the stop-timer item sends a line and then calls its
     * stopTiming.
     */
    TimerFrame timerDialog;

    /**
     * Shown by the prompt item after its prompt is set to Labels.promptText; its background
     * follows textColor2 when that is set.
     */
    InputDialog promptDialog;

    /**
     * Adds and removes names for the names submenu; the text it returns is printed to the window
     * as is.
     */
    NameList ignoreList;

    /**
     * Topic and mode text used by refreshTitle; an empty value leaves that part out of the title.
     */
    String currentTopic = "";
    String currentModes = "";
    /**
     * Filled by createMenus, but attached to a frame only in showFrame and only when
     * irc.showMenuBar is set.
     */
    MenuBar menuBar = new MenuBar();
    AboutFrame aboutFrame = new AboutFrame();
    /**
     * Parallel to fontFaceNames: item i carries the label fontFaceNames[i]. Both are filled in
     * createMenus from outputView.getFontNames().
     */
    CheckboxMenuItem[] fontFaceItems;
    String[] fontFaceNames;
    /**
     * Six size labels. fontSizeIndex runs over 0..5 here, and updateFont uses the same index into
     * AppletHost.fontSizes, so that array needs at least six entries.
     */
    String[] fontSizeNames = {decode(""),
                           decode(""),
                           decode(""),
                           decode(""),
                           decode(""),
                           decode("")};
    /**
     * One checkbox per size label, created in createMenus; the equal length keeps index i of both
     * arrays paired.
     */
    CheckboxMenuItem[] fontSizeItems = new CheckboxMenuItem[fontSizeNames.length];
    /**
     * updateFont maps the chosen label back to a Font style by comparing fontStyle with these
     * three labels.
     */
    String[] styleNames = {Labels.stylePlain,
                           Labels.styleBold,
                           Labels.styleItalic};
    /**
     * One checkbox per style label, paired by index with styleNames.
     */
    CheckboxMenuItem[] styleItems = new CheckboxMenuItem[styleNames.length];
    /**
     * Current font choice as labels; updateFont reads fontFace and fontStyle, but takes the size
     * from fontSizeIndex rather than from fontSize.
     */
    String fontFace;
    String fontSize;
    String fontStyle;
    int fontSizeIndex;
    /**
     * Set true by rejoin, otherwise changed only through setConnected; read by isConnected.
     */
    boolean connected = false;
    boolean showBanner;
    /**
     * Server entries passed in as channelNames; the constructor also hands them to bannerPanel
     * when the banner is built.
     */
    ServerEntry[] bannerSlides;
    /**
     * menuLabels and menuSuffixes are paired by index; a null suffix means the action needs no
     * selected user. scriptLabels gives one item each in the scripts menu.
     */
    String[] menuLabels;
    String[] menuSuffixes;
    String[] scriptLabels;
    /**
     * Created in the constructor only when menuLabels is not null; every use checks for null or
     * runs under the same condition.
     */
    Menu extraMenu = null;
    /**
     * menuItems is sized in the constructor and filled by addMenuItems; scriptItems is created in
     * createMenus. actionPerformed matches both by object identity with the event source.
     */
    MenuItem[] menuItems;
    MenuItem[] scriptItems;
    /**
     * Action dialog prefilled with text built around the channel name; it sends through output and
     * writes into outputView itself.
     */
    InputDialog channelPopup;
    /**
     * Dialog shown by the extras item; its output is attached in the constructor before it can be
     * shown.
     */
    InputDialog joinPopup = new InputDialog(Labels.extrasTitle,
                                            Labels.extrasText,
                                            decode(""),
                                            false);
    /**
     * The channel's own window when one is used; refreshTitle always sets its title, even while
     * the panel sits in a tab.
     */
    Frame frame = new Frame();
    ButtonBar buttonBar;
    /**
     * Title strip; placed in the layout only when irc.separateWindows is off, but refreshTitle
     * updates its text in both modes.
     */
    ImageLabel textArea = new ImageLabel();
    /**
     * Built in createMenus; scriptMenu stays null unless scriptLabels was given.
     */
    Menu fileMenu, viewMenu, toolsMenu, chatMenu, scriptMenu = null,
        fontMenu, helpMenu, timerMenu, ctcpMenu, ignoreMenu,
        fontFaceMenu, fontSizeMenu, fontStyleMenu;
    /**
     * Created at the end of createMenus but added to chatMenu only by addOpMenuItems and
     * addMemberMenuItems, which must therefore run after createMenus.
     */
    MenuItem opItem, deopItem, voiceItem, devoiceItem, kickItem, kickReasonItem,
        banItem, banReasonItem, halfOpItem, deHalfOpItem;
    /**
     * Parallel queues: reason i belongs to nickname i. An empty reason makes completeBan use the
     * nickname as the reason.
     */
    Vector pendingBanNicks = new Vector();
    Vector pendingBanReasons = new Vector();
    /**
     * Stays null when the channel is locked or each channel has its own window, since only the tab
     * layout creates it.
     */
    StatusBar topicField = null;
    /**
     * Exact lists; Vector.indexOf compares with equals, so matching is case-sensitive and
     * duplicates may be stored.
     */
    Vector hiddenWords = new Vector();
    Vector ignoredNicks = new Vector();

    /**
     * Adds op and deop, plus half-op items when irc.extendedOpMenu is set, to both the nickname
     * popup and chatMenu, then the member items. Does nothing when irc.fullMenus is off;
     * removeOpMenuItems undoes exactly these steps.
     */
    void addOpMenuItems() {
        if (! irc.fullMenus) return;
        nickList.addOpItems();
        chatMenu.add(opItem);
        opItem.addActionListener(this);
        chatMenu.add(deopItem);
        deopItem.addActionListener(this);
        if (irc.extendedOpMenu) {
            chatMenu.add(halfOpItem);
            halfOpItem.addActionListener(this);
            chatMenu.add(deHalfOpItem);
            deHalfOpItem.addActionListener(this);
        } // end of if ()
        // Operator items are always followed by the member items, so an operator gets voice, kick
        // and ban as well.
        addMemberMenuItems();
    }

    /**
     * Adds voice, kick and ban items to the nickname popup and chatMenu, registering this window
     * for each; skipped without irc.fullMenus.
     */
    void addMemberMenuItems() {
        if (! irc.fullMenus) return;
        nickList.addModeItems();
        chatMenu.add(voiceItem);
        voiceItem.addActionListener(this);
        chatMenu.add(devoiceItem);
        devoiceItem.addActionListener(this);
        chatMenu.add(kickItem);
        kickItem.addActionListener(this);
        chatMenu.add(kickReasonItem);
        kickReasonItem.addActionListener(this);
        chatMenu.add(banItem);
        banItem.addActionListener(this);
        chatMenu.add(banReasonItem);
        banReasonItem.addActionListener(this);
        // Gives chatMenu the font ctcpMenu already has, so the items just added match those styled
        // earlier by applyFont.
        MenuFonts.setMenuFont(chatMenu, ctcpMenu.getFont());
    }

    /**
     * Puts the menus on the bar in the same order createMenus used; the view and chat menus only
     * with irc.fullMenus, the extra and scripts menus only when they exist. applyFont calls this
     * after removeChatMenus.
     */
    void addMenusToBar() {
        menuBar.add(fileMenu);
        if (irc.fullMenus) {
            menuBar.add(viewMenu);
        } // end of if ()
        menuBar.add(toolsMenu);
        if (irc.fullMenus) {
            menuBar.add(chatMenu);
        } // end of if ()
        if (extraMenu != null) {
            menuBar.add(extraMenu);
        } // end of if ()
        if (scriptMenu != null) {
            menuBar.add(scriptMenu);
        } // end of if ()
        menuBar.add(fontMenu);
        menuBar.add(helpMenu);
    }

    void completeBan(String nick,
                           String host) {
        // ...finish a pending request once the host of the nickname is known.
        int index = pendingBanNicks.indexOf(nick);
        // A nickname that was never queued, or was already handled, leaves both queues untouched
        // and sends nothing.
        if (index >= 0) {
            String message = (String) pendingBanReasons.elementAt(index);
            if (message.equals("")) {
                message = nick;
            } // end of if ()
            // host must contain '@', or substring(0, -1) throws. For host "joe@box1" the username
            // is "joe" and the part after '@' is "box1".
            String username = host.substring(0, host.indexOf('@'));
            // irc.banMaskStyle picks the mask: 0 uses the part after '@', 1 the nickname, 2
            // nickname and username, 3 the username. Any other value sends no mask line, but the
            // line below is still sent and the entry removed.
            switch (irc.banMaskStyle) {
                case 0:
                   output.send(decode("") + channelName + decode("") +
                               host.substring(host.indexOf('@') + 1) + "\n");
                   break;
                case 1:
                   output.send(decode("") + channelName + decode("") +
                               nick + decode(""));
                   break;
                case 2:
                   output.send(decode("") + channelName + decode("") +
                               nick + "" +
                               username + decode(""));
                   break;
                case 3:
                   output.send(decode("") + channelName + decode("") +
                               username + decode(""));
                   break;
            } // end of switch ()
            // Sent after the mask line; carries the nickname and the reason, each after a space.
            output.send(decode("") + channelName + ' ' + nick + ' ' + message +
                        '\n');
            // Both removals use the same index so the queues stay aligned. Only the first match is
            // handled per call, so a nickname queued twice needs two replies.
            pendingBanNicks.removeElementAt(index);
            pendingBanReasons.removeElementAt(index);
        } // end of if ()
    }

    /**
     * '+' moves one size up and '-' one down; any other character does nothing. At the ends there
     * is no change: index 5 with '+' stays 5, index 2 with '-' becomes 1 and the checkbox and font
     * follow.
     */
    void changeFontSize(char step) {
        // ...determine any changes to the size to directly apply.
        switch (step) {
        case '+': 
            if (fontSizeIndex != fontSizeNames.length - 1) {
                ++ fontSizeIndex;
                // selectFontSize writes fontSizeIndex again and moves the check mark; fontSize is
                // then set so the label stays in step with the index.
                selectFontSize(fontSizeIndex);
                fontSize = fontSizeNames[fontSizeIndex];
                updateFont();
            } // end of if ()
            break;
        case '-': 
            if (fontSizeIndex != 0) {
                -- fontSizeIndex;
                selectFontSize(fontSizeIndex);
                fontSize = fontSizeNames[fontSizeIndex];
                updateFont();
            } // end of if ()
            break;
            } // end of switch ()
    }

    /**
     * Looks the nickname up bare and with prefixes; the extra prefixed forms are tried only when
     * irc.extendedPrefixes is set.
     */
    boolean containsNick(String nick) {
        // ...true if the nickname is listed, with or without a prefix.
        if (nickList.indexOfEntry(nick) == -1 &&
                        nickList.indexOfEntry("" + nick) == -1 &&
                        nickList.indexOfEntry("" + nick) == -1 &&
                        nickList.indexOfEntry("" + nick) == -1) {
            if (irc.extendedPrefixes) {
                if (nickList.indexOfEntry("" + nick) != -1 ||
                                nickList.indexOfEntry("" + nick) != -1) {
                    return true;
                } else { 
                    return false;
                }
            } else { 
                return false;
            }
        } else {
            return true;
        }
    }

    /**
     * For each group the loop records the last checked item, applies the clicked item if it
     * belongs to that group, clears all other items, and then sets the recorded item checked
     * again. For groups that do not hold the clicked item the marks therefore end as they began.
     */
    public void itemStateChanged(ItemEvent newEvent) {
        int oldFont = -1;
        int oldStyle = -1;
        int oldSize = -1;
        for (int i = 0; i != fontFaceNames.length; ++i) {
            if (fontFaceItems[i].getState()) {
                oldFont = i;
            } // end of if ()
            if (fontFaceItems[i] == newEvent.getSource()) {
                selectFontFace(i);
                fontFace = fontFaceNames[i];
                updateFont();
            }
            else {
                fontFaceItems[i].setState(false);
            } // end of else
        }
        for (int i = 0; i != styleNames.length; ++i) {
            if (styleItems[i].getState()) {
                oldStyle = i;
            } // end of if ()
            if (styleItems[i] == newEvent.getSource()) {
                selectFontStyle(i);
                fontStyle = styleNames[i];
                updateFont();
            }
            else {
                styleItems[i].setState(false);
            } // end of else
        }
        for (int i = 0; i != fontSizeNames.length; ++i) {
            if (fontSizeItems[i].getState()) {
                oldSize = i;
            } // end of if ()
            if (fontSizeItems[i] == newEvent.getSource()) {
                selectFontSize(i);
                fontSize = fontSizeNames[i];
                updateFont();
            }
            else {
                fontSizeItems[i].setState(false);
            } // end of else
        }
        if (oldFont >= 0) {
            fontFaceItems[oldFont].setState(true);
        } // end of if ()
        if (oldStyle >= 0) {
            styleItems[oldStyle].setState(true);
        } // end of if ()
        if (oldSize >= 0) {
            fontSizeItems[oldSize].setState(true);
        } // end of if ()
    }

    /**
     * Clears every face checkbox and checks one; fontId must be within 0..fontFaceNames.length-1.
     * The fontFace field is left to the caller.
     */
    void selectFontFace(int fontId) {
        for (int i = 0; i < fontFaceNames.length; ++i) {
            fontFaceItems[i].setState(false);
        } // end of for ()
        fontFaceItems[fontId].setState(true);
    }

    /**
     * Acts only with irc.fullMenus: prints the notice in the own-text color, sends a line naming
     * the channel and sets connected.
     */
    public void rejoin() {
        if (irc.fullMenus) {
            outputView.appendText(irc.messagePrefix + Labels.rejoinNotice,
                                  ColorPalette.ownText,
                                  false);
            output.send(decode("") + channelName + decode(""));
            connected = true;
        } // end of if ()
    }

    /**
     * Closing the window behaves like the close item, so a locked channel keeps its window.
     */
    public void windowClosing(WindowEvent newEvent) {
        disconnect(false);
    }

    /**
     * Tries the nickname under each listed form; replaceEntry swaps only a form that is present,
     * so the user's prefix is kept.
     */
    void renameNick(String oldNick,
                            String newNick) {
        replaceEntry("", oldNick, newNick);
        replaceEntry("", oldNick, newNick);
        replaceEntry("", oldNick, newNick);
        replaceEntry("", oldNick, newNick);
        replaceEntry("", oldNick, newNick);
        replaceEntry("", oldNick, newNick);
    }

    /**
     * A style label that matches none of the three leaves styleNumber at 0, which is Font.PLAIN.
     * For bold at index 2 the font is new Font(fontFace, Font.BOLD, AppletHost.fontSizes[2]).
     */
    void updateFont() {
        int styleNumber = 0;
        if (fontStyle.equals(Labels.stylePlain)) {
            styleNumber = Font.PLAIN;
        } // end of if ()
        else if (fontStyle.equals(Labels.styleItalic)) {
            styleNumber = Font.ITALIC;
        } // end of if ()
        else if (fontStyle.equals(Labels.styleBold)) {
            styleNumber = Font.BOLD;
        } // end of if ()
        Font newFont = new Font(fontFace, styleNumber,
                                AppletHost.fontSizes[fontSizeIndex]);
        outputView.setContentFont(newFont, irc.lineGap);
        opView.setContentFont(newFont, irc.lineGap);
        inputField.setFont(newFont);
        statusLabel.setFont(newFont);
        nickList.setViewFont(newFont);
        nickList.setPopupFont(newFont);
        textArea.setFont(newFont);
        // applyFont sets the menu fonts and rebuilds the menu bar as well.
        applyFont(newFont);
    }

    void addHiddenWord(String word) {
        hiddenWords.addElement(word);
    }

    /**
     * Handles three sources: Enter in the input line, a pick in the nickname list and menu items.
     * While active is false, input-line and list events end at the MenuItem test below.
     */
    public void actionPerformed(ActionEvent newEvent) {
        if (newEvent.getSource() instanceof TextField && active) {
            String appletInput = inputField.submit();
            buttonBar.reset();
            // The command name is the text before the first space. "hello world" gives "hello";
            // with no space, or a leading space (index 0), the whole input is used untrimmed.
            int index = appletInput.indexOf(' ');
            String commandName = (index > 0) ?
                                 appletInput.substring(0, index).trim() :
                                 appletInput;
            // A command name matching the fixed name, in any case, closes rather than being sent,
            // unless the channel is locked; other input goes through inputHandler and the result
            // is sent.
            if (commandName.toUpperCase().equals(decode("")) &&
                            ! irc.lockedChannel) {
                // getActiveCount() of 1 means this is the last open window, so reconnect is
                // cleared and a line with the server name is sent instead of closing just this
                // channel.
                if (serverState.getActiveCount() == 1) {
                    irc.reconnect = false;
                    output.send(decode("") + context.serverName + '\n');
                } else {
                    disconnect(false);
                } // end of if () else
            } else {
                output.send(inputHandler.handleCommand(appletInput, outputView,
                                                       channelName, null));
            } // end else
            return;
        } // end of if ()
        // Opens a window for the picked nickname without its mode prefix; findFreeSlot below 0
        // means no slot is free, and only the notice is printed.
        if (newEvent.getSource() == nickList && active) {
            String channelAddress = ((LinkLabel) newEvent.getSource()).getSelectedEntry();
            String simpleName = ((LinkLabel) newEvent.getSource()).stripModePrefix(channelAddress);
            if (serverLink.findFreeSlot() < 0) {
                outputView.appendText(irc.messagePrefix +
                                      Labels.tooManyChannels,
                                      ColorPalette.channelText,
                                      false);
            } else {
                serverLink.addChannel(simpleName, false);
            } // end of if () else
            return;
        } // end of if ()
        if (! (newEvent.getSource() instanceof MenuItem)) {
            return;
        }
        // Everything past this point is a menu pick, matched first by identity for custom and
        // script items, then by label.
        String menuCommand = newEvent.getActionCommand();
        // userName stays null when no nickname is selected; every branch that needs a user then
        // skips, and the event ends with no action.
        String userName = nickList.getSelectedEntry();
        if (userName != null) {
            userName = nickList.stripModePrefix(userName);
        } // end of if ()
        if (menuLabels != null) {
            // Custom items are matched by identity before any label check, so a custom label equal
            // to a built-in label still runs as a custom action.
            for (int i = 0; i != menuLabels.length; ++ i) {
                if (newEvent.getSource() == menuItems[i]) {
                    String newCommand = menuLabels[i];
                    // ...append the selected user to the command if it takes one.
                    if (menuSuffixes[i] != null) {
                        if (userName != null) {
                            // Label, user and suffix are joined with nothing between: label "hugs
                            // " with suffix "!" and user bob gives "hugs bob!".
                            newCommand += userName + menuSuffixes[i];
                        }
                        else {
                            // The action needs a user but none is selected: nothing is printed or
                            // sent.
                            return;
                        } // end of else
                    } // end of if ()
                    // Echoed locally with the own nickname in the topic color before the line goes
                    // to the channel.
                    printLine(decode("") + userInfo.getNickName() +
                               " " + newCommand,
                              ColorPalette.topicText, true);
                    output.send(decode("") + channelName +
                                decode("") +
                                newCommand + decode(""));
                    return;
                } // end of if ()
            }
        } // end of if ()
        if (menuCommand.equals(Labels.actionItem)) {
            channelPopup.show();
            return;
        }
        if (menuCommand.equals(Labels.promptItem)) {
            promptDialog.setPrompt(Labels.promptText);
            promptDialog.show();
            return;
        }
        if (menuCommand.equals(Labels.closeItem)) {
            disconnect(false);
            return;
        }
        if (menuCommand.equals(Labels.quitItem)) {
            irc.reconnect = false;
            output.send(decode("") + context.serverName + '\n');
            return;
        }
        if (menuCommand.equals(Labels.aliasesItem)) {
            aliasDialog.showDialog();
            return;
        }
        if (menuCommand.equals(Labels.wordsItem)) {
            notifyDialog.showDialog();
            return;
        }
        if (menuCommand.equals(Labels.ignoreListItem)) {
            ignoreList.showList();
            return;
        }
        if (menuCommand.equals(Labels.sessionItem)) {
            // A negative irc.numericOption sends a fixed line with no number; otherwise the number
            // is appended.
            if (irc.numericOption < 0) {
                output.send(decode(""));
                return;
            }
            output.send(decode("") + irc.numericOption + '\n');
            return;
        }
        if (menuCommand.equals(Labels.startTimerItem)) {
            timerDialog.show();
            return;
        }
        if (menuCommand.equals(Labels.stopTimerItem)) {
            output.send(decode(""));
            timerDialog.stopTiming();
            return;
        }
        if (menuCommand.equals(Labels.clearItem)) {
            outputView.clearContent();
            return;
        }
        // Shows the server window, records that in irc.frameVisible and reactivates its
        // transcript.
        if (menuCommand.equals(Labels.serverWindowItem)) {
            serverState.show();
            irc.frameVisible = true;
            serverState.transcript.setActive(true);
            return;
        }
        // A query window needs a free slot; when one is found the new window's tab is selected at
        // once.
        if (menuCommand.equals(Labels.queryItem) && userName != null) {
            if (serverLink.findFreeSlot() < 0) {
                printLine(irc.messagePrefix + Labels.tooManyChannels + decode(""),
                          ColorPalette.channelText,
                          false);
                return;
            }
            serverLink.addChannel(userName, false);
            irc.windowTabs.select(userName);
            return;
        }
        if (menuCommand.equals(Labels.lookupItem) && userName != null) {
            output.send(decode("") + userName + '\n');
            return;
        }
        if (menuCommand.equals(Labels.profileItem) && userName != null) {
            try {
                // slash is the index after the first '?', or 0 when there is none, so the whole
                // URL is compared. For "a?b" slash is 2 and "b" is compared.
                int slash = irc.profileUrl.indexOf('?') + 1;
                // Three fixed endings choose the action: open the profile page, set
                // profileQueryPending and send a request, or set profileInfoPending and send one.
                // Any other ending opens the page.
                if (irc.profileUrl.substring(slash).equals(decode(""))) {
                    context.appletContext.showDocument(new URL(irc.profileUrl +
                                                         userName +
                                                         irc.profileUrlSuffix),
                                                 decode(""));
                    return;
                }
                if (irc.profileUrl.substring(slash).equals(decode(""))) {
                    irc.profileQueryPending = true;
                    output.send(decode("") + userName + '\n');
                    return;
                }
                if (irc.profileUrl.substring(slash).equals(decode(""))) {
                    irc.profileInfoPending = true;
                    output.send(decode("") + userName + '\n');
                    return;
                }
                context.appletContext.showDocument(new URL(irc.profileUrl +
                                                     userName +
                                                     irc.profileUrlSuffix),
                                             decode(""));
                return;
            } // end of try
            catch (Exception e) {
                return;
            } // end of catch
        }
        // addName and removeName return the message that is printed.
        if (menuCommand.equals(Labels.addNameItem) && userName != null) {
            printLine(irc.messagePrefix + ignoreList.addName(userName),
                      ColorPalette.channelText,
                      false);
            return;
        }
        if (menuCommand.equals(Labels.removeNameItem) && userName != null) {
            printLine(irc.messagePrefix + ignoreList.removeName(userName),
                      ColorPalette.channelText,
                      false);
            return;
        }
        // This and the next five branches each send one line made of a fixed part, the channel
        // name, a second fixed part and the selected user; only the fixed parts differ.
        if (menuCommand.equals(Labels.op) && userName != null) {
            output.send(decode("") + channelName + decode("") +
                        userName + '\n');
            return;
        }
        if (menuCommand.equals(Labels.deop) && userName != null) {
            output.send(decode("") + channelName + decode("") +
                        userName + '\n');
            return;
        }
        if (menuCommand.equals(Labels.halfOp) && userName != null) {
            output.send(decode("") + channelName + decode("") +
                        userName + '\n');
            return;
        }
        if (menuCommand.equals(Labels.deHalfOp) && userName != null) {
            output.send(decode("") + channelName + decode("") +
                        userName + '\n');
            return;
        }
        if (menuCommand.equals(Labels.voice) && userName != null) {
            output.send(decode("") + channelName + decode("") +
                        userName + '\n');
            return;
        }
        if (menuCommand.equals(Labels.devoice) && userName != null) {
            output.send(decode("") + channelName + decode("") +
                        userName + '\n');
            return;
        }
        // Kick without asking for a reason; the line names the channel and the user.
        if (menuCommand.equals(Labels.kick) && userName != null) {
            output.send(decode("") + channelName + " " +
                        userName + decode("") + "\n");
            return;
        }
        if (menuCommand.equals(Labels.kickReason) && userName != null) {
            // The dialog is prefilled with the channel and user and given output, so it sends its
            // own line; this method does not wait for it.
            InputDialog dialog = new InputDialog(Labels.kickReason,
                                                 Labels.reasonPrompt,
                                                 decode("") +
                                                 channelName +
                                                 " " +
                                                 userName +
                                                 decode(""),
                                                 false);
            dialog.setOutput(output);
            if (context.textColor2 != null) {
                dialog.setBackground(context.textColor2);
            }
            dialog.show();
            return;
        }
        // The line sent asks about the user so the host can arrive later and be passed to
        // completeBan; the reason is queued empty.
        if (menuCommand.equals(Labels.ban) && userName != null) {
            output.send(decode("") + userName + '\n');
            // ...remember the nickname until the server reports its host.
            pendingBanNicks.addElement(userName);
            pendingBanReasons.addElement("");
            return;
        }
        if (menuCommand.equals(Labels.banReason) && userName != null) {
            // Uses the kick-reason title; isCancelled and getText are read right after show
            // returns, and an empty reason falls back to the nickname in completeBan.
            InputDialog dialog = new InputDialog(Labels.kickReason,
                                                 Labels.reasonPrompt,
                                                 decode("") +
                                                 userName,
                                                 false);
            dialog.setOutput(output);
            if (context.textColor2 != null) {
                dialog.setBackground(context.textColor2);
            }
            dialog.show();
            if (! dialog.isCancelled()) {
                output.send(decode("") + userName + '\n');
                pendingBanNicks.addElement(userName);
                pendingBanReasons.addElement(dialog.getText());
            } // end of if ()
            return;
        }
        // Script items are matched by identity; with irc.extrasEnabled off a notice is printed
        // instead of sending the label.
        if (scriptLabels != null) {
            for (int i = 0; i != scriptLabels.length; ++ i) {
                if (newEvent.getSource() == scriptItems[i]) {
                    if (! irc.extrasEnabled) {
                        printLine(irc.messagePrefix + Labels.extrasDisabled,
                                  ColorPalette.channelText,
                                  false);
                        return;
                    }
                    output.send(decode("") + scriptLabels[i] + '\n');
                    return;
                } // end of if ()
            }
        } // end of if ()
        if (menuCommand.equals(Labels.extrasItem)) {
            joinPopup.show();
            return;
        }
        if (menuCommand.equals(Labels.helpPageItem)) {
            context.appletContext.showDocument(context.documentUrl, decode(""));
            return;
        }
        if (menuCommand.equals(Labels.infoItem)) {
            aboutFrame.show();
            return;
        }
        // Ping adds the time in whole seconds: 1700000000123 ms gives 1700000000.
        if (userName != null && menuCommand.equals(Labels.ctcpPing)) {
            output.send(decode("") + userName + decode("") +
                        menuCommand.toUpperCase() + " " +
                        new Date().getTime() / 1000L +
                        decode(""));
            return;
        }
        // The other client queries send the menu label upper-cased. A pick that matched nothing
        // above is ignored.
        if (userName != null &&
                        (menuCommand.equals(Labels.ctcpVersion) ||
                        menuCommand.equals(Labels.ctcpTime) ||
                        menuCommand.equals(Labels.ctcpFinger) ||
                        menuCommand.equals(Labels.ctcpUserInfo) ||
                        menuCommand.equals(Labels.ctcpClientInfo))) {
            output.send(decode("") + userName + decode("") +
                        menuCommand.toUpperCase() + decode(""));
        }
    }

    /**
     * Of the WindowListener methods only windowClosing acts; this and the other empty ones exist
     * to complete the interface.
     */
    public void windowOpened(WindowEvent newEvent) {
    }

    public void windowDeiconified(WindowEvent newEvent) {
    }

    public void windowActivated(WindowEvent newEvent) {
    }

    /**
     * Passes the index through to buttonBar; selectForegroundIndex does the same for the other
     * choice.
     */
    public void selectBackgroundIndex(int index) {
        buttonBar.selectBackgroundIndex(index);
    }

    /**
     * Resets the frame cursor and returns false, which in the AWT 1.0 event model leaves the event
     * unhandled for further processing.
     */
    public boolean handleFocus(Event newEvent,
                               int x,
                               int y) {
        frame.setCursor(Frame.DEFAULT_CURSOR);
        return false;
    }

    /**
     * Three shapes: channel only; channel and modes; or channel, topic and modes when a topic
     * exists and irc.showTopicInTitle is set. Both the frame title and the title strip get the
     * text.
     */
    void refreshTitle() {
        String title;
        if (currentTopic.equals("") ||
                        ! irc.showTopicInTitle) {
            if (currentModes.equals("")) {
                title = channelName;
            } else {
                title = channelName + decode("") + currentModes;
            }
        } else {
            title = channelName + decode("") + currentTopic + decode("") +
                currentModes;
        } // end of if () else
        frame.setTitle(title);
        textArea.setText(title);
    }

    /**
     * Puts extraMenu on the bar with the action item first, then one item per custom label; a
     * label with a suffix shows both, joined by a fixed string.
     */
    void addMenuItems() {
        if (menuLabels != null) {
            menuBar.add(extraMenu);
            MenuItem item = new MenuItem(Labels.actionItem);
            extraMenu.add(item);
            item.addActionListener(this);
            extraMenu.add(new MenuItem(""));
            for (int i = 0; i != menuLabels.length; ++ i) {
                String newLabel = menuLabels[i];
                if (menuSuffixes[i] != null) {
                    newLabel += decode("") + menuSuffixes[i];
                } // end of if ()
                // Index i of menuItems must match menuLabels[i], since actionPerformed finds the
                // label through this index.
                menuItems[i] = new MenuItem(newLabel);
                extraMenu.add(menuItems[i]);
                menuItems[i].addActionListener(this);
            }
        } // end of if ()
    }

    boolean isChannelOp() {
        return isChannelOp(userInfo.getNickName());
    }

    /**
     * True when the nickname is listed under either of the two prefixed forms checked here; the
     * bare form does not count.
     */
    boolean isChannelOp(String userName) {
        if (nickList.indexOfEntry("" + userName) >= 0 ||
                        nickList.indexOfEntry(decode("") + userName) >= 0) {
            return true;
        } // end of if ()
        else {
            return false;
        } // end of else
    }

    /**
     * Checks the user's own nickname against ignoredNicks.
     */
    boolean isIgnored() {
        return isIgnoredNick(userInfo.getNickName());
    }

    /**
     * Removes a nickname from the list of ignored nicknames.
     *
     * @param nick
     */
    void removeIgnoredNick(String nick) {
        // Vector.removeElement removes only the first match, so a nickname added twice stays
        // ignored after one removal.
        ignoredNicks.removeElement(nick);
    }

    boolean isIgnoredNick(String newName) {
        if (ignoredNicks.indexOf(newName) >= 0) {
            return true;
        } // end of if ()
        return false;
    }

    void setConstraints(GridBagConstraints constraints,
                        int x,
                        int y,
                        int width,
                        int height,
                        double weightx,
                        double weighty,
                        int anchor,
                        int mask,
                        Insets insets,
                        int padx,
                        int pady) {
        // Writes every field of the shared constraints object; GridBagLayout.setConstraints copies
        // the values, so one object can be reused for each component.
        constraints.fill = mask;
        constraints.gridx = x;
        constraints.gridy = y;
        constraints.gridwidth = width;
        constraints.gridheight = height;
        constraints.weightx = weightx;
        constraints.weighty = weighty;
        constraints.anchor = anchor;
        constraints.insets = insets;
        constraints.ipadx = padx;
        constraints.ipady = pady;
    }

    /**
     * @return true while the window is open, false once it has
     * been closed.
     */
    boolean isOpen() {
        return active;
    }

    void selectFontStyle(int styleId) {
        for (int i = 0; i < styleNames.length; ++i) {
            styleItems[i] .setState(false);
        } // end of for ()
        // styleId must be within 0..2; fontStyle is left to the caller.
        styleItems[styleId].setState(true);
    }

    /**
     * With 12 entries the label reads " 12" followed by Labels.usersSuffix.
     */
    void updateNickCount() {
        statusLabel.setText(' ' +
                            Integer.toString(nickList.getEntryCount()) +
                            Labels.usersSuffix);
    }

    /**
     * Takes every menu off the bar, including ones that may not have been added, so addMenusToBar
     * can put them back in order.
     */
    void removeChatMenus() {
        menuBar.remove(fileMenu);
        menuBar.remove(viewMenu);
        menuBar.remove(toolsMenu);
        menuBar.remove(chatMenu);
        if (extraMenu != null) {
            menuBar.remove(extraMenu);
        } // end of if ()
        if (scriptMenu != null) {
            menuBar.remove(scriptMenu);
        } // end of if ()
        menuBar.remove(fontMenu);
        menuBar.remove(helpMenu);
    }

    void addIgnoredNick(String newName) {
        // No duplicate check; the same nickname can be stored twice.
        ignoredNicks.addElement(newName);
    }

    boolean isConnected() {
        return connected;
    }

    /**
     * Prints one line to the window, and to the log file while
     * logging is on.
     *
     * @param outputLine Text that should be displayed on the new
     * line.
     * @param displayColor The color that the text should be
     * rendered in.
     */
    synchronized void printLine(String outputLine,
                                Color displayColor,
                                boolean append) {
        // The tab gets the read color when the input line has focus or windows are separate;
        // otherwise it gets the unread color unless it is the selected tab, whose color is left as
        // it is.
        if (inputField.isFocused() || irc.separateWindows) {
            irc.windowTabs.setTabColor(channelName, ColorPalette.readTabColor);
        } // end of if ()
        else
        {
            if (! irc.windowTabs.getSelectedName().equals(channelName)) {
                irc.windowTabs.setTabColor(channelName, ColorPalette.unreadTabColor);
            } // end of if ()
        }
        boolean isOp = false;
        // Only the cleaned text is tested for '<', and an empty cleaned line would make charAt(0)
        // throw. For "<bob> hi" the name between the first '<' and first '>' is "bob".
        if (ChatText.cleanText(outputLine).charAt(0) == '<') {
            int index = outputLine.indexOf('>');
            if (index > 0) {
                isOp = isChannelOp(outputLine.substring(outputLine.indexOf('<') + 1,
                                                        index));
            } // end of if ()
        } // end of if ()
        // The timestamp is added after the operator test, so it cannot hide the leading '<'.
        if (irc.showTimestamps) {
            outputLine = "" +
                irc.timestampFormat.format(new GregorianCalendar().getTime()) +
                decode("") +
                outputLine;
        } // end of if ()
        // Operator lines take the operator color when one is set and are copied to opView when it
        // is shown; they still go to outputView as well.
        if (isOp) {
            if (ColorPalette.operatorText != null) {
                displayColor = ColorPalette.operatorText;
            } // end of if ()
            if (irc.separateOpView) {
                opView.appendText(outputLine, displayColor, append);
            } // end of if ()
        } // end of if ()
        outputView.appendText(outputLine, displayColor, append);
        // Each line is logged cleaned, timestamp included, and flushed at once; a write error
        // prints Labels.logError but logging stays on.
        if (logging) {
            try {
                logWriter.write(ChatText.cleanText(outputLine) + decode(""));
                logWriter.flush();
            } // end of try
            catch (IOException ioe) {
                outputView.appendText(Labels.logError, ColorPalette.channelText,
                                      append);
            } // end of catch
        } // end of if ()
    }

    void disconnect(boolean suppressNotice) {
        // A locked channel ignores close requests unless suppressNotice is true.
        if (irc.lockedChannel && ! suppressNotice) {
            return;
        } // end of if ()
        // Logging stops first; with no open writer setLogging returns without a notice.
        setLogging(false);
        if (showBanner && irc.separateWindows) {
            bannerPanel.stopThread();
        } // end of if ()
        frame.dispose();
        irc.windowTabs.remove(channelName);
        // For the last open window reconnect is cleared, and a line with the server name is sent
        // only while ChatFrame.connecting is set.
        if (serverState.getActiveCount() == 1) {
            irc.reconnect = false;
            if (! ChatFrame.connecting) {
                active = false;
                return;
            } // end of if ()
            output.send(decode("") + context.serverName + '\n');
            active = false;
            return;
        } // end of if ()
        // Any other window sends a line naming the channel. active ends false on every path past
        // the lock test.
        output.send(decode("") + channelName + '\n');
        active = false;
    }

    void setConnected(boolean connectedState) {
        connected = connectedState;
    }

    void setModes(String modeString) {
        // Formatting is stripped with ChatText.cleanText before the modes reach the title, unlike
        // setTopic, which stores the topic as given.
        currentModes = ChatText.cleanText(modeString);
        refreshTitle();
    }

    /**
     * Starts or stops writing the window content to a log file,
     * printing a status message to the window.
     *
     * @param flag If true logging is turned on; if false it is
     * turned off.
     */
    void setLogging(boolean flag) {
        try {
            if (flag) {
                try {
                    // Extra permissions are asked for only when a system property starts with a
                    // fixed prefix; any failure is ignored so the file can still be tried.
                    if (System.getProperty (decode("")).
                        startsWith (decode(""))) {
                        PrivilegeManager.enablePrivilege (decode(""));
                    } // end of if ()
                } // end of try
                catch (Exception e) {
                } // end of catch
                try {
                    if (System.getProperty (decode("")).
                        startsWith (decode(""))) {
                        PolicyEngine.
                        assertPermission (PermissionID.SYSTEM);
                    } // end of if ()
                } // end of try
                catch (Exception e) {
                } // end of catch
                // The path is irc.logDirectory, the channel name and a fixed ending; the true flag
                // opens it for appending, so earlier logs are kept.
                logWriter = new FileWriter(irc.logDirectory + "" + channelName +
                                          decode(""), true);
                // Set only after the file opens, so a failed open leaves logging false and the
                // catch below prints the error.
                logging = flag;
                outputView.appendText(irc.messagePrefix +
                                      Labels.logStarted,
                                      ColorPalette.channelText, false);
                logWriter.write(Labels.logHeader +
                                new Date().toString() + decode(""));
            } // end of if ()
            else {
                // Cleared first so printLine stops writing before the writer closes; with no
                // writer the call ends silently.
                logging = flag;
                if (logWriter == null) {
                    return;
                } // end of if ()
                logWriter.write(Labels.logFooter +
                                new Date().toString() + decode(""));
                logWriter.close();
                // Nulled after closing so a second stop returns early instead of writing to a
                // closed writer.
                logWriter = null;
                outputView.appendText(irc.messagePrefix +
                                      Labels.logStopped,
                                      ColorPalette.channelText, false);
            } // end of else
        } // end of try
        catch (IOException ioe) {
            // One message for any I/O failure in either branch.
            outputView.appendText(irc.messagePrefix +
                                  Labels.logError, ColorPalette.channelText,
                                  false);
        } // end of catch
    }

    boolean isLogging() {
        return logging;
    }

    void removeHiddenWord(String word) {
        hiddenWords.removeElement(word);
    }

    boolean isHiddenWord(String word) {
        // Exact, case-sensitive match through equals.
        if (hiddenWords.indexOf(word) >= 0) {
            return true;
        } // end of if ()
        return false;
    }

    /**
     * Creates the views of the channel, applies the configured
     * colors, builds the menus and shows the window.
     */
    ChannelWindow(String keyValue, ChatFrame server, ServerConnection output,
                  ClientIdentity clientIdentity, ChannelList queryList,
                  WordList vocabulary, ChannelManager systemProperties,
                  AliasTable talkDialog,
                  TimerFrame infoDialog, InputDialog cannedDialog,
                  NameList commandString, boolean showBanner,
                  ServerEntry[] channelNames, String[] menuLabels,
                  String[] menuSuffixes, String[] scriptLabels) {
        // Shared objects are stored first, since the dialogs and handlers built below are given
        // them.
        super();
        this.userInfo = clientIdentity;
        this.serverLink = queryList;
        notifyList = vocabulary;
        context = systemProperties;
        serverState = server;
        aliasTable = talkDialog;
        timerDialog = infoDialog;
        promptDialog = cannedDialog;
        ignoreList = commandString;
        this.menuLabels = menuLabels;
        this.menuSuffixes = menuSuffixes;
        this.scriptLabels = scriptLabels;
        // The toolbar gets the input field and output so its controls can work on them.
        buttonBar = new ButtonBar(inputField, scriptLabels, output);
        // Sized here; addMenuItems, called from createMenus, fills it.
        if (menuLabels != null) {
            menuItems = new MenuItem[menuLabels.length];
        }
        aliasDialog = new EntryEditorDialog(new Frame(), true,
                                            talkDialog);
        notifyDialog = new EntryEditDialog(new Frame(), true, vocabulary);
        this.inputHandler = new CommandHandler(clientIdentity, queryList,
                                               vocabulary, systemProperties,
                                               talkDialog, infoDialog,
                                               commandString,
                                               systemProperties.serverName);
        // One GridBagLayout serves this panel in the banner case, workArea1 and gp; it stores
        // constraints per component, so each component's constraints are set before it is added.
        GridBagLayout managerBag = new GridBagLayout();
        GridBagConstraints constraints = new GridBagConstraints();
        channelName = keyValue;
        this.output = output;
        this.showBanner = showBanner;
        bannerSlides = channelNames;
        frame.setTitle(keyValue);
        joinPopup.setOutput(this.output);
        setLayout(managerBag);
        nickList = new LinkLabel(10, false, this, clientIdentity,
                                 commandString, vocabulary);
        // Both views keep historyLimit lines and share queryList and nickList.
        outputView = new ChatWindow(historyLimit, systemProperties.appletContext,
                                    irc.backgroundImage, null,
                                    queryList, nickList);
        opView = new ChatWindow(historyLimit, systemProperties.appletContext,
                                  irc.backgroundImage, null,
                                  queryList, nickList);
        channelPopup = new InputDialog(Labels.actionTitle, Labels.actionPrompt,
                                        decode("") + keyValue +
                                        decode(""), true);
        channelPopup.setOutput(output);
        channelPopup.setChatContext(outputView, clientIdentity);
        if (menuLabels != null) {
            extraMenu = new Menu(Labels.actionsMenu);
        } // end of if ()
        Panel workArea1 = new Panel();
        // Without a banner this panel is a 1x1 grid holding only workArea1. With one, the banner
        // row has weighty 1 and the work row 50, so of 510 spare pixels the banner gets 10 and the
        // work area 500.
        setLayout(new GridLayout(1, 1));
        if (showBanner && irc.separateWindows) {
            bannerPanel = new ServerTree(channelNames, systemProperties.textColor1,
                                      frame);
            setLayout(managerBag);
            constraints.fill = GridBagConstraints.BOTH;
            constraints.gridx = 0;
            constraints.gridy = 0;
            constraints.weightx = 1;
            constraints.weighty = 1;
            managerBag.setConstraints(bannerPanel, constraints);
            add(bannerPanel);
            constraints.gridx = 0;
            constraints.gridy = 1;
            constraints.weightx = 1;
            constraints.weighty = 50;
            managerBag.setConstraints(workArea1, constraints);
            add(workArea1);
        } // end of if ()
        else {
            // GridLayout does not use the name given with the component.
            add(decode(""), workArea1);
        } // end else
        workArea1.setLayout(managerBag);
        Container container = new Panel();
        int yOfCurrentComponent = 0;
        // The title strip exists only in the tab layout. Weights 99 and 1 give the title almost
        // all spare width: of 100 pixels, 99 go to the title.
        if (! irc.separateWindows) {
// ...turn on the title area.
            if (irc.titleImage != null) {
                textArea.setImage(irc.titleImage);
            } // end of if ()
            GridBagLayout gpa = new GridBagLayout();
            GridBagConstraints gpc = new GridBagConstraints();
            container.setLayout(gpa);
            gpc.fill = GridBagConstraints.BOTH;
            gpc.gridx = 0;
            gpc.gridy = 0;
            gpc.weightx = 99;
            gpa.setConstraints(textArea, gpc);
            container.add(textArea);
            if (irc.titleClickable) {
                textArea.
                addMouseListener(new LinkCursorListener(textArea, output,
                                                        keyValue));
            }
            if (! irc.lockedChannel) {
                topicField = new StatusBar(keyValue, null, systemProperties);
                gpc.gridx = 1;
                gpc.weightx = 1;
                gpa.setConstraints(topicField, gpc);
                container.add(topicField);
            } // end of if ()
            // The strip spans both columns in row 0, so the rows below start at 1.
            setConstraints(constraints, 0, 0, 2, 1, 1.0, 1.0, GridBagConstraints.CENTER,
                           GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0);
            managerBag.setConstraints(container, constraints);
            workArea1.add(container);
            yOfCurrentComponent = 1;
        } // end of if ()
// ...1 if the operator view was added above the output view.
        int count = 0;
        // The operator view sits above the output view in column 0; weighty 20 against 98 gives it
        // about a sixth of the spare height.
        if (irc.separateOpView) {
            setConstraints(constraints, 0, yOfCurrentComponent, 1, 1,
                           50.0, 20.0, GridBagConstraints.CENTER,
                           GridBagConstraints.BOTH, new Insets(0, 0, 0, 0),
                           0, 0);
            managerBag.setConstraints(opView, constraints);
            workArea1.add(opView);
            count = 1;
        } // end of if ()
        if (systemProperties.textColor2 != null) {
            outputView.setContentBackground(systemProperties.textColor2);
            workArea1.setBackground(systemProperties.textColor2);
            channelPopup.setBackground(systemProperties.textColor2);
            promptDialog.setBackground(systemProperties.textColor2);
        } // end of if ()
        if (systemProperties.textColor3 != null) {
            textArea.setBackground(systemProperties.textColor3);
        } // end of if ()
        if (systemProperties.textColor4 != null) {
            textArea.setForeground(systemProperties.textColor4);
        } // end of if ()
        if (topicField != null) {
            if (systemProperties.textColor5 != null) {
                topicField.setBackground(systemProperties.textColor5);
            } // end of if ()
            if (systemProperties.textColor6 != null) {
                topicField.setForeground(systemProperties.textColor6);
            } // end of if ()
        } // end of if ()
        if (systemProperties.textColor7 != null) {
            outputView.setScrollBarBackground(systemProperties.textColor7);
        } // end of if ()
        if (systemProperties.textColor8 != null) {
            outputView.setScrollBarColor(systemProperties.textColor8);
        } // end of if ()
        // Rows in column 0 are output, input and toolbar, after the title and the operator view.
        // With tabs and no operator view: title at 0, output and nickname column at 1, input and
        // count at 2, toolbar at 3.
        setConstraints(constraints, 0, yOfCurrentComponent + count, 1, 1,
                       50.0, 98.0, GridBagConstraints.CENTER,
                       GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0);
        managerBag.setConstraints(outputView, constraints);
        workArea1.add(outputView);
        Container gp = new Panel();
        gp.setLayout(managerBag);
        if (systemProperties.textColor11 != null) {
            nickList.setBackground(systemProperties.textColor11);
        } // end of if ()
        if (systemProperties.textColor12 != null) {
            nickList.setForeground(systemProperties.textColor12);
        } // end of if ()
        // The list fills gp; gp then spans two rows in column 1 when the operator view is shown,
        // so it runs beside both views.
        setConstraints(constraints, 0, 0, 1, 10, 10.0, 98.0,
                       GridBagConstraints.CENTER,
                       GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0);
        managerBag.setConstraints(nickList, constraints);
        gp.add(nickList);
        // count of 1 makes gp two rows high; otherwise one.
        setConstraints(constraints, 1, yOfCurrentComponent, 1, (count == 1) ?
                       2 : 1,
                       5.0, 98.0, GridBagConstraints.CENTER,
                       GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0);
        managerBag.setConstraints(gp, constraints);
        workArea1.add(gp);
        // With irc.floatingNickList the nickname popup is attached to the work area instead.
        if (irc.floatingNickList) {
            nickList.attachPopupTo(workArea1);
        } // end of if ()
        if (systemProperties.textColor9 != null) {
            inputField.setBackground(systemProperties.textColor9);
        } // end of if ()
        if (systemProperties.textColor10 != null) {
            inputField.setForeground(systemProperties.textColor10);
        } // end of if ()
        setConstraints(constraints, 0, yOfCurrentComponent + count + 1,
                       1, 1, 10.00, 2.0, GridBagConstraints.CENTER,
                       GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0);
        managerBag.setConstraints(inputField, constraints);
        workArea1.add(inputField);
        // Enter in the field fires an ActionEvent handled by actionPerformed; the field also
        // listens to its own keys.
        inputField.addActionListener(this);
        inputField.addKeyListener(inputField);
        if (irc.inputDisabled) {
            inputField.setEnabled(false);
        } // end of if ()
        // Linked both ways: the list writes into the field, and the field uses the list for
        // completion.
        nickList.setInputField(inputField);
        inputField.setCompleter(nickList);
        if (irc.showToolbar) {
            if (systemProperties.textColor15 != null) {
                buttonBar.setBackground(systemProperties.textColor15);
            } // end of if ()
            if (systemProperties.textColor18 != null) {
                buttonBar.foregroundChoice.
                setBackground(systemProperties.textColor18);
                buttonBar.backgroundChoice.
                setBackground(systemProperties.textColor18);
                buttonBar.channelChoice.
                setBackground(systemProperties.textColor18);
            } // end of if ()
            if (systemProperties.textColor19 != null) {
                buttonBar.foregroundChoice.
                setForeground(systemProperties.textColor19);
                buttonBar.backgroundChoice.
                setForeground(systemProperties.textColor19);
                buttonBar.channelChoice.
                setForeground(systemProperties.textColor19);
            } // end of if ()
            if (systemProperties.textColor16 != null) {
                buttonBar.boldBox.
                setBackground(systemProperties.textColor16);
                buttonBar.underlineBox.
                setBackground(systemProperties.textColor16);
            } // end of if ()
            if (systemProperties.textColor17 != null) {
                buttonBar.boldBox.
                setForeground(systemProperties.textColor17);
                buttonBar.underlineBox.
                setForeground(systemProperties.textColor17);
            } // end of if ()
            // The toolbar selects this channel, and the channel is also registered with the
            // settings and the channel list.
            buttonBar.addAndSelect(keyValue);
            systemProperties.addExtraItem(keyValue);
            queryList.addExtraItem(keyValue);
            setConstraints(constraints, 0, yOfCurrentComponent + count + 2,
                           2, 1, 50, 2.0, GridBagConstraints.CENTER,
                           GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0);
            managerBag.setConstraints(buttonBar, constraints);
            workArea1.add(buttonBar);
        } // end of if ()
        if (systemProperties.textColor13 != null) {
            statusLabel.setBackground(systemProperties.textColor13);
        } // end of if ()
        if (systemProperties.textColor14 != null) {
            statusLabel.setForeground(systemProperties.textColor14);
        } // end of if ()
        // The user count goes under the nickname column, one row lower when gp spans two rows.
        setConstraints(constraints, 1,
                       yOfCurrentComponent + ((count == 1) ? 2 : 1), 1, 1,
                       5, 2.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                       new Insets(0, 0, 0, 0), 0, 0);
        managerBag.setConstraints(statusLabel, constraints);
        workArea1.add(statusLabel);
        // Runs after outputView exists, because createMenus reads its font names and updateFont
        // touches every view.
        createMenus();
        inputField.requestFocus();
        nickList.size();
        outputView.size();
        // Set only after setup, so actionPerformed ignores input until the window is complete.
        active = true;
        // With separate windows the panel gets its own frame; otherwise it is added as a tab, and
        // a tab that cannot be found afterwards falls back to a frame.
        if (irc.separateWindows) {
            showFrame();
            return;
        } // end of if ()
        irc.windowTabs.
        add(channelName, workArea1, inputField);
        workArea1.validate();
        if (irc.windowTabs.indexOf(channelName) < 0) {
            showFrame();
        }
        else {
            irc.windowTabs.select(channelName);
        } // end of if () else
    }

    public void windowDeactivated(WindowEvent newEvent) {
    }

    void setTopic(String newTopic) {
        currentTopic = newTopic;
        refreshTitle();
    }

    /**
     * Applies the font to all menus and puts the menus back on
     * the menu bar.
     *
     * @param newFont The font for the menus.
     */
    void applyFont(Font newFont) {
        MenuFonts.setMenuFont(fileMenu, newFont);
        MenuFonts.setMenuFont(viewMenu, newFont);
        MenuFonts.setMenuFont(toolsMenu, newFont);
        MenuFonts.setMenuFont(chatMenu, newFont);
        MenuFonts.setMenuFont(fontMenu, newFont);
        MenuFonts.setMenuFont(helpMenu, newFont);
        if (scriptMenu != null) {
            MenuFonts.setMenuFont(scriptMenu, newFont);
        } // end of if ()
        MenuFonts.setMenuFont(ctcpMenu, newFont);
        MenuFonts.setMenuFont(ignoreMenu, newFont);
        MenuFonts.setMenuFont(timerMenu, newFont);
        MenuFonts.setMenuFont(fontFaceMenu, newFont);
        MenuFonts.setMenuFont(fontSizeMenu, newFont);
        MenuFonts.setMenuFont(fontStyleMenu, newFont);
        // Rebuilds the bar by removing and re-adding every menu in addMenusToBar's order.
        removeChatMenus();
        addMenusToBar();
    }

    public void selectForegroundIndex(int index) {
        buttonBar.selectForegroundIndex(index);
    }

    /**
     * Mirrors addOpMenuItems, detaching this listener before removing each item; also drops the
     * member items.
     */
    void removeOpMenuItems() {
        if (! irc.fullMenus) return;
        nickList.removeOpItems();
        opItem.removeActionListener(this);
        chatMenu.remove(opItem);
        deopItem.removeActionListener(this);
        chatMenu.remove(deopItem);
        if (irc.extendedOpMenu) {
            halfOpItem.removeActionListener(this);
            chatMenu.remove(halfOpItem);
            deHalfOpItem.removeActionListener(this);
            chatMenu.remove(deHalfOpItem);
        } // end of if ()
        removeMemberMenuItems();
    }

    /**
     * Mirrors addMemberMenuItems; skipped without irc.fullMenus.
     */
    void removeMemberMenuItems() {
        if (! irc.fullMenus) return;
        nickList.removeModeItems();
        voiceItem.removeActionListener(this);
        chatMenu.remove(voiceItem);
        devoiceItem.removeActionListener(this);
        chatMenu.remove(devoiceItem);
        kickItem.removeActionListener(this);
        chatMenu.remove(kickItem);
        kickReasonItem.removeActionListener(this);
        chatMenu.remove(kickReasonItem);
        banItem.removeActionListener(this);
        chatMenu.remove(banItem);
        banReasonItem.removeActionListener(this);
        chatMenu.remove(banReasonItem);
    }

    /**
     * Method called to create the menus used in the channel's
     * application window.
     */
    void createMenus() {
        fileMenu = new Menu(Labels.fileMenu);
        viewMenu = new Menu(Labels.viewMenu);
        timerMenu = new Menu(Labels.timerMenu);
        toolsMenu = new Menu(Labels.toolsMenu);
        chatMenu = new Menu(Labels.userMenu);
        fontMenu = new Menu(Labels.fontMenu);
        helpMenu = new Menu(Labels.helpMenu);
        ctcpMenu = new Menu(Labels.ctcpMenu);
// ...Create menu bar.
        menuBar.add(fileMenu);
        if (irc.fullMenus) {
            menuBar.add(viewMenu);
        } // end of if ()
        menuBar.add(toolsMenu);
        if (irc.fullMenus) {
            menuBar.add(chatMenu);
        } // end of if ()
        // A locked channel gets no close item, matching disconnect, which ignores close requests
        // for it.
        if (! irc.lockedChannel) {
            MenuItem item = new MenuItem(Labels.closeItem);
            fileMenu.add(item);
            item.addActionListener(this);
            fileMenu.add(new MenuItem(""));
        } // end of if ()
        MenuItem item = new MenuItem(Labels.quitItem);
        fileMenu.add(item);
        item.addActionListener(this);
        if (irc.promptEnabled) {
            item = new MenuItem(Labels.promptItem);
            viewMenu.add(item);
            item.addActionListener(this);
        }
        item = new MenuItem(Labels.aliasesItem);
        viewMenu.add(item);
        item.addActionListener(this);
        item = new MenuItem(Labels.wordsItem);
        viewMenu.add(item);
        item.addActionListener(this);
        item = new MenuItem(Labels.ignoreListItem);
        viewMenu.add(item);
        item.addActionListener(this);
        // The session item appears only when both options are on.
        if (irc.numericEnabled && irc.extrasEnabled) {
            item = new MenuItem(Labels.sessionItem);
            viewMenu.add(item);
            item.addActionListener(this);
        } // end of if ()
        viewMenu.add(new MenuItem(""));
        viewMenu.add(timerMenu);
        item = new MenuItem(Labels.startTimerItem);
        timerMenu.add(item);
        item.addActionListener(this);
        item = new MenuItem(Labels.stopTimerItem);
        timerMenu.add(item);
        item.addActionListener(this);
        item = new MenuItem(Labels.clearItem);
        toolsMenu.add(item);
        item.addActionListener(this);
        item = new MenuItem (Labels.serverWindowItem);
        toolsMenu.add (item);
        item.addActionListener(this);
        ignoreMenu = new Menu(Labels.namesMenu);
        item = new MenuItem(Labels.lookupItem);
        chatMenu.add(item);
        item.addActionListener(this);
        // The profile branch of actionPerformed dereferences irc.profileUrl, so its item is added
        // only when a URL is set.
        if (irc.profileUrl != null) {
            item = new MenuItem(Labels.profileItem);
            chatMenu.add(item);
            item.addActionListener(this);
        } // end of if ()
        item = new MenuItem(Labels.queryItem);
        chatMenu.add(item);
        item.addActionListener(this);
        chatMenu.add(ignoreMenu);
        item = new MenuItem(Labels.addNameItem);
        ignoreMenu.add(item);
        item.addActionListener(this);
        item = new MenuItem(Labels.removeNameItem);
        ignoreMenu.add(item);
        item.addActionListener(this);
        if (irc.fullMenus) {
            chatMenu.add(ctcpMenu);
            item = new MenuItem(Labels.ctcpPing);
            ctcpMenu.add(item);
            item.addActionListener(this);
            item = new MenuItem(Labels.ctcpVersion);
            ctcpMenu.add(item);
            item.addActionListener(this);
            item = new MenuItem(Labels.ctcpTime);
            ctcpMenu.add(item);
            item.addActionListener(this);
            item = new MenuItem(Labels.ctcpFinger);
            ctcpMenu.add(item);
            item.addActionListener(this);
            item = new MenuItem(Labels.ctcpUserInfo);
            ctcpMenu.add(item);
            item.addActionListener(this);
            item = new MenuItem(Labels.ctcpClientInfo);
            ctcpMenu.add(item);
            item.addActionListener(this);
        } // end of if ()
        // Adds the custom menu after the chat menu so the bar order matches addMenusToBar.
        addMenuItems();
        if (scriptLabels != null) {
            scriptMenu = new Menu(Labels.extrasMenu);
            menuBar.add(scriptMenu);
            item = new MenuItem(Labels.extrasItem);
            scriptMenu.add(item);
            item.addActionListener(this);
            scriptMenu.add(new MenuItem(""));
            scriptItems = new MenuItem[scriptLabels.length];
            for (int i = 0; i != scriptLabels.length; ++ i) {
                scriptItems[i] = new MenuItem(scriptLabels[i]);
                scriptMenu.add(scriptItems[i]);
                scriptItems[i].addActionListener(this);
            }
        } // end of if ()
        menuBar.add(fontMenu);
        menuBar.add(helpMenu);
        menuBar.setHelpMenu(helpMenu);
        fontFaceMenu = new Menu(Labels.fontFaceMenu);
        fontSizeMenu = new Menu(Labels.fontSizeMenu);
        fontStyleMenu = new Menu(Labels.fontStyleMenu);
        fontMenu.add(fontFaceMenu);
        fontMenu.add(fontSizeMenu);
        fontMenu.add(fontStyleMenu);
        // Face labels come from outputView, so the views must exist before this runs.
        fontFaceNames = outputView.getFontNames();
        fontFaceItems = new CheckboxMenuItem[fontFaceNames.length];
        for (int i = 0; i != fontFaceNames.length; ++ i) {
            fontFaceItems[i] = new CheckboxMenuItem(fontFaceNames[i]);
            fontFaceMenu.add(fontFaceItems[i]);
            fontFaceItems[i] .addItemListener(this);
        }
        for (int i = 0; i != fontSizeNames.length; ++ i) {
            fontSizeItems[i] = new CheckboxMenuItem(fontSizeNames[i]);
            fontSizeMenu.add(fontSizeItems[i]);
            fontSizeItems[i] .addItemListener(this);
        }
        for (int i = 0; i != styleNames.length; ++ i) {
            styleItems[i] = new CheckboxMenuItem(styleNames[i]);
            fontStyleMenu .add(styleItems[i]);
            styleItems[i].addItemListener(this);
        }
        // The default indexes must be in range: irc.defaultFontFamily below the face count,
        // irc.defaultFontSize below 6 and irc.defaultFontStyle below 3, or an array access throws.
        fontFace = fontFaceNames[irc.defaultFontFamily];
        fontSize = fontSizeNames[irc.defaultFontSize];
        fontStyle = styleNames[irc.defaultFontStyle];
        selectFontFace(irc.defaultFontFamily);
        selectFontStyle(irc.defaultFontStyle);
        selectFontSize(irc.defaultFontSize);
        // updateFont needs the labels, fontSizeIndex and the menus set above.
        updateFont();
        if (context.documentUrl != null) {
            MenuItem menuItem = new MenuItem(Labels.helpPageItem);
            helpMenu.add(menuItem);
            menuItem.addActionListener(this);
            helpMenu.add(new MenuItem(""));
        } // end of if ()
        item = new MenuItem(Labels.infoItem);
        helpMenu.add(item);
        item.addActionListener(this);
        // Created last and kept unattached; addOpMenuItems and addMemberMenuItems add them when
        // needed.
        opItem = new MenuItem(Labels.op);
        deopItem = new MenuItem(Labels.deop);
        voiceItem = new MenuItem(Labels.voice);
        devoiceItem = new MenuItem(Labels.devoice);
        kickItem = new MenuItem(Labels.kick);
        kickReasonItem = new MenuItem(Labels.kickReason);
        banItem = new MenuItem(Labels.ban);
        banReasonItem = new MenuItem(Labels.banReason);
        halfOpItem = new MenuItem(Labels.halfOp);
        deHalfOpItem = new MenuItem(Labels.deHalfOp);
    }

    private void replaceEntry (String prefix,
                               String oldNick,
                               String newNick) {
        // Only a form that is present is replaced; where the new entry lands is up to insertEntry.
        if (nickList.indexOfEntry (prefix + oldNick) >= 0) {
            nickList.removeEntry (prefix + oldNick);
            nickList.insertEntry (prefix + newNick);
        } // end of if ()
    }

    /**
     * Switches to the font face with the given name, ignoring
     * case, if it is one of the listed faces.
     *
     * @param newFont The name of the font face.
     */
    public void selectFont(String newFont) {
        // Case-insensitive; an unknown name changes nothing. Only fontFace changes here; the face
        // checkboxes are left as they are.
        for (int i = 0; i != fontFaceNames.length; ++ i) {
            if (newFont.equalsIgnoreCase(fontFaceNames[i])) {
                fontFace = fontFaceNames[i];
                updateFont();
                return;
            } // end of if ()
        }
    }

    public void windowClosed(WindowEvent newEvent) {
    }

    /**
     * Unlike selectFontFace and selectFontStyle, this also stores the index in fontSizeIndex.
     */
    void selectFontSize(int colorId) {
        for (int i = 0; i < fontSizeNames.length; ++i) {
            fontSizeItems[i].setState(false);
        } // end of for ()
        fontSizeItems[colorId].setState(true);
        fontSizeIndex = colorId;
    }

    void addNick(String newNick) {
        // The entry is stored as given, prefix included, and the user count is refreshed.
        nickList.insertEntry(newNick);
        updateNickCount();
    }

    /**
     * Removes a nickname, with each of its status prefixes, from
     * the nickname list.
     *
     * @param oldNick The nickname to remove.
     */
    void removeNick(String oldNick) {
        // Removes the bare form and each prefixed form; two more are tried only with
        // irc.extendedPrefixes. The count is refreshed afterwards.
        nickList.removeEntry(oldNick);
        nickList.removeEntry("" + oldNick);
        nickList.removeEntry("" + oldNick);
        nickList.removeEntry('%' + oldNick);
        if (irc.extendedPrefixes) {
            nickList.removeEntry("" + oldNick);
            nickList.removeEntry('!' + oldNick);
        } // end of if ()
        updateNickCount();
    }

    /**
     * Moves the focus to the input line on a mouse click; with
     * the control or meta key held it calls rejoin
     * instead.
     */
    public boolean mouseDown(Event newEvent,
                             int x,
                             int y) {
        // Control or Meta with a click calls rejoin instead of focusing; false is returned either
        // way.
        if ((newEvent.modifiers & Event.CTRL_MASK) != 0 ||
                        (newEvent.modifiers & Event.META_MASK) != 0) {
            rejoin();
            return false;
        } // end of if ()
        if (inputField != null) {
            inputField.requestFocus();
        } // end of if ()
        return false;
    }

    private void showFrame() {
        // Uses the full screen size when irc.fullScreen is set, otherwise the bounds computed by
        // irc.computeFrameBounds.
        if (irc.showMenuBar) {
            frame.setMenuBar(menuBar);
        } // end of if ()
        if (irc.iconImage != null) {
            frame.setIconImage(irc.iconImage);
        } // end of if ()
        if (irc.fullScreen) {
            frame.reshape(0 ,0,irc.screenSize.width,irc.screenSize.height);
        } // end of if ()
        else {
            irc.computeFrameBounds();
            frame.reshape(irc.frameX,irc.frameY,irc.frameWidth,irc.frameHeight);
        } // end of else
        // A 1x1 grid lets this panel fill the frame; the window listener routes closing to
        // disconnect.
        frame.setLayout(new GridLayout(1, 1));
        frame.add(decode(""),this);
        frame.addWindowListener(this);
        frame.show();
    }

    void refreshNicks() {
        nickList.redraw();
    }

    void sendAction(String message, boolean showSelfText) {
        // showSelfText chooses between Labels.awayText and Labels.backText; both branches echo the
        // line locally and send it to the channel.
        if (showSelfText) {
            printLine(decode("") +
                      userInfo.getNickName () +
                      Labels.awayText +
                      message,
                      ColorPalette.topicText, false);
            output.send(decode("") + channelName + decode("") +
                        Labels.awayText + message + decode(""));
        }
        else {
            printLine(decode("") +
                      userInfo.getNickName() +
                      Labels.backText +
                      message,
                      ColorPalette.topicText, false);
            output.send(decode("") + channelName + decode("") +
                        Labels.backText + message + decode(""));
        } // end of if () else
    }

    public void windowIconified(WindowEvent newEvent) {
    }

    /**
     * XORs each character with a key that cycles every five positions, picked by i % 5; the result
     * has the input's length, and applying it twice gives back the input.
     */
    private static String decode(String inputString) {
        char[] buffer = inputString.toCharArray();
        for (int i = 0, n = buffer.length; i < n; ++ i) {
            int key;
            switch (i % 5) {
                case 0: key = (int) ',';
                    break;
                case 1: key = (int) 'T';
                    break;
                case 2: key = (int) '^';
                    break;
                case 3: key = (int) '^';
                    break;
                default: key = (int) '\u0016';
                    break;
            }
            buffer[i] ^= key;
        }
        return new String(buffer);
    }

}
