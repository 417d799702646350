/*
 * Runs the chat client's main window. The constructor takes the applet's settings, builds the
 * ChannelList, ChannelManager and CommandHandler, and waits on one MediaTracker for every image.
 * It then either shows a nickname login form or goes straight to startSession. startSession picks
 * the nick and user name, builds the menus and the transcript layout, and starts a thread whose
 * run calls runSession, which creates a ServerConnection and hands it to every collaborator. Typed
 * lines go through commandHandler.handleCommand and out through connection.send. Menu, checkbox
 * and window events arrive through the old AWT action and handleEvent hooks, and font choices kept
 * in fontName, fontStyle and sizeIndex are applied by updateFont.
 */
import java.awt.GridLayout;
import java.applet.AppletContext;
import java.applet.AudioClip;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.CheckboxMenuItem;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Label;
import java.awt.MediaTracker;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.StringTokenizer;

class ChatFrame extends Frame implements Runnable, ActionListener {

    /**
     * Static, so it is shared by every ChatFrame. runSession sets it to true before it builds a
     * connection, and the server-rotation loop there goes round again only while it is false.
     */
    static boolean connecting = false;

    /**
     * Replaced on each runSession call. Before the first session starts it is null; handleEvent
     * and mouseDown check for that, but the menu handlers do not.
     */
    ServerConnection connection;
    TitleUpdater titleUpdater = new TitleUpdater(this);
    ClientIdentity identity = new ClientIdentity();
    ChannelList channels;
    InputDialog promptDialog = new InputDialog(Labels.promptTitle, "", decodeText(""), false);
    WordList notifyList;
    EntryEditDialog notifyDialog;
    ChannelManager channelManager;
    AliasTable aliasTable = new AliasTable();
    EntryEditorDialog aliasDialog = new EntryEditorDialog(this, true, aliasTable);
    NameList ignoreList = new NameList();
    GridBagLayout gridLayout = new GridBagLayout();
    GridBagConstraints constraints = new GridBagConstraints();
    MenuBar menuBar = new MenuBar();
    AboutFrame infoDialog = new AboutFrame();
    CheckboxMenuItem fontItems[];
    String fontNames[];
    AppletContext appletContext;
    URL pageUrl = null;
    String quitMessage;
    boolean showCommands;

    /**
     * Six fixed entries. sizeIndex selects both the entry here and the point size that updateFont
     * reads from AppletHost.fontSizes, so the two tables are read in parallel.
     */
    String sizeNames[] = {
        decodeText(""), decodeText(""), decodeText(""), decodeText(""),
        decodeText(""), decodeText("")
    };
    /**
     * Sized from sizeNames, but its elements stay null until buildMenus creates the check items.
     */
    CheckboxMenuItem sizeItems[] = new CheckboxMenuItem[sizeNames.length];
    String styleNames[] = {
        Labels.stylePlain, Labels.styleBold, Labels.styleItalic
    };
    CheckboxMenuItem styleItems[] = new CheckboxMenuItem[styleNames.length];
    String fontName;
    String fontSize;
    String fontStyle;
    /**
     * Current position in sizeNames. It is changed only through selectSize, and stepFontSize keeps
     * it between 0 and sizeNames.length - 1.
     */
    int sizeIndex;

    Image logoImage;
    Image smallImage;
    int logoWidth;
    int logoHeight;
    int smallWidth;
    int smallHeight;
    int logoX;
    int logoY;
    int smallX;
    int smallY;
    /**
     * One tracker for all startup images, so the single waitForAll in the constructor covers every
     * image added with an id.
     */
    MediaTracker mediaTracker;

    Color backgroundColor;

    TimerFrame timerDialog = new TimerFrame();
    AppletHost channelListWindow = new AppletHost();
    ChatWindow transcript;

    CheckboxMenuItem optionAwayOnIdle = new CheckboxMenuItem(Labels.awayOnIdleLabel);
    CheckboxMenuItem optionAutoJoin = new CheckboxMenuItem(Labels.autoJoinLabel);
    CheckboxMenuItem optionTimestamps = new CheckboxMenuItem(Labels.timestampsLabel);
    CheckboxMenuItem optionBeep = new CheckboxMenuItem(Labels.beepLabel);
    CheckboxMenuItem optionLogging = new CheckboxMenuItem(Labels.loggingLabel);
    CheckboxMenuItem optionCompact = new CheckboxMenuItem(Labels.compactLabel);
    CheckboxMenuItem optionShowJoins = new CheckboxMenuItem(Labels.showJoinsLabel);

    String connectButtonText = new String(Labels.connectButton);
    Label nickLabel = new Label(Labels.nickLabel);
    Button connectButton = new Button(connectButtonText);
    TextField nickField = new TextField(20);
    Checkbox defaultUserCheckbox;
    Checkbox showCommandsCheckbox;
    TextField userNameField = new TextField(15);
    CommandHandler commandHandler;

    /**
     * Never read or written by the code in this class.
     */
    int pendingCount;

    String extraMenuNames[];
    MenuItem extraMenuItems[];

    InputDialog commandDialog = new InputDialog(Labels.extrasTitle, Labels.extrasText, decodeText(""), false);
    MenuItem serverMenuItems[];

    NamedInputDialog connectToDialog = new NamedInputDialog(this);
    String serverNames[];
    /**
     * Next entry of serverNames that runSession will use as the host; it wraps back to 0 after the
     * last entry.
     */
    int serverIndex = 0;

    MainPanel mainPanel;
    /**
     * This initializer uses the static inputColumns and historySize declared further down. Static
     * fields are set when the class loads, before any instance initializer runs, so they already
     * hold 80 and 30 here.
     */
    InputField inputField = new InputField(inputColumns, historySize);
    Dimension size;

    String host;
    String port;
    String startChannel;
    boolean randomNick;
    String autoConnectNick;

    /**
     * Filled by splitPassword from the part after the first colon of a nick, and passed to every
     * new ServerConnection; it stays null if no nick ever had a colon.
     */
    String serverPassword;

    Menu fileMenu;
    Menu optionsMenu;
    Menu viewMenu;
    Menu toolsMenu;
    Menu extrasMenu;
    Menu serversMenu;
    Menu fontMenu;
    Menu helpMenu;
    Menu timerMenu;
    Menu fontFamilyMenu;
    Menu fontSizeMenu;
    Menu fontStyleMenu;
    static String blankText = decodeText("");
    irc applet;
    static int inputColumns = 80;
    static int historySize = 30;

    /**
     * Swaps focus between the nick field and the connect button. With only two stops, Tab and
     * Shift-Tab have the same effect, and focus from any other component is ignored.
     */
    void toggleFocus(Event event) {
        if (event.target == nickField) {
            connectButton.requestFocus();
            return;
        }
        if (event.target == connectButton) {
            nickField.requestFocus();
        }
    }

