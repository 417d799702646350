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

    static boolean connecting = false;

    ServerConnection connection;
    TitleUpdater frameListener = new TitleUpdater(this);
    ClientIdentity settings = new ClientIdentity();
    ChannelList channels;
    InputDialog aboutDialog = new InputDialog(Labels.promptTitle, "", decodeText(""), false);
    WordList dialogModel;
    EntryEditDialog connectDialog;
    ChannelManager userTable;
    AliasTable documentLoader = new AliasTable();
    EntryEditorDialog optionsDialog = new EntryEditorDialog(this, true, documentLoader);
    NameList ignoreList = new NameList();
    GridBagLayout gridLayout = new GridBagLayout();
    GridBagConstraints constraints = new GridBagConstraints();
    MenuBar menuBar = new MenuBar();
    AboutFrame infoDialog = new AboutFrame();
    CheckboxMenuItem networkItems[];
    String networkNames[];
    AppletContext appletContext;
    URL pageUrl = null;
    String quitMessage;
    boolean sendOnStart;

    String sizeNames[] = {
        decodeText(""), decodeText(""), decodeText(""), decodeText(""),
        decodeText(""), decodeText("")
    };
    CheckboxMenuItem sizeItems[] = new CheckboxMenuItem[sizeNames.length];
    String styleNames[] = {
        Labels.plainStyle, Labels.boldStyle, Labels.italicStyle
    };
    CheckboxMenuItem styleItems[] = new CheckboxMenuItem[styleNames.length];
    String fontName;
    String fontSize;
    String fontStyle;
    int sizeIndex;

    Image logoImage;
    Image smallImage;
    int logoWidth;
    int logoHeight;
    int smallWidth;
    int smallHeight;
    int imageWidth;
    int imageHeight;
    int altWidth;
    int altHeight;
    MediaTracker mediaTracker;

    Color backgroundColor;

    TimerFrame historyDialog = new TimerFrame();
    AppletHost popupDialog = new AppletHost();
    ChatWindow transcript;

    CheckboxMenuItem optionOff = new CheckboxMenuItem(Labels.awayOnIdleLabel);
    CheckboxMenuItem optionOn = new CheckboxMenuItem(Labels.autoJoinLabel);
    CheckboxMenuItem optionTimestamps = new CheckboxMenuItem(Labels.timestampsLabel);
    CheckboxMenuItem optionBeep = new CheckboxMenuItem(Labels.beepLabel);
    CheckboxMenuItem optionLogging = new CheckboxMenuItem(Labels.loggingLabel);
    CheckboxMenuItem optionCompact = new CheckboxMenuItem(Labels.compactLabel);
    CheckboxMenuItem optionShowJoins = new CheckboxMenuItem(Labels.showJoinsLabel);

    String sendButtonText = new String(Labels.connectButton);
    Label inputLabel = new Label(Labels.nickLabel);
    Button sendButton = new Button(sendButtonText);
    TextField nickField = new TextField(20);
    Checkbox passwordCheckbox;
    Checkbox notifyCheckbox;
    TextField passwordField = new TextField(15);
    CommandHandler statusBar;

    int pendingCount;

    String extraMenuNames[];
    MenuItem extraMenuItems[];

    InputDialog serverDialog = new InputDialog(Labels.extrasTitle, Labels.extrasText, decodeText(""), false);
    MenuItem channelMenuItems[];

    NamedInputDialog helpBox = new NamedInputDialog(this);
    String channelNames[];
    int serverIndex = 0;

    MainPanel mainPanel;
    InputField inputField = new InputField(outputColumns, outputRows);
    Dimension size;

    String host;
    String port;
    String nickname;
    boolean autoJoin;
    String startupTarget;

    String serverPassword;

    Menu fileMenu;
    Menu editMenu;
    Menu viewMenu;
    Menu toolsMenu;
    Menu extrasMenu;
    Menu channelsMenu;
    Menu windowMenu;
    Menu helpMenu;
    Menu serverMenu;
    Menu fontFamilyMenu;
    Menu fontStyleMenu;
    Menu fontSizeMenu;
    static String blankText = decodeText("");
    irc session;
    static int outputColumns = 80;
    static int outputRows = 30;

    void toggleFocus(Event event) {
        if (event.target == nickField) {
            sendButton.requestFocus();
            return;
        }
        if (event.target == sendButton) {
            nickField.requestFocus();
        }
    }

    void addMenus() {
        menuBar.add(fileMenu);
        menuBar.add(editMenu);
        if (irc.fullMenus) {
            menuBar.add(viewMenu);
        }
        menuBar.add(toolsMenu);
        if (extraMenuNames != null) {
            menuBar.add(extrasMenu);
        }
        if ((channelNames != null) && irc.fullMenus) {
            menuBar.add(channelsMenu);
        }
        menuBar.add(windowMenu);
        menuBar.add(helpMenu);
    }

    void sendCommand(String data) {
        ChatWindow output;
        ChannelWindow channelWindow;
        ChatPanel chatPanel;
        String channel = irc.windowTabs.getSelectedName();
        String target = null;
        String targetChannel = null;
        if ((channelWindow = userTable.findChannel(channel)) != null) {
            output = channelWindow.outputView;
            target = channel;
        } else if ((chatPanel = channels.findChannel(channel)) != null) {
            output = chatPanel.outputView;
            targetChannel = channel;
        } else {
            output = transcript;
        }
        StringTokenizer tokens = new StringTokenizer(data, "");
        while (tokens.hasMoreTokens()) {
            String command = tokens.nextToken();
            String outgoingData = statusBar.handleCommand(command, output,
                    target, targetChannel);
            connection.send(outgoingData);
        }
    }

    void setSkin(char direction) {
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

    ChatFrame(String host, String port, boolean autoJoin,
            String startupTarget, String serverName, String nick,
            Image logoImage, String logoWidthStr, String logoHeightStr,
            Image smallImage, String smallWidthStr, String smallHeightStr,
            String infoAction, String sendButtonText, String labelsFile,
            String phrasesFile, ServerEntry[] hosts, irc parent,
            String helpFile, String aliasFile, String aliasFile2,
            String wordFile, String wordFile2, String autoFile,
            String ignoreFile, String ignoreFile2, String ignoreFile3,
            String fontName, String fontSize, String fontStyle,
            String fontType, String aliasFiles, String aliasFiles2,
            String ignoreFiles, String ignoreFiles2, String wordFiles,
            String wordFiles2, String wordFiles3, String aliasFiles3,
            String ignoreFiles3, String helpFiles, String helpFiles2,
            String autoFiles, String autoFiles2, String phrasesFile2,
            String phrasesFile3, String aliasFile3, String wordFile3,
            String helpFile2, String autoFile2, String labelsFile2,
            String labelsFile3, String optionOnText,
            AudioClip alertSound, AppletContext appletContext,
            String webPage, String quitText, boolean printCommands,
            String channels[], String networks[], String menuItems[], String channelNames[]) {
        super();
        boolean flowSwitch = Labels.flowSwitch;
        // the frame's listeners keep AWT from posting WINDOW_DESTROY to handleEvent, so a close request posts it here
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                handleEvent(new Event(ChatFrame.this, Event.WINDOW_DESTROY, null));
            }
        });

        if (!irc.separateWindow) {
            hide();
        }

        System.out.println(settings.getVersionString() + decodeText(""));
        System.out.println(decodeText(""));

        this.host = host;
        this.port = port;
        this.autoJoin = autoJoin;
        this.startupTarget = startupTarget;

        settings.setServerName(serverName);

        this.nickname = nick;
        session = parent;

        this.logoImage = logoImage;
        this.smallImage = smallImage;

        this.appletContext = appletContext;
        sendOnStart = printCommands;

        if (irc.extrasEnabled) {
            extraMenuNames = menuItems;
            if (flowSwitch) {
                extraMenuNames = null;
            }
        } else {
            extraMenuNames = null;
        }

        this.channelNames = channelNames;

        try {
            if (webPage != null) {
                pageUrl = new URL(webPage);
            }
        } catch (MalformedURLException e) {
            pageUrl = null;
        }

        URL base = null;

        try {
            base = new URL(parent.getCodeBase(), decodeText(""));
        } catch (MalformedURLException e) {
        }

        if (base != null) {
            documentLoader.setBase(base);
        }

        quitMessage = quitText;

        if (infoAction == null) {
            backgroundColor = new Color(192, 192, 192);
        }
        if ((infoAction != null) || flowSwitch) {
            backgroundColor = new Color(Integer.parseInt(infoAction, 16));
        }

        if (((optionOnText != null) && optionOnText.toUpperCase().equals(decodeText("")))) {
            optionOn.setState(true);
            if (flowSwitch) {
                optionOn.setState(false);
            }
        } else {
            optionOn.setState(false);
        }

        setTitle(settings.getVersionString());

        dialogModel = new WordList();
        connectDialog = new EntryEditDialog(this, true, dialogModel);

        this.channels = new ChannelList(settings, dialogModel, documentLoader,
                historyDialog, aboutDialog, ignoreList, this, phrasesFile, hosts,
                helpFile, aliasFile, aliasFile2, wordFile, wordFile2, autoFile,
                aliasFile3, wordFile3, helpFile2, autoFile2,
                ignoreFile, ignoreFile2, ignoreFile3,
                phrasesFile2, phrasesFile3, alertSound, optionBeep,
                appletContext, pageUrl, quitText, channels,
                networks, menuItems);

        userTable = new ChannelManager(settings, this.channels, dialogModel,
                documentLoader, historyDialog, aboutDialog,
                ignoreList, this, labelsFile, hosts, fontName,
                fontSize, fontStyle, fontType, aliasFiles, aliasFiles2,
                ignoreFiles, ignoreFiles2, wordFiles, wordFiles2,
                wordFiles3, aliasFiles3, ignoreFiles3, helpFiles, helpFiles2,
                autoFiles, autoFiles2, labelsFile2, labelsFile3,
                appletContext, pageUrl, quitText, channels, networks, menuItems);

        irc.windowTabs.setManagers(userTable, this.channels, popupDialog);
        historyDialog.setChannelManager(userTable);
        statusBar = new CommandHandler(settings, this.channels, dialogModel,
                userTable, documentLoader, historyDialog,
                ignoreList, quitText);

        appletContext.showStatus(Labels.loadingStatus);
        mediaTracker = new MediaTracker(this);
        int imageCount = 0;

        if ((logoImage != null) || (smallImage != null)) {
            if (logoImage != null) {
                imageWidth = Integer.parseInt(logoWidthStr);
                imageHeight = Integer.parseInt(logoHeightStr);
                mediaTracker.addImage(logoImage, imageCount++);
            }
            if (smallImage != null) {
                altWidth = Integer.parseInt(smallWidthStr);
                altHeight = Integer.parseInt(smallHeightStr);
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
        if (irc.showJoins) {
            imageCount = irc.toolbar.trackImages(mediaTracker, imageCount);
        }
        if (irc.twelfthImage != null) {
            mediaTracker.addImage(irc.twelfthImage, imageCount++);
        }
        if (irc.thirteenthImage != null) {
            mediaTracker.addImage(irc.thirteenthImage, imageCount++);
        }
        // The host table always has ten slots.
        for (int i = 0; i != 10; ++i) {
            if (hosts[i] != null) {
                mediaTracker.addImage(hosts[i].getImage(), imageCount++);
            }
        }
        int imageTotal = irc.imageNames.size();
        for (int i = 0; i != imageTotal; ++i) {
            mediaTracker.addImage((Image) irc.imageList.elementAt(i),
                    imageCount++);
        }
        if (irc.lastImage != null) {
            mediaTracker.addImage(irc.lastImage, imageCount++);
        }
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
                logoHeight, smallWidth, smallHeight, imageWidth, imageHeight,
                altWidth, altHeight, backgroundColor);

        for (int i = 0; i != 10; ++i) {
            if (hosts[i] != null) {
                hosts[i].setImageSize(hosts[i].image.getWidth(this), hosts[i].image.getHeight(this));
            }
        }

        appletContext.showStatus("");
        parent.loadingFinished();
        notifyCheckbox = new Checkbox(Labels.showCommandsLabel);

        if (printCommands) {
            notifyCheckbox.setState(true);
        }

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

        if ((!autoJoin) && (startupTarget == null)) {
            repaint();
            setBackground(backgroundColor);

            GridBagLayout gridLayout2 = new GridBagLayout();
            GridBagConstraints constraints2 = new GridBagConstraints();

            mainPanel.setLayout(gridLayout2);
            constraints2.gridx = 1;
            constraints2.gridy = 1;
            gridLayout2.setConstraints(inputLabel, constraints2);
            mainPanel.add(inputLabel);

            constraints2.gridx = 2;
            constraints2.gridy = 1;
            gridLayout2.setConstraints(nickField, constraints2);
            mainPanel.add(nickField);
            sendButton.setBackground(ColorPalette.parseHexColor(sendButtonText));
            constraints2.gridx = 3;
            constraints2.gridy = 1;
            gridLayout2.setConstraints(sendButton, constraints2);
            mainPanel.add(sendButton);

            passwordCheckbox = new Checkbox(Labels.userNameLabel);
            passwordCheckbox.setState(true);
            constraints2.gridx = 1;
            constraints2.gridy = 2;
            gridLayout2.setConstraints(passwordCheckbox, constraints2);
            mainPanel.add(passwordCheckbox);

            passwordField.setEditable(false);
            constraints2.gridx = 2;
            constraints2.gridy = 2;
            gridLayout2.setConstraints(passwordField, constraints2);
            mainPanel.add(passwordField);
            constraints2.gridx = 1;
            constraints2.gridy = 3;
            gridLayout2.setConstraints(notifyCheckbox, constraints2);
            mainPanel.add(notifyCheckbox);

            nickField.requestFocus();
            setBounds(irc.frameX, irc.frameY, irc.loginWidth, irc.loginHeight);
            mainPanel.validate();
            validate();
            return;
        }
        startSession();
    }

    void applyFont(Font font) {
        MenuFonts.setMenuFont(fileMenu, font);
        MenuFonts.setMenuFont(editMenu, font);
        MenuFonts.setMenuFont(viewMenu, font);
        MenuFonts.setMenuFont(toolsMenu, font);
        MenuFonts.setMenuFont(windowMenu, font);
        MenuFonts.setMenuFont(helpMenu, font);
        if (channelsMenu != null) {
            MenuFonts.setMenuFont(channelsMenu, font);
        }
        if (extrasMenu != null) {
            MenuFonts.setMenuFont(extrasMenu, font);
        }
        MenuFonts.setMenuFont(serverMenu, font);
        MenuFonts.setMenuFont(fontFamilyMenu, font);
        MenuFonts.setMenuFont(fontStyleMenu, font);
        MenuFonts.setMenuFont(fontSizeMenu, font);
        removeMenus();
        addMenus();
    }

    void selectNetwork(int index) {
        for (int i = 0; i < networkNames.length; ++i) {
            networkItems[i].setState(false);
        }
        networkItems[index].setState(true);
    }

    void startSession() {
        String nick;
        boolean flowSwitch = Labels.flowSwitch;

        if ((autoJoin || (startupTarget != null) || (!nickField.getText().equals("")))) {

            mainPanel.setLayout(gridLayout);
            setBounds(irc.frameX, irc.frameY, irc.frameWidth, irc.frameHeight);

            irc.initSession();
            transcript = new ChatWindow(100, appletContext, null,
                    null, channels, null);
            transcript.setAutoScroll(irc.frameVisible);

            if (notifyCheckbox.getState()) {
                sendOnStart = true;
            }

            nickChosen: {
                if (startupTarget != null) {
                    startupTarget = splitPassword(startupTarget);
                    settings.setNickName(startupTarget);
                    if (!flowSwitch) {
                        break nickChosen;
                    }
                }

                if (autoJoin) {
                    settings.setNickName(randomLetters(irc.randomNickLength));
                    if (!flowSwitch) {
                        break nickChosen;
                    }
                }

                nick = splitPassword(nickField.getText());
                settings.setNickName(nick);
                mainPanel.remove(inputLabel);
                mainPanel.remove(nickField);
                mainPanel.remove(sendButton);
                mainPanel.remove(passwordCheckbox);
                mainPanel.remove(passwordField);
                mainPanel.remove(notifyCheckbox);
            }

            userChosen: {
                if ((passwordCheckbox != null) && (!passwordCheckbox.getState()) &&
                        (!passwordField.getText().equals(""))) {
                    settings.setUserName(passwordField.getText());
                    if (!flowSwitch) {
                        break userChosen;
                    }
                }
                if (irc.userName != null) {
                    settings.setUserName(irc.userName);
                    if (flowSwitch) {
                        settings.setUserName(randomLetters(9));
                    }
                } else {
                    settings.setUserName(randomLetters(9));
                }
            }

            if (extraMenuNames != null) {
                extraMenuItems = new MenuItem[ extraMenuNames.length ];
            }
            if (channelNames != null) {
                channelMenuItems = new MenuItem[ channelNames.length ];
            }
            buildMenus();
            if (irc.showMenuBar) {
                setMenuBar(menuBar);
            }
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

            logoImage = null;
            smallImage = null;
            if (irc.identEnabled && (irc.identAllowed)) {
                new IdentServer(settings.getUserName());
            }
            new Thread(this).start();
        }
    }

    void runSession() {
        connecting = true;

        while (true) {
            if (irc.frameVisible) {
                transcript.appendText(Labels.connectingTo + " " + host, ColorPalette.channelText, false);
            } else if (!irc.separateWindow) {
                transcript.setAutoScroll(true);
                transcript.appendText(Labels.connectingTo + " " + host, ColorPalette.channelText, false);
                transcript.setAutoScroll(false);
            }

            connection = new ServerConnection(this, transcript, frameListener,
                    settings, host, port, session, nickname,
                    serverPassword, channels, dialogModel, userTable,
                    popupDialog, historyDialog, aboutDialog, ignoreList,
                    optionOff, optionOn, sendOnStart, optionTimestamps,
                    appletContext);

            // The next connection attempt goes to the following entry of the list.
            if (channelNames != null) {
                host = channelNames[ serverIndex++ ];
                if (serverIndex == channelNames.length) {
                    serverIndex = 0;
                }
                if (!connecting) {
                    continue;
                }
            }

            channels.setConnection(connection);
            channels.setChannelManager(userTable);
            userTable.setConnection(connection);
            historyDialog.setConnection(connection);
            popupDialog.setConnection(connection);
            ignoreList.setConnection(connection);
            dialogModel.setConnection(connection);
            aboutDialog.setOutput(connection);
            serverDialog.setOutput(connection);
            break;
        }
        if (irc.wordListData != null) {
            dialogModel.processInput(irc.wordListData);
        }
        if (irc.ignoreListData != null) {
            ignoreList.processInput(irc.ignoreListData);
        }
    }

    void buildMenus() {
        int i;

        fileMenu = new Menu(Labels.fileMenu);
        editMenu = new Menu(Labels.optionsMenu);
        viewMenu = new Menu(Labels.viewMenu);
        serverMenu = new Menu(Labels.timerMenu);
        toolsMenu = new Menu(Labels.toolsMenu);
        extrasMenu = new Menu(Labels.extrasMenu);
        channelsMenu = new Menu(Labels.serversMenu);
        windowMenu = new Menu(Labels.fontMenu);
        helpMenu = new Menu(Labels.helpMenu);

        menuBar.add(fileMenu);
        menuBar.add(editMenu);

        if (irc.fullMenus) {
            menuBar.add(viewMenu);
        }

        menuBar.add(toolsMenu);

        if (extraMenuNames != null) {
            menuBar.add(extrasMenu);
        }
        if ((channelNames != null) && irc.fullMenus) {
            menuBar.add(channelsMenu);
        }
        menuBar.add(windowMenu);
        menuBar.add(helpMenu);
        menuBar.setHelpMenu(helpMenu);
        fileMenu.add(new MenuItem(Labels.reconnectItem));
        fileMenu.add(new MenuItem(Labels.disconnectItem));
        fileMenu.addSeparator();
        fileMenu.add(new MenuItem(Labels.quitItem));
        editMenu.add(optionOff);
        editMenu.add(optionOn);
        editMenu.add(optionTimestamps);

        if (irc.showTimestamps) {
            optionTimestamps.setState(true);
        }

        editMenu.add(optionBeep);

        if (irc.beep) {
            optionBeep.setState(true);
        }
        editMenu.add(optionLogging);

        if (irc.logging) {
            optionLogging.setState(true);
        }
        editMenu.add(optionCompact);

        if (irc.compact) {
            optionCompact.setState(true);
        }
        editMenu.add(optionShowJoins);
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
        viewMenu.add(new MenuItem(""));
        viewMenu.add(serverMenu);
        serverMenu.add(new MenuItem(Labels.startTimerItem));
        serverMenu.add(new MenuItem(Labels.stopTimerItem));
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

        if (channelNames != null) {
            if (irc.channelsHelpEnabled) {
                channelsMenu.add(new MenuItem(Labels.connectToItem));
                channelsMenu.add(new MenuItem(""));
            }
            for (i = 0; i != channelNames.length; ++i) {
                channelMenuItems[ i ] = new MenuItem(channelNames[ i ]);
                channelsMenu.add(channelMenuItems[ i ]);
            }
        }

        fontFamilyMenu = new Menu(Labels.fontMenu);
        fontStyleMenu = new Menu(Labels.fontSizeMenu);
        fontSizeMenu = new Menu(Labels.fontStyleMenu);
        windowMenu.add(fontFamilyMenu);
        windowMenu.add(fontStyleMenu);
        windowMenu.add(fontSizeMenu);
        networkNames = transcript.getFontNames();
        networkItems = new CheckboxMenuItem[networkNames.length];

        for (i = 0; i != networkNames.length; ++i) {
            networkItems[i] = new CheckboxMenuItem(networkNames[i]);
            fontFamilyMenu.add(networkItems[i]);
        }

        for (i = 0; i != sizeNames.length; ++i) {
            sizeItems[i] = new CheckboxMenuItem(sizeNames[i]);
            fontStyleMenu.add(sizeItems[i]);
        }

        for (i = 0; i != styleNames.length; ++i) {
            styleItems[ i ] = new CheckboxMenuItem(styleNames[ i ]);
            fontSizeMenu.add(styleItems[ i ]);
        }

        fontName = networkNames[ irc.defaultFontFamily ];
        fontSize = sizeNames[ irc.defaultFontSize ];
        fontStyle = styleNames[ irc.defaultFontStyle ];

        selectNetwork(irc.defaultFontFamily);
        selectStyle(irc.defaultFontStyle);
        selectSize(irc.defaultFontSize);
        updateFont();

        if (pageUrl != null) {
            helpMenu.add(new MenuItem(Labels.homePageItem));
            helpMenu.add(new MenuItem(""));
        }

        helpMenu.add(new MenuItem(Labels.infoItem));
    }

    void updateFont() {
        int style = 0;
        if (fontStyle.equals(Labels.plainStyle)) {
            style = 0;
        } else if (fontStyle.equals(Labels.italicStyle)) {
            style = 2;
        } else if (fontStyle.equals(Labels.boldStyle)) {
            style = 1;
        }

        Font font = new Font(fontName, style, AppletHost.fontSizes[sizeIndex]);

        transcript.setContentFont(font, irc.lineGap);
        inputField.setFont(font);
        applyFont(font);
    }

    public void setFontStyle(String name) {
        for (int i = 0; i != networkNames.length; ++i) {
            if (name.equalsIgnoreCase(networkNames[ i ])) {
                fontName = networkNames[ i ];
                updateFont();
                return;
            }
        }
    }

    public void actionPerformed(ActionEvent event) {

        if (event.getSource() == inputField) {
            String command = inputField.getText();
            inputField.setText("");
            String outgoingData = statusBar.handleCommand(command,
                transcript, null, null);

            connection.send(outgoingData);
        }
    }

    void selectSize(int index) {
        for (int i = 0; i < sizeNames.length; ++i) {
            sizeItems[ i ].setState(false);
        }
        sizeItems[ index ].setState(true);
        sizeIndex = index;
    }

    static String randomLetters(int length) {
        byte[] bytes = new byte[ length ];

        for (int i = 0; i != length; ++i) {
            Double randomValue = new Double(26.0 * Math.random());
            bytes[ i ] = (byte) ('a' + randomValue.byteValue());
        }
        return new String(bytes);
    }

    int getActiveCount() {
        int numActive = 0;

        if (irc.frameVisible) {
            ++numActive;
        }
        numActive += userTable.countOpenChannels();
        numActive += channels.countConnected();
        return numActive;
    }

    void connectTo(String server) {
        int port_index;

        irc.reconnect = true;

        if (connection != null) {
            String command = decodeText("") + quitMessage + "\n";

            connection.send(command);
        }
        port_index = server.indexOf(':');
        if (port_index < 0) {
            host = server;
            port = decodeText("");
            if (Labels.flowSwitch) {
                host = server.substring(0, port_index);
                port = server.substring(port_index + 1);
            }
        } else {
            host = server.substring(0, port_index);
            port = server.substring(port_index + 1);
        }
        runSession();
    }

    void moveFocusBack(Event event) {
        if (event.target == nickField) {
            sendButton.requestFocus();
            return;
        }
        if (event.target == sendButton) {
            nickField.requestFocus();
        }
    }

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

    public boolean action(Event event, Object action) {
        boolean flowSwitch = Labels.flowSwitch;

        if ((event.target instanceof Button) && sendButtonText.equals(action)) {
            startSession();
        }
        if (event.target == passwordCheckbox) {
            if (!passwordCheckbox.getState()) {
                passwordField.setEditable(true);
                passwordField.requestFocus();
                if (flowSwitch) {
                    passwordField.setEditable(false);
                }
            } else {
                passwordField.setEditable(false);
            }
        }
        if ((event.target == nickField) || (event.target == passwordField)) {
            startSession();
        }
        if (event.target == inputField) {
            String inputLine = inputField.getText();
            inputField.setText("");

            String command = statusBar.handleCommand(inputLine,
                transcript, null, null);

            connection.send(command);
            return true;
        }
        if (event.target instanceof LinkLabel) {
            String nick = ((LinkLabel) event.target).getSelectedEntry();
            if (nick.charAt(0) == '@') {
                nick = nick.substring(1);
            }
            String command = decodeText("") + nick + "\n";
            connection.send(command);
            return true;
        }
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

        if (event.target instanceof CheckboxMenuItem) {
            int currentFont = -1;
            int currentStyle = -1;
            int currentSize = -1;

            // Each group keeps exactly one checked item.
            for (int i = 0; i != networkNames.length; ++i) {
                if (networkItems[ i ].getState()) {
                    currentFont = i;
                }
                if (networkItems[ i ] == event.target) {
                    selectNetwork(i);
                    fontName = networkNames[ i ];
                    updateFont();
                    if (flowSwitch) {
                        networkItems[ i ].setState(false);
                    }
                } else {
                    networkItems[ i ].setState(false);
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
                networkItems[ currentFont ].setState(true);
            }
            if (currentStyle >= 0) {
                styleItems[ currentStyle ].setState(true);
            }
            if (currentSize >= 0) {
                sizeItems[ currentSize ].setState(true);
            }
            return true;
        }

        if (event.target instanceof MenuItem) {
            String stringChoice = (String) action;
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
            if (stringChoice.equals(Labels.quitItem)) {
                irc.reconnect = false;

                String command = decodeText("") + quitMessage + "\n";

                connection.send(command);
                return true;
            }
            if (stringChoice.equals(Labels.aboutItem)) {
                aboutDialog.setPrompt(Labels.promptText);
                aboutDialog.show();
                return true;
            }
            if (stringChoice.equals(Labels.connectToItem)) {
                helpBox.show();
                return true;
            }
            if (stringChoice.equals(Labels.aliasesItem)) {
                optionsDialog.showDialog();
                return true;
            }
            if (stringChoice.equals(Labels.wordsItem)) {
                connectDialog.showDialog();
                return true;
            }
            if (stringChoice.equals(Labels.ignoreListItem)) {
                ignoreList.showList();
                return true;
            }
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
                historyDialog.show();
                return true;
            }
            if (stringChoice.equals(Labels.stopTimerItem)) {
                String command = decodeText("");
                connection.send(command);
                historyDialog.stopTiming();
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
            if (stringChoice.equals(Labels.hideItem)) {
                hide();
                irc.frameVisible = false;
                transcript.setAutoScroll(false);
                return true;
            }
            if (stringChoice.equals(Labels.homePageItem)) {
                appletContext.showDocument(pageUrl, decodeText(""));
                return true;
            }
            if (stringChoice.equals(Labels.extrasItem)) {
                serverDialog.show();
                return true;
            }
            if (extraMenuNames != null) {
                for (int i = 0; i != extraMenuNames.length; ++i) {
                    if (event.target == extraMenuItems[ i ]) {
                        String command = decodeText("") + extraMenuNames[ i ] + "\n";
                        connection.send(command);
                        return true;
                    }
                }
            }
            if (channelNames != null) {
                for (int i = 0; i != channelNames.length; ++i) {
                    if (event.target == channelMenuItems[ i ]) {
                        connectTo(channelNames[ i ]);
                        return true;
                    }
                }
                return true;
            }
        }
        return true;
    }

    private String splitPassword(String nick) {
        int pos = nick.indexOf(':');
        if (pos >= 0) {
            serverPassword = nick.substring(pos + 1);
            nick = nick.substring(0, pos);
        }
        return nick;
    }

    public void run() {
        runSession();
    }

    public boolean handleEvent(Event event) {
        boolean flowSwitch = Labels.flowSwitch;
        switch (event.id) {
            case Event.WINDOW_DESTROY:
                if (connection == null) {
                    dispose();
                    return true;
                }
                if ((userTable.countOpenChannels() == 0) && (channels.countConnected() == 0)) {
                    irc.reconnect = false;
                    String command = decodeText("") + quitMessage + "\n";
                    connection.send(command);
                    if (!flowSwitch) {
                        return true;
                    }
                }
                irc.frameVisible = false;
                transcript.setAutoScroll(false);
                hide();
                return true;

            case Event.KEY_PRESS:
                switch (event.key) {
                    case 9:
                        if ((event.modifiers & Event.SHIFT_MASK) != 0) {
                            toggleFocus(event);
                            if (!flowSwitch) {
                                return true;
                            }
                        }
                        moveFocusBack(event);
                        return true;

                    case 10:
                        if (event.target == sendButton) {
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

    void selectStyle(int index) {
        for (int i = 0; i < styleNames.length; ++i) {
            styleItems[ i ].setState(false);
        }
        styleItems[ index ].setState(true);
    }

    void removeMenus() {
        menuBar.remove(fileMenu);
        menuBar.remove(editMenu);
        menuBar.remove(viewMenu);
        menuBar.remove(toolsMenu);

        if (extrasMenu != null) {
            menuBar.remove(extrasMenu);
        }
        if (channelsMenu != null) {
            menuBar.remove(channelsMenu);
        }
        menuBar.remove(windowMenu);
        menuBar.remove(helpMenu);
    }

    // Undoes the position-dependent XOR applied to the stored strings.
    private static String decodeText(String encoded) {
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