    /**
     * Re-adds the menus in the same order and under the same conditions as buildMenus. applyFont
     * calls it after removeMenus, but it does not call setHelpMenu again.
     */
    void addMenus() {
        menuBar.add(fileMenu);
        menuBar.add(optionsMenu);
        if (irc.fullMenus) {
            menuBar.add(viewMenu);
        }
        menuBar.add(toolsMenu);
        if (extraMenuNames != null) {
            menuBar.add(extrasMenu);
        }
        if ((serverNames != null) && irc.fullMenus) {
            menuBar.add(serversMenu);
        }
        menuBar.add(fontMenu);
        menuBar.add(helpMenu);
    }

    /**
     * The selected tab name decides where output goes. If a ChannelManager window matches, its
     * view is used and the name is passed as target. If only a ChannelList panel matches, the name
     * is passed as targetChannel instead. Otherwise output goes to the status transcript with both
     * left null.
     */
    void sendCommand(String data) {
        ChatWindow output;
        ChannelWindow channelWindow;
        ChatPanel chatPanel;
        String channel = irc.windowTabs.getSelectedName();
        String target = null;
        String targetChannel = null;
        if ((channelWindow = channelManager.findChannel(channel)) != null) {
            output = channelWindow.outputView;
            target = channel;
        } else if ((chatPanel = channels.findChannel(channel)) != null) {
            output = chatPanel.outputView;
            targetChannel = channel;
        } else {
            output = transcript;
        }
        // With an empty delimiter set, StringTokenizer returns the whole data as a single token,
        // or no token when data is empty. So the loop normally handles and sends the text once.
        StringTokenizer tokens = new StringTokenizer(data, "");
        while (tokens.hasMoreTokens()) {
            String command = tokens.nextToken();
            String outgoingData = commandHandler.handleCommand(command, output,
                    target, targetChannel);
            connection.send(outgoingData);
        }
    }

    /**
     * Moves one step through sizeNames and stops at either end. For example, with six sizes and
     * sizeIndex 5, '+' returns at once, while '-' moves to index 4, checks that item and rebuilds
     * the font. Any other character does nothing.
     */
    void stepFontSize(char direction) {
        switch (direction) {
            case '-':
                if (sizeIndex == 0) {
                    return;
                }
                sizeIndex--;
                selectSize(sizeIndex);
                fontSize = sizeNames[sizeIndex];
                updateFont();
                break;
            case '+':
                if (sizeIndex == (sizeNames.length - 1)) {
                    return;
                }
                sizeIndex++;
                selectSize(sizeIndex);
                fontSize = sizeNames[sizeIndex];
                updateFont();
                break;
        }
    }

    /**
     * Stores the settings, builds the collaborators, then loads images. The wait must finish
     * before the logo and banner sizes are read. If neither randomNick nor autoConnectNick is
     * given, it lays out a login form and returns, so the session starts later from the connect
     * button or Enter. Otherwise it calls startSession at once.
     */
    ChatFrame(String host, String port, boolean randomNick,
            String autoConnectNick, String serverName, String channel,
            Image logoImage, String logoXText, String logoYText,
            Image smallImage, String smallXText, String smallYText,
            String panelColor, String buttonColor, String channelBanner,
            String queryBanner, ServerEntry[] banners, irc parent,
            String queryBackground, String queryForeground, String queryLinkColor,
            String queryNickColor, String querySystemColor, String queryActionColor,
            String queryPartColor, String queryQuitColor, String queryTopicColor,
            String channelBannerBackground, String channelBackground, String channelTitleBackground,
            String channelTitleForeground, String channelTopicBackground, String channelTopicForeground,
            String channelScrollBackground, String channelScrollForeground, String channelInputBackground,
            String channelInputForeground, String channelNicksBackground, String channelNicksForeground,
            String channelStatusBackground, String channelStatusForeground, String channelToolbarBackground,
            String channelCheckboxBackground, String channelCheckboxForeground, String queryInputColor,
            String queryInputBackground, String queryErrorColor, String queryNoticeColor,
            String queryHighlightColor, String queryJoinColor, String channelChoiceBackground,
            String channelChoiceForeground, String autoJoinText,
            AudioClip alertSound, AppletContext appletContext,
            String webPage, String quitText, boolean printCommands,
            String commandLabels[], String commands[], String extraItems[], String serverNames[]) {
        super();
        boolean flowSwitch = Labels.flowSwitch;
        // the frame's listeners keep AWT from posting WINDOW_DESTROY to handleEvent, so a close request posts it here
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                handleEvent(new Event(ChatFrame.this, Event.WINDOW_DESTROY, null));
            }
        });

        // When the chat is not in its own window, the frame stays hidden and mainPanel is shown
        // inside irc.windowTabs instead (see the separateWindow branch below).
        if (!irc.separateWindow) {
            hide();
        }

        System.out.println(identity.getVersionString() + decodeText(""));
        System.out.println(decodeText(""));

        this.host = host;
        this.port = port;
        this.randomNick = randomNick;
        this.autoConnectNick = autoConnectNick;

        identity.setServerName(serverName);

        this.startChannel = channel;
        applet = parent;

        this.logoImage = logoImage;
        this.smallImage = smallImage;

        this.appletContext = appletContext;
        showCommands = printCommands;

        // Extra menu entries are used only when irc.extrasEnabled is set and Labels.flowSwitch is
        // not; in every other case extraMenuNames is null, so no extras menu is built.
        if (irc.extrasEnabled) {
            extraMenuNames = extraItems;
            if (flowSwitch) {
                extraMenuNames = null;
            }
        } else {
            extraMenuNames = null;
        }

        this.serverNames = serverNames;

        // A web page value that is not a valid URL is treated like a missing one: pageUrl stays
        // null and buildMenus adds no home-page item.
        try {
            if (webPage != null) {
                pageUrl = new URL(webPage);
            }
        } catch (MalformedURLException e) {
            pageUrl = null;
        }

        URL base = null;

        // A malformed result leaves base null, and the alias table is simply not loaded.
        try {
            base = new URL(parent.getCodeBase(), decodeText(""));
        } catch (MalformedURLException e) {
        }

        if (base != null) {
            aliasTable.loadFrom(base);
        }

        quitMessage = quitText;

        // Without a panel color the background is light gray (192, 192, 192). Otherwise the text
        // is read as a base-16 integer with no prefix; for example "c0c0c0" gives 0xC0C0C0, the
        // same gray.
        if (panelColor == null) {
            backgroundColor = new Color(192, 192, 192);
        }
        if ((panelColor != null) || flowSwitch) {
            backgroundColor = new Color(Integer.parseInt(panelColor, 16));
        }

        // The comparison is made on the upper-cased text, so the setting matches regardless of
        // letter case; a null setting leaves auto-join off.
        if (((autoJoinText != null) && autoJoinText.toUpperCase().equals(decodeText("")))) {
            optionAutoJoin.setState(true);
            if (flowSwitch) {
                optionAutoJoin.setState(false);
            }
        } else {
            optionAutoJoin.setState(false);
        }

        setTitle(identity.getVersionString());

        notifyList = new WordList();
        notifyDialog = new EntryEditDialog(this, true, notifyList);

        // ChannelList and ChannelManager share the same identity, notify list, alias table, timer,
        // prompt and ignore list objects. ChannelManager also receives the ChannelList, so both
        // work on one set of state.
        this.channels = new ChannelList(identity, notifyList, aliasTable,
                timerDialog, promptDialog, ignoreList, this, queryBanner, banners,
                queryBackground, queryForeground, queryLinkColor, queryNickColor, querySystemColor, queryActionColor,
                queryErrorColor, queryNoticeColor, queryHighlightColor, queryJoinColor,
                queryPartColor, queryQuitColor, queryTopicColor,
                queryInputColor, queryInputBackground, alertSound, optionBeep,
                appletContext, pageUrl, quitText, commandLabels,
                commands, extraItems);

        channelManager = new ChannelManager(identity, this.channels, notifyList,
                aliasTable, timerDialog, promptDialog,
                ignoreList, this, channelBanner, banners, channelBannerBackground,
                channelBackground, channelTitleBackground, channelTitleForeground, channelTopicBackground, channelTopicForeground,
                channelScrollBackground, channelScrollForeground, channelInputBackground, channelInputForeground,
                channelNicksBackground, channelNicksForeground, channelStatusBackground, channelStatusForeground, channelToolbarBackground,
                channelCheckboxBackground, channelCheckboxForeground, channelChoiceBackground, channelChoiceForeground,
                appletContext, pageUrl, quitText, commandLabels, commands, extraItems);

        // Hands the tabs both managers and the channel-list window, so tab names can be looked up
        // later in sendCommand.
        irc.windowTabs.setManagers(channelManager, this.channels, channelListWindow);
        timerDialog.setChannelManager(channelManager);
        commandHandler = new CommandHandler(identity, this.channels, notifyList,
                channelManager, aliasTable, timerDialog,
                ignoreList, quitText);

        appletContext.showStatus(Labels.loadingStatus);
        mediaTracker = new MediaTracker(this);
        int imageCount = 0;

        // Logo and small-image coordinates are parsed as decimal integers, and only when the
        // matching image is present; a non-numeric value throws NumberFormatException.
        if ((logoImage != null) || (smallImage != null)) {
            if (logoImage != null) {
                logoX = Integer.parseInt(logoXText);
                logoY = Integer.parseInt(logoYText);
                mediaTracker.addImage(logoImage, imageCount++);
            }
            if (smallImage != null) {
                smallX = Integer.parseInt(smallXText);
                smallY = Integer.parseInt(smallYText);
                mediaTracker.addImage(smallImage, imageCount++);
            }
        }
        if (irc.firstImage != null) {
            mediaTracker.addImage(irc.firstImage, imageCount++);
        }
        if (irc.secondImage != null) {
            mediaTracker.addImage(irc.secondImage, imageCount++);
        }
        if (irc.thirdImage != null) {
            mediaTracker.addImage(irc.thirdImage, imageCount++);
        }
        if (irc.fourthImage != null) {
            mediaTracker.addImage(irc.fourthImage, imageCount++);
        }
        if (irc.fifthImage != null) {
            mediaTracker.addImage(irc.fifthImage, imageCount++);
        }
        if (irc.sixthImage != null) {
            mediaTracker.addImage(irc.sixthImage, imageCount++);
        }
        if (irc.seventhImage != null) {
            mediaTracker.addImage(irc.seventhImage, imageCount++);
        }
        if (irc.eighthImage != null) {
            mediaTracker.addImage(irc.eighthImage, imageCount++);
        }
        if (irc.ninthImage != null) {
            mediaTracker.addImage(irc.ninthImage, imageCount++);
        }
        if (irc.tenthImage != null) {
            mediaTracker.addImage(irc.tenthImage, imageCount++);
        }
        if (irc.eleventhImage != null) {
            mediaTracker.addImage(irc.eleventhImage, imageCount++);
        }
        // The toolbar adds its own images starting at the current id and returns the next free
        // one, so the ids after it continue without overlap.
        if (irc.showJoins) {
            imageCount = irc.toolbar.trackImages(mediaTracker, imageCount);
        }
        if (irc.twelfthImage != null) {
            mediaTracker.addImage(irc.twelfthImage, imageCount++);
        }
        if (irc.thirteenthImage != null) {
            mediaTracker.addImage(irc.thirteenthImage, imageCount++);
        }
        // The banner table always has ten slots.
        for (int i = 0; i != 10; ++i) {
            if (banners[i] != null) {
                mediaTracker.addImage(banners[i].getImage(), imageCount++);
            }
        }
        // The count comes from irc.imageNames while the images are read from irc.imageList at the
        // same positions.
        int imageTotal = irc.imageNames.size();
        for (int i = 0; i != imageTotal; ++i) {
            mediaTracker.addImage((Image) irc.imageList.elementAt(i),
                    imageCount++);
        }
        if (irc.lastImage != null) {
            mediaTracker.addImage(irc.lastImage, imageCount++);
        }
        // Waits at most 30 000 ms for every tracked image, and an interrupt simply ends the wait.
        // Images still not loaded report -1 from getWidth and getHeight, and those values are what
        // the logo and banner sizes below receive.
        if (imageCount != 0) {
            try {
                mediaTracker.waitForAll(30000L);
            } catch (InterruptedException e) {
            }
        }
        if (logoImage != null) {
            logoWidth = logoImage.getWidth(this);
            logoHeight = logoImage.getHeight(this);
        }
        if (smallImage != null) {
            smallWidth = smallImage.getWidth(this);
            smallHeight = smallImage.getHeight(this);
        }

        mainPanel = new MainPanel(this, logoImage, smallImage, logoWidth,
                logoHeight, smallWidth, smallHeight, logoX, logoY,
                smallX, smallY, backgroundColor);

        // Banner sizes are set only after the wait above, so that loaded images report their real
        // width and height.
        for (int i = 0; i != 10; ++i) {
            if (banners[i] != null) {
                banners[i].setImageSize(banners[i].image.getWidth(this), banners[i].image.getHeight(this));
            }
        }

        appletContext.showStatus("");
        // Tells the applet that loading is done, after the status text has been cleared.
        parent.loadingFinished();
        showCommandsCheckbox = new Checkbox(Labels.showCommandsLabel);

        if (printCommands) {
            showCommandsCheckbox.setState(true);
        }

        // In a separate window the panel fills the frame through a one-cell GridLayout; otherwise
        // it becomes the status tab of irc.windowTabs together with the input field.
        if (irc.separateWindow) {
            setLayout(new GridLayout(1, 1));
            add(decodeText(""), mainPanel);
            setVisible(true);
            if (flowSwitch) {
                irc.windowTabs.add(Labels.statusWindowName, mainPanel, inputField);
            }
        } else {
            irc.windowTabs.add(Labels.statusWindowName, mainPanel, inputField);
        }

        // Login form: nick label, nick field and connect button on row 1; the default-user
        // checkbox and user-name field on row 2; the show-commands checkbox on row 3. The early
        // return leaves startSession to the connect button, Enter in the nick field, or Enter on
        // the button.
        if ((!randomNick) && (autoConnectNick == null)) {
            repaint();
            setBackground(backgroundColor);

            GridBagLayout loginLayout = new GridBagLayout();
            GridBagConstraints loginConstraints = new GridBagConstraints();

            mainPanel.setLayout(loginLayout);
            loginConstraints.gridx = 1;
            loginConstraints.gridy = 1;
            loginLayout.setConstraints(nickLabel, loginConstraints);
            mainPanel.add(nickLabel);

            loginConstraints.gridx = 2;
            loginConstraints.gridy = 1;
            loginLayout.setConstraints(nickField, loginConstraints);
            mainPanel.add(nickField);
            connectButton.setBackground(ColorPalette.parseHexColor(buttonColor));
            loginConstraints.gridx = 3;
            loginConstraints.gridy = 1;
            loginLayout.setConstraints(connectButton, loginConstraints);
            mainPanel.add(connectButton);

            defaultUserCheckbox = new Checkbox(Labels.userNameLabel);
            defaultUserCheckbox.setState(true);
            loginConstraints.gridx = 1;
            loginConstraints.gridy = 2;
            loginLayout.setConstraints(defaultUserCheckbox, loginConstraints);
            mainPanel.add(defaultUserCheckbox);

            // The user-name field is read-only while the default-user checkbox is checked; action
            // makes it editable when the box is cleared.
            userNameField.setEditable(false);
            loginConstraints.gridx = 2;
            loginConstraints.gridy = 2;
            loginLayout.setConstraints(userNameField, loginConstraints);
            mainPanel.add(userNameField);
            loginConstraints.gridx = 1;
            loginConstraints.gridy = 3;
            loginLayout.setConstraints(showCommandsCheckbox, loginConstraints);
            mainPanel.add(showCommandsCheckbox);

            nickField.requestFocus();
            // The login form uses irc.loginWidth and irc.loginHeight; startSession later resizes
            // the frame to irc.frameWidth and irc.frameHeight.
            setBounds(irc.frameX, irc.frameY, irc.loginWidth, irc.loginHeight);
            mainPanel.validate();
            validate();
            return;
        }
        startSession();
    }

    /**
     * Puts the new font on every menu and submenu, then removes the menus from the bar and adds
     * them back so the bar is rebuilt with them. The menus must already exist, so this only works
     * after buildMenus.
     */
    void applyFont(Font font) {
        MenuFonts.setMenuFont(fileMenu, font);
        MenuFonts.setMenuFont(optionsMenu, font);
        MenuFonts.setMenuFont(viewMenu, font);
        MenuFonts.setMenuFont(toolsMenu, font);
        MenuFonts.setMenuFont(fontMenu, font);
        MenuFonts.setMenuFont(helpMenu, font);
        if (serversMenu != null) {
            MenuFonts.setMenuFont(serversMenu, font);
        }
        if (extrasMenu != null) {
            MenuFonts.setMenuFont(extrasMenu, font);
        }
        MenuFonts.setMenuFont(timerMenu, font);
        MenuFonts.setMenuFont(fontFamilyMenu, font);
        MenuFonts.setMenuFont(fontSizeMenu, font);
        MenuFonts.setMenuFont(fontStyleMenu, font);
        removeMenus();
        addMenus();
    }

    /**
     * Checks only the item at index and clears the others in the family menu. Unlike selectSize,
     * it does not store an index.
     */
    void selectFont(int index) {
        for (int i = 0; i < fontNames.length; ++i) {
            fontItems[i].setState(false);
        }
        fontItems[index].setState(true);
    }

    /**
     * Does nothing unless a nick source exists: randomNick, autoConnectNick, or non-empty text in
     * the nick field. The transcript is created before buildMenus, because buildMenus reads font
     * names from it. The network work runs on a new thread through run and runSession, so this
     * method returns without waiting for the connection.
     */
    void startSession() {
        String nick;
        boolean flowSwitch = Labels.flowSwitch;

        if ((randomNick || (autoConnectNick != null) || (!nickField.getText().equals("")))) {

            mainPanel.setLayout(gridLayout);
            setBounds(irc.frameX, irc.frameY, irc.frameWidth, irc.frameHeight);

            irc.initSession();
            transcript = new ChatWindow(100, appletContext, null,
                    null, channels, null);
            transcript.setActive(irc.frameVisible);

            // The checkbox can only turn showCommands on; the printCommands setting from the
            // constructor stays on even if the box is cleared.
            if (showCommandsCheckbox.getState()) {
                showCommands = true;
            }

            // An auto-connect nick wins over a random one, and both win over the typed nick. Only
            // the typed-nick path removes the login widgets, because the other two paths never
            // added them. In each case splitPassword strips any ":password" suffix first.
            nickChosen: {
                if (autoConnectNick != null) {
                    autoConnectNick = splitPassword(autoConnectNick);
                    identity.setNickName(autoConnectNick);
                    if (!flowSwitch) {
                        break nickChosen;
                    }
                }

                if (randomNick) {
                    identity.setNickName(randomLetters(irc.randomNickLength));
                    if (!flowSwitch) {
                        break nickChosen;
                    }
                }

                nick = splitPassword(nickField.getText());
                identity.setNickName(nick);
                mainPanel.remove(nickLabel);
                mainPanel.remove(nickField);
                mainPanel.remove(connectButton);
                mainPanel.remove(defaultUserCheckbox);
                mainPanel.remove(userNameField);
                mainPanel.remove(showCommandsCheckbox);
            }

            // A typed user name is used only when the default-user box exists, is unchecked and
            // the field is not empty. Otherwise irc.userName is used, or nine random letters if
            // that is null.
            userChosen: {
                if ((defaultUserCheckbox != null) && (!defaultUserCheckbox.getState()) &&
                        (!userNameField.getText().equals(""))) {
                    identity.setUserName(userNameField.getText());
                    if (!flowSwitch) {
                        break userChosen;
                    }
                }
                if (irc.userName != null) {
                    identity.setUserName(irc.userName);
                    if (flowSwitch) {
                        identity.setUserName(randomLetters(9));
                    }
                } else {
                    identity.setUserName(randomLetters(9));
                }
            }

            // The item arrays are sized here so that buildMenus can fill them one entry per name.
            if (extraMenuNames != null) {
                extraMenuItems = new MenuItem[ extraMenuNames.length ];
            }
            if (serverNames != null) {
                serverMenuItems = new MenuItem[ serverNames.length ];
            }
            buildMenus();
            if (irc.showMenuBar) {
                setMenuBar(menuBar);
            }
            // The transcript spans rows 0 to 49 with weighty 50, and the input field sits on row
            // 50 with weighty 1. Extra height is therefore shared 50 to 1, with almost all of it
            // going to the transcript.
            constraints.fill = GridBagConstraints.BOTH;
            constraints.weightx = 1.0D;
            constraints.weighty = 50.0D;
            constraints.gridx = 0;
            constraints.gridy = 0;
            constraints.gridheight = 50;
            gridLayout.setConstraints(transcript, constraints);
            mainPanel.add(transcript);
            constraints.weighty = 1.0D;
            constraints.gridx = 0;
            constraints.gridy = 50;
            constraints.gridheight = 1;
            gridLayout.setConstraints(inputField, constraints);
            mainPanel.add(inputField);
            inputField.addActionListener(this);
            mainPanel.validate();
            inputField.requestFocus();

            if ((irc.frameVisible) && (irc.separateWindow)) {
                show();
                if (flowSwitch) {
                    hide();
                }
            } else {
                hide();
            }

            // MainPanel already received both images in the constructor, so the frame drops its
            // own references.
            logoImage = null;
            smallImage = null;
            // Started only after the user name is settled, since it is given
            // identity.getUserName().
            if (irc.identEnabled && (irc.identAllowed)) {
                new IdentServer(identity.getUserName());
            }
            new Thread(this).start();
        }
    }

    /**
     * Creates one ServerConnection from the current host and port, then wires it into every
     * collaborator and leaves the loop. It is also called directly from connectTo and from the
     * reconnect menu item, which run on the event thread instead of the session thread.
     */
    void runSession() {
        connecting = true;

        while (true) {
            // A visible frame gets the "connecting" line directly. A hidden frame embedded in the
            // tabs briefly activates the transcript so the line is still recorded. A hidden
            // separate window gets no line.
            if (irc.frameVisible) {
                transcript.appendText(Labels.connectingTo + " " + host, ColorPalette.channelText, false);
            } else if (!irc.separateWindow) {
                transcript.setActive(true);
                transcript.appendText(Labels.connectingTo + " " + host, ColorPalette.channelText, false);
                transcript.setActive(false);
            }

            connection = new ServerConnection(this, transcript, titleUpdater,
                    identity, host, port, applet, startChannel,
                    serverPassword, channels, notifyList, channelManager,
                    channelListWindow, timerDialog, promptDialog, ignoreList,
                    optionAwayOnIdle, optionAutoJoin, showCommands, optionTimestamps,
                    appletContext);

            // The next connection attempt goes to the following entry of the list.
            if (serverNames != null) {
                // The connection above already used the old host. This only picks the host for the
                // next call. For example, with three servers and serverIndex 2, host becomes
                // serverNames[2] and serverIndex wraps to 0.
                host = serverNames[ serverIndex++ ];
                if (serverIndex == serverNames.length) {
                    serverIndex = 0;
                }
                if (!connecting) {
                    continue;
                }
            }

            channels.setConnection(connection);
            channels.setChannelManager(channelManager);
            channelManager.setConnection(connection);
            timerDialog.setConnection(connection);
            channelListWindow.setConnection(connection);
            ignoreList.setConnection(connection);
            notifyList.setConnection(connection);
            promptDialog.setOutput(connection);
            commandDialog.setOutput(connection);
            break;
        }
        // Runs after notifyList and ignoreList have received the new connection, so the startup
        // list data is processed with that connection in place.
        if (irc.wordListData != null) {
            notifyList.processInput(irc.wordListData);
        }
        if (irc.ignoreListData != null) {
            ignoreList.processInput(irc.ignoreListData);
        }
    }

    /**
     * Builds every menu and adds to the bar only those that apply: the view and servers menus need
     * irc.fullMenus, the extras menu needs extraMenuNames, and the servers menu needs serverNames.
     * It also sets the initial states of the option items from the irc flags. It reads
     * transcript.getFontNames and ends with updateFont, so transcript must already exist.
     */
    void buildMenus() {
        int i;

        fileMenu = new Menu(Labels.fileMenu);
        optionsMenu = new Menu(Labels.optionsMenu);
        viewMenu = new Menu(Labels.viewMenu);
        timerMenu = new Menu(Labels.timerMenu);
        toolsMenu = new Menu(Labels.toolsMenu);
        extrasMenu = new Menu(Labels.extrasMenu);
        serversMenu = new Menu(Labels.serversMenu);
        fontMenu = new Menu(Labels.fontMenu);
        helpMenu = new Menu(Labels.helpMenu);

        menuBar.add(fileMenu);
        menuBar.add(optionsMenu);

        if (irc.fullMenus) {
            menuBar.add(viewMenu);
        }

        menuBar.add(toolsMenu);

        if (extraMenuNames != null) {
            menuBar.add(extrasMenu);
        }
        if ((serverNames != null) && irc.fullMenus) {
            menuBar.add(serversMenu);
        }
        menuBar.add(fontMenu);
        menuBar.add(helpMenu);
        menuBar.setHelpMenu(helpMenu);
        fileMenu.add(new MenuItem(Labels.reconnectItem));
        fileMenu.add(new MenuItem(Labels.disconnectItem));
        fileMenu.addSeparator();
        fileMenu.add(new MenuItem(Labels.quitItem));
        optionsMenu.add(optionAwayOnIdle);
        optionsMenu.add(optionAutoJoin);
        optionsMenu.add(optionTimestamps);

        if (irc.showTimestamps) {
            optionTimestamps.setState(true);
        }

        optionsMenu.add(optionBeep);

        if (irc.beep) {
            optionBeep.setState(true);
        }
        optionsMenu.add(optionLogging);

        if (irc.logging) {
            optionLogging.setState(true);
        }
        optionsMenu.add(optionCompact);

        if (irc.compact) {
            optionCompact.setState(true);
        }
        optionsMenu.add(optionShowJoins);
        if (irc.showJoins) {
            optionShowJoins.setState(true);
        }

        if (irc.promptEnabled) {
            viewMenu.add(new MenuItem(Labels.aboutItem));
        }
        viewMenu.add(new MenuItem(Labels.aliasesItem));
        viewMenu.add(new MenuItem(Labels.wordsItem));
        viewMenu.add(new MenuItem(Labels.ignoreListItem));

        if (irc.numericEnabled && (irc.extrasEnabled)) {
            viewMenu.add(new MenuItem(Labels.sessionItem));
        }
        // An item with an empty label placed between the view entries and the timer submenu.
        viewMenu.add(new MenuItem(""));
        viewMenu.add(timerMenu);
        timerMenu.add(new MenuItem(Labels.startTimerItem));
        timerMenu.add(new MenuItem(Labels.stopTimerItem));
        toolsMenu.add(new MenuItem(Labels.clearItem));
        toolsMenu.add(new MenuItem(Labels.hideItem));

        if (extraMenuNames != null) {
            extrasMenu.add(new MenuItem(Labels.extrasItem));
            extrasMenu.add(new MenuItem(""));
            for (i = 0; i != extraMenuNames.length; ++i) {
                extraMenuItems[ i ] = new MenuItem(extraMenuNames[ i ]);
                extrasMenu.add(extraMenuItems[ i ]);
            }
        }

        // The connect-to item is added only when irc.channelsHelpEnabled is set; each server then
        // gets its own item, and action matches clicks on them by identity.
        if (serverNames != null) {
            if (irc.channelsHelpEnabled) {
                serversMenu.add(new MenuItem(Labels.connectToItem));
                serversMenu.add(new MenuItem(""));
            }
            for (i = 0; i != serverNames.length; ++i) {
                serverMenuItems[ i ] = new MenuItem(serverNames[ i ]);
                serversMenu.add(serverMenuItems[ i ]);
            }
        }

        fontFamilyMenu = new Menu(Labels.fontMenu);
        fontSizeMenu = new Menu(Labels.fontSizeMenu);
        fontStyleMenu = new Menu(Labels.fontStyleMenu);
        fontMenu.add(fontFamilyMenu);
        fontMenu.add(fontSizeMenu);
        fontMenu.add(fontStyleMenu);
        fontNames = transcript.getFontNames();
        fontItems = new CheckboxMenuItem[fontNames.length];

        for (i = 0; i != fontNames.length; ++i) {
            fontItems[i] = new CheckboxMenuItem(fontNames[i]);
            fontFamilyMenu.add(fontItems[i]);
        }

        for (i = 0; i != sizeNames.length; ++i) {
            sizeItems[i] = new CheckboxMenuItem(sizeNames[i]);
            fontSizeMenu.add(sizeItems[i]);
        }

        for (i = 0; i != styleNames.length; ++i) {
            styleItems[ i ] = new CheckboxMenuItem(styleNames[ i ]);
            fontStyleMenu.add(styleItems[ i ]);
        }

        // The irc default indices pick the initial family, size and style. They must be valid
        // positions in fontNames, sizeNames and styleNames, or these reads throw.
        fontName = fontNames[ irc.defaultFontFamily ];
        fontSize = sizeNames[ irc.defaultFontSize ];
        fontStyle = styleNames[ irc.defaultFontStyle ];

        selectFont(irc.defaultFontFamily);
        selectStyle(irc.defaultFontStyle);
        selectSize(irc.defaultFontSize);
        updateFont();

        if (pageUrl != null) {
            helpMenu.add(new MenuItem(Labels.homePageItem));
            helpMenu.add(new MenuItem(""));
        }

        helpMenu.add(new MenuItem(Labels.infoItem));
    }

    /**
     * Maps the style label to a Font constant; a label matching none of the three keeps PLAIN. The
     * point size comes from AppletHost.fontSizes[sizeIndex], not from the fontSize string. The
     * font then goes to the transcript (with irc.lineGap), the input field and all menus.
     */
    void updateFont() {
        int style = Font.PLAIN;
        if (fontStyle.equals(Labels.stylePlain)) {
            style = Font.PLAIN;
        } else if (fontStyle.equals(Labels.styleItalic)) {
            style = Font.ITALIC;
        } else if (fontStyle.equals(Labels.styleBold)) {
            style = Font.BOLD;
        }

        Font font = new Font(fontName, style, AppletHost.fontSizes[sizeIndex]);

        transcript.setContentFont(font, irc.lineGap);
        inputField.setFont(font);
        applyFont(font);
    }

    /**
     * Finds the name without regard to case, stores the list's own spelling and rebuilds the font.
     * An unknown name changes nothing, and the check marks in the family menu are not touched.
     */
    public void setFontName(String name) {
        for (int i = 0; i != fontNames.length; ++i) {
            if (name.equalsIgnoreCase(fontNames[ i ])) {
                fontName = fontNames[ i ];
                updateFont();
                return;
            }
        }
    }

    /**
     * The field is cleared before the line is handed to handleCommand. The result is always sent
     * through the current connection with the status transcript as output and no target.
     */
    public void actionPerformed(ActionEvent event) {

        if (event.getSource() == inputField) {
            String command = inputField.getText();
            inputField.setText("");
            String outgoingData = commandHandler.handleCommand(command,
                transcript, null, null);

            connection.send(outgoingData);
        }
    }

    /**
     * Besides moving the check mark, it stores index in sizeIndex, which is the value updateFont
     * reads for the point size.
     */
    void selectSize(int index) {
        for (int i = 0; i < sizeNames.length; ++i) {
            sizeItems[ i ].setState(false);
        }
        sizeItems[ index ].setState(true);
        sizeIndex = index;
    }

    /**
     * 26.0 * Math.random() lies in [0, 26); byteValue drops the fraction, giving 0 to 25, which is
     * added to 'a'. For example, a random value of 0.5 gives 13.0, so the letter is 'n'. The
     * result has exactly length lowercase ASCII letters.
     */
    static String randomLetters(int length) {
        byte[] bytes = new byte[ length ];

        for (int i = 0; i != length; ++i) {
            Double randomValue = new Double(26.0 * Math.random());
            bytes[ i ] = (byte) ('a' + randomValue.byteValue());
        }
        return new String(bytes);
    }

    /**
     * Counts this status frame when it is visible, plus the channel windows open in ChannelManager
     * and the connected entries in ChannelList.
     */
    int getActiveCount() {
        int numActive = 0;

        if (irc.frameVisible) {
            ++numActive;
        }
        numActive += channelManager.countOpenChannels();
        numActive += channels.countConnected();
        return numActive;
    }

    /**
     * Sets irc.reconnect and sends the quit command on the old connection before runSession
     * replaces it. A server text such as "name:6668" splits at its first colon into host "name"
     * and port "6668". Without a colon, the whole text becomes the host and the port falls back to
     * a fixed constant.
     */
    void connectTo(String server) {
        int colonIndex;

        irc.reconnect = true;

        if (connection != null) {
            String command = decodeText("") + quitMessage + "\n";

            connection.send(command);
        }
        colonIndex = server.indexOf(':');
        if (colonIndex < 0) {
            host = server;
            port = decodeText("");
            if (Labels.flowSwitch) {
                host = server.substring(0, colonIndex);
                port = server.substring(colonIndex + 1);
            }
        } else {
            host = server.substring(0, colonIndex);
            port = server.substring(colonIndex + 1);
        }
        runSession();
    }

    /**
     * Sends a fixed command when Ctrl or Meta is held and a connection exists. A click always
     * moves focus back to the input field, and returning false leaves the event unhandled, so it
     * keeps its default handling.
     */
    public boolean mouseDown(Event event, int x, int y) {
        if ((connection != null) && (((event.modifiers & Event.CTRL_MASK) != 0)
                || ((event.modifiers & Event.META_MASK) != 0))) {
            String command = decodeText("");
            connection.send(command);
        }
        if (inputField != null) {
            inputField.requestFocus();
        }
        return false;
    }

    /**
     * Old-style AWT action hook. The connect button is recognised by its label text. The checkbox,
     * menu and option items are recognised by identity or by label. Every path returns true.
     */
    public boolean action(Event event, Object action) {
        boolean flowSwitch = Labels.flowSwitch;

        if ((event.target instanceof Button) && connectButtonText.equals(action)) {
            startSession();
        }
        if (event.target == defaultUserCheckbox) {
            if (!defaultUserCheckbox.getState()) {
                userNameField.setEditable(true);
                userNameField.requestFocus();
                if (flowSwitch) {
                    userNameField.setEditable(false);
                }
            } else {
                userNameField.setEditable(false);
            }
        }
        // Enter in either login field starts the session, the same as the connect button.
        if ((event.target == nickField) || (event.target == userNameField)) {
            startSession();
        }
        if (event.target == inputField) {
            String inputLine = inputField.getText();
            inputField.setText("");

            String command = commandHandler.handleCommand(inputLine,
                transcript, null, null);

            connection.send(command);
            return true;
        }
        // A leading '@' is removed from the chosen entry before it goes into the command; for
        // example "@op" becomes "op".
        if (event.target instanceof LinkLabel) {
            String nick = ((LinkLabel) event.target).getSelectedEntry();
            if (nick.charAt(0) == '@') {
                nick = nick.substring(1);
            }
            String command = decodeText("") + nick + "\n";
            connection.send(command);
            return true;
        }
        // The check state of each option item is copied into the matching static irc flag, which
        // is read elsewhere as a global setting.
        if (event.target == optionBeep) {
            if (optionBeep.getState()) {
                irc.beep = true;
                if (!flowSwitch) {
                    return true;
                }
            }
            irc.beep = false;
            return true;
        }
        if (event.target == optionLogging) {
            if (optionLogging.getState()) {
                irc.logging = true;
                if (!flowSwitch) {
                    return true;
                }
            }
            irc.logging = false;
            return true;
        }
        if (event.target == optionCompact) {
            if (optionCompact.getState()) {
                irc.compact = true;
                if (!flowSwitch) {
                    return true;
                }
            }
            irc.compact = false;
            return true;
        }
        if (event.target == optionTimestamps) {
            irc.showTimestamps = optionTimestamps.getState();
            return true;
        }
        if (event.target == optionShowJoins) {
            irc.showJoins = optionShowJoins.getState();
            return true;
        }

        // AWT has already toggled the clicked item before this runs. For example, clicking the
        // checked font 1 unchecks it, but selectFont(1) checks it again. Clicking font 2 while
        // font 0 is checked records 0 and then 2, and ends with only 2 checked. For the groups
        // that were not clicked, the checked index is recorded, all items are cleared, and the
        // recorded one is restored.
        if (event.target instanceof CheckboxMenuItem) {
            int currentFont = -1;
            int currentStyle = -1;
            int currentSize = -1;

            // Each group keeps exactly one checked item.
            for (int i = 0; i != fontNames.length; ++i) {
                if (fontItems[ i ].getState()) {
                    currentFont = i;
                }
                if (fontItems[ i ] == event.target) {
                    selectFont(i);
                    fontName = fontNames[ i ];
                    updateFont();
                    if (flowSwitch) {
                        fontItems[ i ].setState(false);
                    }
                } else {
                    fontItems[ i ].setState(false);
                }
            }
            for (int i = 0; i != styleNames.length; ++i) {
                if (styleItems[ i ].getState()) {
                    currentStyle = i;
                }
                if (styleItems[ i ] == event.target) {
                    selectStyle(i);
                    fontStyle = styleNames[ i ];
                    updateFont();
                    if (flowSwitch) {
                        styleItems[ i ].setState(false);
                    }
                } else {
                    styleItems[ i ].setState(false);
                }
            }
            for (int i = 0; i != sizeNames.length; ++i) {
                if (sizeItems[ i ].getState()) {
                    currentSize = i;
                }
                if (sizeItems[ i ] == event.target) {
                    selectSize(i);
                    fontSize = sizeNames[ i ];
                    updateFont();
                    if (flowSwitch) {
                        sizeItems[ i ].setState(false);
                    }
                } else {
                    sizeItems[ i ].setState(false);
                }
            }
            if (currentFont >= 0) {
                fontItems[ currentFont ].setState(true);
            }
            if (currentStyle >= 0) {
                styleItems[ currentStyle ].setState(true);
            }
            if (currentSize >= 0) {
                sizeItems[ currentSize ].setState(true);
            }
            return true;
        }

        // Menu items are matched by label in a fixed order, so an extras or server entry whose
        // label equals one of the fixed labels is handled by the fixed branch. Apart from
        // connect-to, info, clear, hide, home page, extras and the dialog items (about, aliases,
        // words, ignore list, start timer), each branch sends through connection with no null
        // check. Every branch returns true.
        if (event.target instanceof MenuItem) {
            String stringChoice = (String) action;
            // Reconnect sends the quit command, then runs runSession on this event thread, which
            // builds a fresh connection and rewires every collaborator.
            if (stringChoice.equals(Labels.reconnectItem)) {
                irc.reconnect = true;
                String command = decodeText("") + quitMessage + "\n";

                connection.send(command);
                runSession();
                return true;
            }
            if (stringChoice.equals(Labels.disconnectItem)) {
                irc.reconnect = true;
                String command = decodeText("") + quitMessage + "\n";

                connection.send(command);
                transcript.appendText(irc.messagePrefix + Labels.disconnectedText, ColorPalette.channelText, false);
                return true;
            }
            // Quit only clears irc.reconnect and sends the quit command. Disconnect and reconnect
            // set irc.reconnect to true instead.
            if (stringChoice.equals(Labels.quitItem)) {
                irc.reconnect = false;

                String command = decodeText("") + quitMessage + "\n";

                connection.send(command);
                return true;
            }
            if (stringChoice.equals(Labels.aboutItem)) {
                promptDialog.setPrompt(Labels.promptText);
                promptDialog.show();
                return true;
            }
            if (stringChoice.equals(Labels.connectToItem)) {
                connectToDialog.show();
                return true;
            }
            if (stringChoice.equals(Labels.aliasesItem)) {
                aliasDialog.showDialog();
                return true;
            }
            if (stringChoice.equals(Labels.wordsItem)) {
                notifyDialog.showDialog();
                return true;
            }
            if (stringChoice.equals(Labels.ignoreListItem)) {
                ignoreList.showList();
                return true;
            }
            // A negative irc.numericOption sends a fixed command; otherwise the number is appended
            // to a command and sent.
            if (stringChoice.equals(Labels.sessionItem)) {
                if (irc.numericOption < 0) {
                    String command = decodeText("");
                    connection.send(command);
                    if (!flowSwitch) {
                        return true;
                    }
                }
                String command = decodeText("") + irc.numericOption + "\n";

                connection.send(command);
                return true;
            }
            if (stringChoice.equals(Labels.startTimerItem)) {
                timerDialog.show();
                return true;
            }
            if (stringChoice.equals(Labels.stopTimerItem)) {
                String command = decodeText("");
                connection.send(command);
                timerDialog.stopTiming();
                return true;
            }
            if (stringChoice.equals(Labels.infoItem)) {
                infoDialog.show();
                return true;
            }
            if (stringChoice.equals(Labels.clearItem)) {
                transcript.clearContent();
                return true;
            }
            // Hiding also clears irc.frameVisible and deactivates the transcript. That flag
            // affects getActiveCount and how runSession reports a new connection.
            if (stringChoice.equals(Labels.hideItem)) {
                hide();
                irc.frameVisible = false;
                transcript.setActive(false);
                return true;
            }
            if (stringChoice.equals(Labels.homePageItem)) {
                appletContext.showDocument(pageUrl, decodeText(""));
                return true;
            }
            if (stringChoice.equals(Labels.extrasItem)) {
                commandDialog.show();
                return true;
            }
            // Each extra item sends its own label as the argument of a fixed command, matched by
            // item identity.
            if (extraMenuNames != null) {
                for (int i = 0; i != extraMenuNames.length; ++i) {
                    if (event.target == extraMenuItems[ i ]) {
                        String command = decodeText("") + extraMenuNames[ i ] + "\n";
                        connection.send(command);
                        return true;
                    }
                }
            }
            if (serverNames != null) {
                for (int i = 0; i != serverNames.length; ++i) {
                    if (event.target == serverMenuItems[ i ]) {
                        connectTo(serverNames[ i ]);
                        return true;
                    }
                }
                return true;
            }
        }
        return true;
    }

    /**
     * Splits at the first colon only: "nick:secret" sets serverPassword to "secret" and returns
     * "nick", and "a:b:c" keeps "b:c" as the password. Without a colon the nick is returned
     * unchanged and serverPassword keeps its previous value.
     */
    private String splitPassword(String nick) {
        int pos = nick.indexOf(':');
        if (pos >= 0) {
            serverPassword = nick.substring(pos + 1);
            nick = nick.substring(0, pos);
        }
        return nick;
    }

    /**
     * Entry point of the thread started by startSession, so the first connection is built off the
     * event thread.
     */
    public void run() {
        runSession();
    }

    public boolean handleEvent(Event event) {
        boolean flowSwitch = Labels.flowSwitch;
        switch (event.id) {
            // Without a connection the frame is disposed. When no channel window is open and no
            // ChannelList entry is connected, the quit command is sent instead. Otherwise the
            // frame is only hidden and marked not visible, so the open channels keep running.
            case Event.WINDOW_DESTROY:
                if (connection == null) {
                    dispose();
                    return true;
                }
                if ((channelManager.countOpenChannels() == 0) && (channels.countConnected() == 0)) {
                    irc.reconnect = false;
                    String command = decodeText("") + quitMessage + "\n";
                    connection.send(command);
                    if (!flowSwitch) {
                        return true;
                    }
                }
                irc.frameVisible = false;
                transcript.setActive(false);
                hide();
                return true;

            case Event.KEY_PRESS:
                switch (event.key) {
                    case Event.TAB:
                        if ((event.modifiers & Event.SHIFT_MASK) != 0) {
                            toggleFocus(event);
                            if (!flowSwitch) {
                                return true;
                            }
                        }
                        toggleFocus(event);
                        return true;

                    // Enter on the connect button starts the session; Enter anywhere else goes to
                    // the default handling.
                    case Event.ENTER:
                        if (event.target == connectButton) {
                            startSession();
                            return true;
                        }
                        return super.handleEvent(event);

                    default:
                        return super.handleEvent(event);
                }

            default:
                break;
        }
        return super.handleEvent(event);
    }

    /**
     * Checks only the item at index and clears the rest of the style menu. Unlike selectSize, it
     * stores no index.
     */
    void selectStyle(int index) {
        for (int i = 0; i < styleNames.length; ++i) {
            styleItems[ i ].setState(false);
        }
        styleItems[ index ].setState(true);
    }

    /**
     * Takes every menu off the bar before addMenus puts back those that apply; the extras and
     * servers menus are skipped only while they are null.
     */
    void removeMenus() {
        menuBar.remove(fileMenu);
        menuBar.remove(optionsMenu);
        menuBar.remove(viewMenu);
        menuBar.remove(toolsMenu);

        if (extrasMenu != null) {
            menuBar.remove(extrasMenu);
        }
        if (serversMenu != null) {
            menuBar.remove(serversMenu);
        }
        menuBar.remove(fontMenu);
        menuBar.remove(helpMenu);
    }

    // Undoes the position-dependent XOR applied to the stored strings.
    private static String decodeText(String encoded) {
        // Each character is XORed with a salt that repeats every five positions (68, 109, 97, 47,
        // 76). Because XOR with the same value undoes itself, applying the method twice returns
        // the input. An empty input gives an empty result.
        char[] chars = encoded.toCharArray();
        int size = chars.length;

        for (int i = 0; i < size; ++i) {
            char c = chars[i];
            int salt;

            switch (i % 5) {
                case 0:
                    salt = 68;
                    break;
                case 1:
                    salt = 109;
                    break;
                case 2:
                    salt = 97;
                    break;
                case 3:
                    salt = 47;
                    break;
                default:
                    salt = 76;
                    break;
            }

            chars[i] = (char)(c ^ salt);
        }

        return new String(chars);
    }
}
