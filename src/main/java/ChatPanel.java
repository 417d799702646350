import java.awt.GridLayout;
import com.ms.security.PermissionID;
import com.ms.security.PolicyEngine;

import java.awt.BorderLayout;
import java.awt.CheckboxMenuItem;
import java.awt.Color;
import java.awt.Event;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.Panel;
import java.awt.PopupMenu;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;
import java.util.GregorianCalendar;

import netscape.security.PrivilegeManager;

//
// A panel for a single IRC channel
//
class ChatPanel extends Panel implements ActionListener, 
                                         ItemListener,
                                         WindowListener {

	final int maxOutputSize =		100;
	final int inputColumns =		50;
	final int inputRows =			30;
	// The output text pane
	ChatWindow outputView;
	// A text entry field
	InputField inputField =  new InputField(inputColumns, inputRows);
	String channelName, serverName;
	String userHost =  null;
	boolean logging =  false;
	FileWriter logWriter;
	ServerConnection serverLink;
	ChatFrame connectDialog;
	boolean active =  false;

	ClientIdentity appInfo;
	ChannelList clientConfig;
	WordList panelConfig;
	EntryEditDialog helpDialog;
	ChannelManager connectionInfo;
	AliasTable serverInfo;
	TimerFrame logDialog;
	InputDialog aboutDialog;
	NameList channelCommands;
	boolean treeEnabled;
	ServerEntry serverEntries[];
	EntryEditorDialog settingsDialog;
	CommandHandler channels;
	// The menubar
	// The popup menu
	MenuBar menuBar =  new MenuBar();
	PopupMenu popupMenu =  new PopupMenu();
	AboutFrame helpPopup =  new AboutFrame();// General help
	// The menu items for font names
	// The available font names
	// The window title has been set
	// The sizes of the fonts
	CheckboxMenuItem nameItems[];
	String channelNames[];
	boolean titleSet;
	String fontSizes[] = {
		decodeString(""), decodeString(""), decodeString(""), decodeString(""), decodeString(""),
		decodeString("")
	};
	// The menu items for font sizes
	CheckboxMenuItem fontSizeItems[] =  new CheckboxMenuItem[fontSizes.length];
	String fontStyles[] = {
		Labels.stylePlain, Labels.styleBold, Labels.styleItalic
	};
	// The menu items for font styles
	CheckboxMenuItem fontStyleItems[] =  new CheckboxMenuItem[fontStyles.length];
	// The current font family, size, and style
	String fontFamily, fontSize, fontStyle;
	// The index of the selected font size
	int fontSizeIndex;
	String menuLabels[], menuSuffixes[], extraMenuLabels[];
	MenuItem menuItems[];
	MenuItem extraMenuItems[];
	InputDialog channelDialog, topicDialog = 
	       new InputDialog(Labels.topicTitle, Labels.topicPrompt, decodeString(""), false);
	ServerTree serverTree =  null;
	Frame frame =  new Frame();
	// There is an image or text label
	ImageLabel topicLabel =  new ImageLabel();
	// The button bar
	ButtonBar toolBar;
	// The status bar
	StatusBar statusBar;


	  // The menu bar pieces
	  Menu fileMenu, serverMenu, viewMenu, windowMenu, customMenu = null, 
	       extraMenu = null, settingsMenu, helpMenu, channelsSubmenu,
	       sendMenu, optionsSubmenu;
  Menu nameOptionsMenu, fontSizeMenu, fontStyleMenu;
	  MenuItem popupHelpItem;

	public boolean mouseEnter(Event evt, int x, int y) {
	    // Restore the default cursor
			frame.setCursor(0);
			return(false);
	}

	void addMenus() {
    // Reassemble the menus to use a new font size
	    menuBar.add(fileMenu);
	    if(irc.fullMenus)
	      menuBar.add(serverMenu);
	    menuBar.add(viewMenu);
	    if(irc.fullMenus)
	      menuBar.add(windowMenu);
	    if(customMenu != null) 
	      menuBar.add(customMenu);
	    if(extraMenu != null) 
	      menuBar.add(extraMenu);
	    menuBar.add(settingsMenu);
	    menuBar.add(helpMenu);
  }

	void changeFontSize(char c) {
		// Reset the size of the displayed font
			switch(c) {
	      case '-':
					if(fontSizeIndex != 0) {
		  		// Not yet at the lower limit
						fontSizeIndex--;
						selectFontSize(fontSizeIndex);
						fontSize = fontSizes[fontSizeIndex];
						updateFont();
					}
	  			break;
	      case '+' :
					if(fontSizeIndex != fontSizes.length-1) {
		  		 // Not yet at the upper limit
						fontSizeIndex++;
						selectFontSize(fontSizeIndex);
						fontSize = fontSizes[fontSizeIndex];
						updateFont();
					}
	  			break;
			}
	}

	void selectName(int which) {
		// Change which font menu name is selected
			
				for(int i=0;i<channelNames.length;i++)
					nameItems[i].setState(false);
	    nameItems[which].setState(true);
	}

	public void itemStateChanged(ItemEvent evt) {
		// Process font selection changes
			int selectedName =  -1;
	    int selectedStyle =  -1;
	    int selectedSize =  -1;
				for(int i=0;i<channelNames.length;i++) {
		    if(nameItems[i].getState()) {
	      	selectedName = i;
		  	}
	      if(nameItems[i] == evt.getSource()) {
		 	// Reset the font
		 	selectName(i);
		 	fontFamily = channelNames[i];
		 	updateFont();
		 	if(Labels.flowFlag)
		 	  nameItems[i].setState(false);
	      }
	      else
		 	nameItems[i].setState(false);
	    }
    
	    // Process font styles
				for(int i=0;i<fontStyles.length;i++) {
		    if(fontStyleItems[i].getState()) {
	      	selectedStyle = i;
		  	}
	      if(fontStyleItems[i] == evt.getSource()) {
		 	// Reset the font;
		 	selectFontStyle(i);
		 	fontStyle = fontStyles[i];
		 	updateFont();
		 	if(Labels.flowFlag)
		 	  fontStyleItems[i].setState(false);
	      }
	      else
		fontStyleItems[i].setState(false);
	    }
    
	    // Process font sizes
				for(int i=0;i<fontSizes.length;i++) {
		    if(fontSizeItems[i].getState()) {
	      	selectedSize = i;
		  	}
	      if(fontSizeItems[i] == evt.getSource()) {
		 	// Reset the font;
		 	selectFontSize(i);
		 	fontSize = fontSizes[i];
		 	updateFont();
		 	if(Labels.flowFlag)
		 	  fontSizeItems[i].setState(false);
	      }
	      else
		fontSizeItems[i].setState(false);
	    }
    
	    // Restore previous selections
				if(selectedName >= 0)
		    nameItems[selectedName].setState(true);
			if(selectedStyle >= 0)
		    fontStyleItems[selectedStyle].setState(true);
			if(selectedSize >= 0)
		    fontSizeItems[selectedSize].setState(true);
	}

	public void windowClosing(WindowEvent e) {
	    disconnect();
	}

	void addPopupItems() {
			if(irc.showPopupHelp)
    {
	      popupMenu.add("");
	      popupMenu.add(popupHelpItem);
    }
	}

	void updateFont() {
		// Reset the font for display and menu items
			int style =  Font.PLAIN;
    
	    if(fontStyle.equals(Labels.stylePlain))
	      style = Font.PLAIN;
				else if(fontStyle.equals(Labels.styleItalic))
	      style = Font.ITALIC;
				else if(fontStyle.equals(Labels.styleBold))
	      style = Font.BOLD;
	    Font usefont =  new Font(fontFamily, style, 
					AppletHost.fontSizes[fontSizeIndex]);
	    outputView.setContentFont(usefont, irc.fontSetting);
	    inputField.setFont(usefont);
	    topicLabel.setFont(usefont);
	    applyFont(usefont);
	}

	public void actionPerformed(ActionEvent evt) {
		// Process a menu item or key entered
	    if(evt.getSource() instanceof TextField && 
					active) {
	      String input = inputField.submit();
	      serverLink.send(channels.handleCommand(input, outputView,
						     null, channelName));
	      if(input.length() != 0 && input.charAt(0) != '/')
				appendText(""+appInfo.nickName+
						   decodeString("")+
						   input, ColorPalette.blackText, true);
	      toolBar.reset();
	      return;
	    }
    
						if(!(evt.getSource() instanceof MenuItem))
	      return;
    
						if(menuLabels != null) {
							for(int i=0;i<menuLabels.length;i++)
				if(evt.getSource() == menuItems[i]) {
		  	String label = menuLabels[i];
		  	if(menuSuffixes[i] != null)
		    			label += channelName + menuSuffixes[i];
		  	appendText(decodeString("")+
						     appInfo.getNickName()+
						     " "+label, ColorPalette.topicText, true);
		  	serverLink.send(decodeString("")+
						    		channelName+
						    		decodeString("")+
						    		label+decodeString(""));
		  	return;
				}
		}
    
	    String command = evt.getActionCommand();
	    if(command.equals(Labels.closeItem)) {
							if(connectDialog.getActiveCount() == 1) {
		 	irc.reconnect =  false;
		 	serverLink.send(decodeString("")+
						clientConfig.title+"\n");
		 	return;
		    }
	      disconnect();
	      return;
		}
	    if(command.equals(Labels.quitItem)) {
							irc.reconnect =  false;
	      serverLink.send(decodeString("")+ 
					      clientConfig.title+"\n");
		}
			else if(command.equals(Labels.promptItem)) {
	      aboutDialog.setPrompt(Labels.promptText);
	      aboutDialog.show();
	    } else if(command.equals(Labels.aliasItem)) {
	      settingsDialog.showDialog();
	    } else if(command.equals(Labels.wordItem)) {
	      helpDialog.showDialog();
	    } else if(command.equals(Labels.nameListItem)) {
	      channelCommands.showList();
	    } else if(command.equals(Labels.numericItem)) {
							if(irc.numericOption < 0)
		serverLink.send(decodeString(""));
	      else
		serverLink. 
		  send(decodeString("")+irc.numericOption+"\n");
	    } else if(command.equals(Labels.timerItem)) {
	      logDialog.show();
	    } else if(command.equals(Labels.stopTimerItem)) {
	      serverLink.send(decodeString(""));
	      logDialog.stopTiming();
	    } else if(command.equals(Labels.clearItem)) {
	      outputView.clearContent();
	    } else if(command.equals(Labels.connectWindowItem)) {
	      connectDialog.show();
	      irc.frameVisible = true;
	      connectDialog.transcript.setActive(true);
	    } else if(command.equals(Labels.channelInfoItem)) {
	      serverLink.send(decodeString("")+
					      channelName+"\n");
		}
			if(command.equals(Labels.profileItem) &&  
					channelName != null)
	      openHelpUrl();
	    else if(command.equals(Labels.addNameItem))
	      outputView.append(irc.messagePrefix+
				      channelCommands.
				      addName(channelName), 
				      ColorPalette.channelText,
				      false);
	    else if(command.equals(Labels.removeNameItem))
	      outputView.append(irc.messagePrefix+
				      channelCommands.
				      removeName(channelName), 
				      ColorPalette.channelText,
				      false);
	    else if(extraMenuLabels != null) {
			for(int i=0;i<extraMenuLabels.length;i++)
		if(evt.getSource() == extraMenuItems[i]) {
	      	serverLink. 
		    		send(decodeString("")+
			 			extraMenuLabels[i]+"\n");
		  	return;
		}
		}

	    // Process dialog popups
				if(command.equals(Labels.topicItem))
	      topicDialog.show();
	    else if(command.equals(Labels.channelDialogItem))
	      channelDialog.show();
	    else if(command.equals(Labels.aboutItem))
	      helpPopup.show();
	    else if(command.equals(Labels.helpPageItem)) {
	      clientConfig.appletContext. 
		showDocument(clientConfig.documentUrl, 
				decodeString(""));
	    } else if(command.equals(Labels.firstModeItem) || 
					 command.equals(Labels.secondModeItem) || 
					 command.equals(Labels.thirdModeItem) || 
					 command.equals(Labels.fourthModeItem) || 
					 command.equals(Labels.fifthModeItem) || 
					 command.equals(Labels.sixthModeItem)) {
	      serverLink.send(decodeString("")+
					      channelName+
					      decodeString("")+
					      command.toUpperCase()+
					      decodeString(""));
	    } else if(command.equals(decodeString("")) && 
					 userHost != null) {
	      serverLink.send(decodeString("")+
					      channelName+
					      decodeString(""));
		}
	}

  public void

	windowOpened( WindowEvent evt ) {
	}

	public void windowDeiconified( WindowEvent evt ) {
  }

  public void windowActivated( WindowEvent evt ) {
  }

	public void setToolbarLevel(int level) {
	    toolBar.selectForegroundIndex(level);
	}

	String getHost() {
			return(userHost);
  }

  void setServerHost( String serverHostName ) {
		// Record the hostmask for this user and update the title
	    if( userHost == null )
      	    addPopupItems();

	    userHost = serverHostName
	     .substring(serverHostName.indexOf(64)+1);
	    if(irc.showHostInTitle) {
					String name =	
		    		channelName + decodeString("") + 
		    		serverHostName +
		    		"" + Labels.titleSeparator + serverName;
	      if(!Labels.flowFlag) {
		  	frame.setTitle(name);
		  	titleSet =  true;
			return;
				}
    }
	    
	    String name = channelName+" "+Labels.titleSeparator+serverName;
	    frame.setTitle(name);
	    titleSet =  true;
	}

	public void showPopup(Panel where, int x, int y) {
		// Display the popup menu
		    popupMenu.show(where, x, y);
	}

	boolean isConnected() {
	    return( active );
	}

	void selectFontStyle(int which) {
		// Change which font style is in use
			for(int i=0;i<fontStyles.length;i++)
	      fontStyleItems[i].setState(false);
		fontStyleItems[which].setState(true);
	}

	void removeMenus() {
    // Remove all menus
	    menuBar.remove(fileMenu);
	    menuBar.remove(serverMenu);
	    menuBar.remove(viewMenu);
	    menuBar.remove(windowMenu);
	    if(customMenu != null) 
	      menuBar.remove(customMenu);
	    if(extraMenu != null) 
	      menuBar.remove(extraMenu);
	    menuBar.remove(settingsMenu);
	    menuBar.remove(helpMenu);
	}

	void disconnect() {
    // Disconnect from the server
	    setLogging(false);
	    
	    // Special case for last window
			if(connectDialog.getActiveCount() == 1) {
	      irc.reconnect =  false;
	      serverLink.send(decodeString("")+clientConfig.title+
							  "\n");
	      return;
	    }
	    
	    if(treeEnabled && irc.separateWindows)
      		serverTree.stopThread();
	    
	    frame.dispose();
	    
	    irc.channelTabs.remove(channelName);
	    
	    active =  false;
	}

	void setLogging(boolean enable) {
		// Start or stop logging session
			try {
	      if(enable) {
					try {
		  			if(System.getProperty(decodeString(""))
						   .startsWith(decodeString("")))
		    			    PrivilegeManager.
						      enablePrivilege(decodeString(""));
		      }
		  catch(Exception cne) {}

					try {
		  			if(System.getProperty(decodeString(""))
						   .startsWith(decodeString(""))) {
		    				PolicyEngine.assertPermission(PermissionID.SYSTEM);
		    			}
	    			}
	    catch(Exception cne) {}
	    logWriter =  new FileWriter(logFilePath(decodeString("")),true);
	    logging =  enable;
	    outputView.append(irc.messagePrefix+Labels.logStarted, 
				    ColorPalette.channelText,
				    false);
	    logWriter.write(Labels.logHeader+(new Date()).toString() +
			       decodeString(""));
	} else {
	      logging =  enable;
	      if(logWriter == null)
					return;
	      logWriter.write(Labels.logFooter+(new Date()).toString() +
			       decodeString(""));
	      logWriter.close();
	      logWriter = null;
		outputView.append(irc.messagePrefix+Labels.logStopped, 
			    ColorPalette.channelText,
			    false);
		}
			}
	catch(IOException ioe) {
	    outputView.append(irc.messagePrefix+Labels.logError, 
				    ColorPalette.channelText,
				    false);
	}
	}

	private String logFilePath(String suffix) throws IOException {
		// The log file for this channel must be in the log directory
		File base = new File(irc.logDirectory+""+suffix).getCanonicalFile().getParentFile();
		File file = new File(irc.logDirectory+""+channelName+suffix).getCanonicalFile();
		File parent = file.getParentFile();
		if(base == null || parent == null || !parent.equals(base))
			throw new IOException(Labels.logError);
		return(file.getPath());
	}

	ChatWindow getOutput() {
	    return(outputView);
	}

	boolean isLogging() {
			return(logging);
	}

  ChatPanel(String channelName, String serverName,
	 ChatFrame connectDialog, ServerConnection serverLink,
	 ClientIdentity appInfo, ChannelList clientConfig, 
	 WordList panelConfig, ChannelManager connectionInfo,
	 AliasTable serverInfo, TimerFrame logDialog, 
	 InputDialog aboutDialog, NameList channelCommands,
	 boolean treeEnabled, ServerEntry serverEntries[],
	 String menuLabels[], String menuSuffixes[],
	 String extraMenuLabels[]) {
		GridBagLayout gbb =  new GridBagLayout();
    GridBagConstraints gbc =  new GridBagConstraints();
    this.appInfo = appInfo;
    this.clientConfig = clientConfig;
    this.panelConfig = panelConfig;
    this.connectionInfo = connectionInfo;
    this.serverInfo = serverInfo;
    this.logDialog = logDialog;
    this.aboutDialog = aboutDialog;
    this.channelCommands = channelCommands;
    this.connectDialog = connectDialog;
    this.treeEnabled = treeEnabled;
    this.serverEntries = serverEntries;
    this.menuLabels = menuLabels;
    this.menuSuffixes = menuSuffixes;
    this.extraMenuLabels = extraMenuLabels;

    popupHelpItem = new MenuItem(decodeString(""));
    popupHelpItem.addActionListener(this);

	    if(irc.topicImage != null)
	      topicLabel.setImage(irc.topicImage);
    toolBar =  new ButtonBar(inputField,
	       extraMenuLabels, serverLink);
    
    if(menuLabels != null)
			menuItems =  new MenuItem[menuLabels.length];
	    
	    settingsDialog =  new 
	      EntryEditorDialog(new Frame(), true, serverInfo);
    helpDialog =  new 
      EntryEditDialog(new Frame(), true, panelConfig); 
	    
	    this.channelName = channelName;
	    this.serverName = serverName;
    
	    frame.setTitle(channelName+Labels.titleSeparator+ 
			   serverName);
		topicLabel.setText(Labels.topicPrefix+
			channelName+Labels.titleSeparator+ 
			serverName);
	    topicDialog.setOutput(serverLink);
	    titleSet =  false;
    
	    outputView =  new ChatWindow(maxOutputSize,
				   clientConfig.appletContext,
				   irc.chatOptions, this, clientConfig, 
				   null);
    
	    Panel tmppanel =  new Panel();
    
	    setLayout(new GridLayout(1, 1));
	    
	    if(treeEnabled && irc.separateWindows) {
				serverTree =  new 
				  ServerTree(serverEntries, clientConfig.bgColor,
					   frame);
		setLayout(gbb);
				gbc.fill = GridBagConstraints.BOTH;
				gbc.gridx =  0;
				gbc.gridy =  0;
				gbc.weightx =  1.0;
				gbc.weighty =  1.0;
				gbb.setConstraints(serverTree, gbc);
				this.add(serverTree);
				gbc.gridx =  0;
				gbc.gridy =  1;
				gbc.weightx =  1.0;
				gbc.weighty =  50.0;
				gbb.setConstraints(tmppanel, gbc);
				this.add(tmppanel);
				if(Labels.flowFlag) 
		this.add(decodeString(""), tmppanel);
			}
			else
	      this.add(decodeString(""), tmppanel);
    
			tmppanel.setLayout(gbb);
    
			int use_row =  0;
			Panel labels_p =  new Panel();
			this.statusBar =  null;
			if(irc.separateWindows) {
				use_row =  0;
			} 
			else {
	      GridBagLayout gbl =  new GridBagLayout();
	      GridBagConstraints gbc2 =  new GridBagConstraints();
	      labels_p.setLayout(gbl);
	      gbc2.fill = GridBagConstraints.BOTH;
				gbc2.gridx =  0;
				gbc2.gridy =  0;
				gbc2.weightx =  99.0;
	      gbl.setConstraints(topicLabel, gbc2);
	      labels_p.add(topicLabel);
	      statusBar =  new StatusBar(channelName, 
						 clientConfig, null);
				gbc2.gridx =  1;
				gbc2.weightx =  1.0;
	      gbl.setConstraints(statusBar, gbc2);
	      labels_p.add(statusBar);
	      gbc.fill = GridBagConstraints.BOTH;
				gbc.gridx =  0;
				gbc.gridy =  0;
				gbc.gridwidth =  1;
				gbc.gridheight =  1;
				gbc.weightx =  1.0;
				gbc.weighty =  0.5;
	      gbb.setConstraints(labels_p, gbc);
	      tmppanel.add(labels_p);
	      use_row++;
	    }
    gbc.fill = GridBagConstraints.BOTH;
	    gbc.gridx =  0;
	    gbc.gridy =  use_row;
	    gbc.gridwidth =  1;
			gbc.gridheight =  1;
	    gbc.weightx =  1.0;
	    gbc.weighty =  30.0;
	    gbb.setConstraints(outputView, gbc);
	    tmppanel.add(outputView);
	    gbc.gridx =  0;
	    gbc.gridy =  use_row+1;
	    gbc.gridwidth =  1;
	    gbc.gridheight =  1;
	    gbc.weightx =  1.0;
	    gbc.weighty =  1.0;
	    gbb.setConstraints(inputField, gbc);
	    tmppanel.add(inputField);
	  	inputField.addActionListener(this);
	  	inputField.addKeyListener(inputField);
		if(irc.inputDisabled)
	      inputField.setEnabled(false);
	    if(irc.showToolbar) {
	      gbc.gridx =  0;
	      gbc.gridy =  use_row+2;
	      gbc.gridwidth =  1;
	      gbc.gridheight =  1;
	      gbc.weightx =  1.0;
	      gbc.weighty =  1.0;
	      gbb.setConstraints(toolBar, gbc);
	      tmppanel.add(toolBar);
	    }

			if(statusBar != null) {
				if(clientConfig.highlightColor != null)
					statusBar.setBackground(clientConfig.highlightColor);
				if(clientConfig.joinColor != null)
					statusBar.setForeground(clientConfig.joinColor);
			}
			if(clientConfig.errorColor != null &&
				topicLabel != null)
				topicLabel.setBackground(clientConfig.errorColor);
			if(clientConfig.noticeColor != null &&
				topicLabel != null)
				topicLabel.setForeground(clientConfig.noticeColor);
			if(clientConfig.fgColor != null) {
				outputView.setContentBackground(clientConfig.fgColor);
				tmppanel.setBackground(clientConfig.fgColor);
				labels_p.setBackground(clientConfig.fgColor);
			}
			if(clientConfig.nickColor != null)
				outputView.setScrollBarColor(clientConfig.nickColor);
			if(clientConfig.linkColor != null) 
	    		outputView.setScrollBarBackground(clientConfig.linkColor);
			if(clientConfig.actionColor != null)
				inputField.setForeground(clientConfig.actionColor);
			if(clientConfig.sysColor != null)
				inputField.setBackground(clientConfig.sysColor);
			if(clientConfig.partColor != null)
				toolBar.setBackground(clientConfig.partColor);
			if(clientConfig.inputColor != null) {
				toolBar.foregroundChoice.setBackground(clientConfig.inputColor);
				toolBar.backgroundChoice.setBackground(clientConfig.inputColor);
				toolBar.extraChoice.setBackground(clientConfig.inputColor);
			}
			if(clientConfig.inputBgColor != null) {
				toolBar.foregroundChoice.setForeground(clientConfig.inputBgColor);
				toolBar.backgroundChoice.setForeground(clientConfig.inputBgColor);
				toolBar.extraChoice.setForeground(clientConfig.inputBgColor);
			}
			if(clientConfig.quitColor != null) {
				toolBar.boldBox.setBackground(clientConfig.quitColor);
				toolBar.underlineBox.setBackground(clientConfig.quitColor);
			}
			if(clientConfig.topicColor != null) {
	      toolBar.boldBox.setForeground(clientConfig.topicColor);
	      toolBar.underlineBox.setForeground(clientConfig.topicColor);
	    }

	    this.serverLink =  serverLink;

	    channels =  new CommandHandler(appInfo, clientConfig,
	    					panelConfig, connectionInfo,
	    				        serverInfo, logDialog,
	    				        channelCommands, clientConfig.title);

	    buildMenus();

	    channelDialog =  new InputDialog(Labels.channelDialogTitle, Labels.channelDialogPrompt, 
			  decodeString("")+channelName+
			  decodeString(""), true);
	    channelDialog.setOutput(serverLink);
	    channelDialog.setChatContext(outputView, appInfo);

	    inputField.requestFocus();
	    outputView.size();
	    
	    active =  true;
	    
	    if(irc.separateWindows) {
	      showFrame();
	      return;
	    }
	    
	    irc.channelTabs.add(channelName, tmppanel, inputField);
	    tmppanel.validate();
	    if(irc.channelTabs.indexOf(channelName) < 0) {
	      showFrame();
	    } else if(irc.usePopupMenu)
	      tmppanel.add(popupMenu);
	}

	public void windowDeactivated( WindowEvent evt ) {
  }

	void applyFont(Font usefont) {
		// Change the font in the menu labels
			MenuFonts.setMenuFont(fileMenu, usefont);
	    MenuFonts.setMenuFont(serverMenu, usefont);
	    MenuFonts.setMenuFont(viewMenu, usefont);
	    MenuFonts.setMenuFont(windowMenu, usefont);
	    MenuFonts.setMenuFont(settingsMenu, usefont);
	    MenuFonts.setMenuFont(helpMenu, usefont);
	    if(customMenu != null) 
	      MenuFonts.setMenuFont(customMenu, usefont);
	    if(extraMenu != null) 
	      MenuFonts.setMenuFont(extraMenu, usefont);
	    MenuFonts.setMenuFont(optionsSubmenu, usefont);
	    MenuFonts.setMenuFont(sendMenu, usefont);
	    MenuFonts.setMenuFont(channelsSubmenu, usefont);
	    MenuFonts.setMenuFont(nameOptionsMenu, usefont);
	    MenuFonts.setMenuFont(fontSizeMenu, usefont);
	    MenuFonts.setMenuFont(fontStyleMenu, usefont);
			removeMenus();
	    addMenus();
	}

	public void setToolbarStatus(int status) {
			toolBar.selectBackgroundIndex(status);
	}

	void buildMenus() {
    fileMenu =  new Menu(Labels.fileMenuLabel);
    serverMenu =  new Menu(Labels.serverMenuLabel);
    channelsSubmenu =  new Menu(Labels.channelsMenuLabel);
    viewMenu =  new Menu(Labels.viewMenuLabel);
    windowMenu =  new Menu(Labels.windowMenuLabel);
    settingsMenu =  new Menu(Labels.settingsMenuLabel);
    helpMenu =  new Menu(Labels.helpMenuLabel);
    optionsSubmenu =  new Menu(Labels.optionsMenuLabel);
    
    menuBar.add(fileMenu);
    if(irc.fullMenus)
      menuBar.add(serverMenu);
    menuBar.add(viewMenu);
    if(irc.fullMenus)
      menuBar.add(windowMenu);
    
    MenuItem mi;
    fileMenu.add(mi =  new MenuItem(Labels.closeItem));
    mi.addActionListener(this);
    fileMenu.add(new MenuItem(""));
    fileMenu.add(mi =  new MenuItem(Labels.quitItem));
    mi.addActionListener(this);
	    
    if(irc.promptEnabled) {
			serverMenu.add(mi =  new MenuItem(Labels.promptItem));
			mi.addActionListener(this);
    }
	    
    serverMenu.add(mi =  new MenuItem(Labels.aliasItem));
    mi.addActionListener(this);
		serverMenu.add(mi =  new MenuItem(Labels.wordItem));
    mi.addActionListener(this);
	    
		serverMenu.add(mi =  new MenuItem(Labels.nameListItem));
    mi.addActionListener(this);

		if(irc.numericEnabled && irc.extrasEnabled) {
			serverMenu.add(mi =  new MenuItem(Labels.numericItem));
			mi.addActionListener(this);
		}
	    serverMenu.add(new MenuItem(""));
	    serverMenu.add(channelsSubmenu);
    
	    channelsSubmenu.add(mi =  new MenuItem(Labels.timerItem));
	    mi.addActionListener(this);
	    channelsSubmenu.add(mi =  new MenuItem(Labels.stopTimerItem));
	    mi.addActionListener(this);
	    
	    viewMenu.add(mi =  new MenuItem(Labels.clearItem));
	    mi.addActionListener(this);
	    viewMenu.add(mi =  new MenuItem(Labels.connectWindowItem));
	    mi.addActionListener(this);
	    
	    windowMenu.add(mi =  new MenuItem(Labels.channelInfoItem));
	    mi.addActionListener(this);
			popupMenu.add(mi =  new MenuItem(Labels.channelInfoItem));
			mi.addActionListener(this);
			if(irc.profileUrl != null) {
				windowMenu.add(mi =  new MenuItem(Labels.profileItem));
				mi.addActionListener(this);
				popupMenu.add(mi =  new MenuItem(Labels.profileItem));
				mi.addActionListener(this);
			}
    
    sendMenu =  new Menu(Labels.sendMenuLabel);
    windowMenu.add(sendMenu);
	    sendMenu.add(mi =  new MenuItem(Labels.addNameItem));
	    mi.addActionListener(this);
	    sendMenu.add(mi =  new MenuItem(Labels.removeNameItem));
	    mi.addActionListener(this);
    Menu popupSendMenu =  new Menu(Labels.sendMenuLabel);
	    popupSendMenu.add(mi =  new MenuItem(Labels.addNameItem));
	    mi.addActionListener(this);
	    popupSendMenu.add(mi =  new MenuItem(Labels.removeNameItem));
	    mi.addActionListener(this);
	    popupMenu.add(popupSendMenu);
    
	    windowMenu.add(optionsSubmenu);
	    optionsSubmenu.add(mi =  new MenuItem(Labels.firstModeItem ));
	    mi.addActionListener(this);
	    optionsSubmenu.add(mi =  new MenuItem(Labels.secondModeItem ));
	    mi.addActionListener(this);
	    optionsSubmenu.add(mi =  new MenuItem(Labels.thirdModeItem ));
	    mi.addActionListener(this);
	    optionsSubmenu.add(mi =  new MenuItem(Labels.fourthModeItem ));
	    mi.addActionListener(this);
	    optionsSubmenu.add(mi =  new MenuItem(Labels.fifthModeItem ));
	    mi.addActionListener(this);
	    optionsSubmenu.add(mi =  new MenuItem(Labels.sixthModeItem ));
	    mi.addActionListener(this);

		if(menuLabels != null) {
				customMenu =  new Menu(Labels.customMenuLabel);
				menuBar.add(customMenu);
	      customMenu.add(mi =  new MenuItem(Labels.channelDialogItem));
				mi.addActionListener(this);
				customMenu.add(new MenuItem(""));
				for(int i=0;i<menuLabels.length;i++) {
		    String label = menuLabels[i];
		    if(menuSuffixes[i] != null)
						label += decodeString("")+
	      	menuSuffixes[i];
	      menuItems[i] =  new MenuItem(label);
	      customMenu.add(menuItems[i]);
		    menuItems[i].addActionListener(this);
			}
		}
	    
	    if(extraMenuLabels != null) {
		extraMenu =  new Menu(Labels.extraMenuLabel);
				menuBar.add(extraMenu);
		extraMenu.add(mi =  new MenuItem(Labels.topicItem));
				mi.addActionListener(this);
		extraMenu.add(new MenuItem(""));
	      extraMenuItems =  
								  new MenuItem[extraMenuLabels.length];
		for(int i=0;i<extraMenuLabels.length;i++) {
		    extraMenuItems[i] =  new MenuItem(extraMenuLabels[i]);
		extraMenu.add(extraMenuItems[i]);
		    extraMenuItems[i].addActionListener(this);
		}
	    }
    
	    menuBar.add(settingsMenu);
	    menuBar.add(helpMenu);
	    menuBar.setHelpMenu(helpMenu);
    
	    nameOptionsMenu =  new Menu(Labels.fontNameMenuLabel);
    fontSizeMenu =  new Menu(Labels.fontSizeMenuLabel);
    fontStyleMenu =  new Menu(Labels.fontStyleMenuLabel);
	    
	    settingsMenu.add(nameOptionsMenu);
	    settingsMenu.add(fontSizeMenu);
	    settingsMenu.add(fontStyleMenu);

	    // The font names come from outputView
	    channelNames = outputView.getFontNames();
	    
				nameItems =  new CheckboxMenuItem[channelNames.length];
				for(int i=0;i<channelNames.length;i++) {
	      nameItems[i] =  new CheckboxMenuItem(channelNames[i]);
	      nameOptionsMenu.add(nameItems[i]);
		    nameItems[i].addItemListener(this);
	    }
    
	    for(int i=0;i<fontSizes.length;i++) {
	      fontSizeItems[i] =  new CheckboxMenuItem(fontSizes[i]);
	      fontSizeMenu.add(fontSizeItems[i]);
		    fontSizeItems[i].addItemListener(this);
	    }
	    
	    for(int i=0;i<fontStyles.length;i++) {
	      fontStyleItems[i] =  new CheckboxMenuItem(fontStyles[i]);
	      fontStyleMenu.add(fontStyleItems[i]);
		    fontStyleItems[i].addItemListener(this);
	    }
    
	    fontFamily = channelNames[irc.defaultFontFamily];
	    fontSize = fontSizes[irc.defaultFontSize];
	    fontStyle = fontStyles[irc.defaultFontStyle];
    
	    selectName(irc.defaultFontFamily);
    selectFontStyle(irc.defaultFontStyle);
		selectFontSize(irc.defaultFontSize);
		
	    updateFont();
	    
			if(clientConfig.documentUrl != null) {
	      helpMenu.add(mi =  new MenuItem(Labels.helpPageItem));
	      mi.addActionListener(this);
	      helpMenu.add(new MenuItem(""));
	    }
	    helpMenu.add(mi =  new MenuItem(Labels.aboutItem));
	    mi.addActionListener(this);
	
		if(irc.flipFlowFlag)
			Labels.flowFlag = !Labels.flowFlag;
	}

  public void selectChannel(String chan) {
		// Select a font family by name
  	    for(int i=0;i<channelNames.length;i++)
		if(chan.equalsIgnoreCase(channelNames[i])) {
	    		fontFamily = channelNames[i];
    	    		updateFont();
			break;
		}
  }

	public void windowClosed( WindowEvent evt ) {
	}

	void selectFontSize(int which) {
		// Change which font size is in use
			for(int i=0;i<fontSizes.length;i++)
	      fontSizeItems[i].setState(false);
		fontSizeItems[which].setState(true);
    fontSizeIndex = which;
	}

	public void openHelpUrl() {
    // Show the configured profile page, or ask the server instead
	  if( irc.profileUrl == null ) {
	    serverLink.send(decodeString("")+
	     channelName+"\n");
		    return;
	    }

		try {
		    // The part after '?' selects how the profile is shown; an address without one opens the page
		    int qsi = irc.profileUrl.indexOf('?') + 1;
				if( irc.profileUrl.substring(qsi).equals(decodeString(""))) {
				clientConfig.appletContext.
				showDocument( new URL(irc.profileUrl + channelName +
				irc.profileUrlSuffix), decodeString(""));
		    return;
			} else if( irc.profileUrl.substring(qsi).equals(decodeString("")) ) {
		    irc.profileQueryPending =  true;
		    serverLink.send(decodeString("")+
		     	     channelName+"\n");
		    return;
		} else if( irc.profileUrl.substring(qsi).equals(decodeString("")) ) {
		    irc.profileInfoPending =  true;
		    serverLink.send(decodeString("")+
				    channelName+"\n");
		    return;
	    }

	    clientConfig.appletContext.
		    showDocument( new URL(irc.profileUrl+channelName +
				     irc.profileUrlSuffix), decodeString(""));
		}
	    catch( MalformedURLException e ) { }
	}

  public boolean mouseDown(Event evt, int x, int y) {
		if(serverLink != null &&
				((evt.modifiers & Event.CTRL_MASK) != 0 ||
					(evt.modifiers & Event.META_MASK) != 0))
			openHelpUrl();
			if(inputField != null)
				inputField.requestFocus();
			return(false);
	}

	private void showFrame() {
		//
		// Finish up and display the frame
		// 
			if(irc.showMenuBar)
				frame.setMenuBar(menuBar);
			frame.setLayout(new GridLayout(1, 1));
			frame.add(decodeString(""), this);
			frame.addWindowListener(this);
    if(irc.fullScreen) {
				frame.reshape(0, 0, irc.screenSize.width, irc.screenSize.height);
        if(Labels.flowFlag) {
					irc.computeFrameBounds();
		  			frame.reshape(irc.frameX, irc.frameY,
						irc.frameWidth, irc.frameHeight);
				}
	} else {
	    irc.computeFrameBounds();
	    frame.reshape(irc.frameX, irc.frameY,
			     irc.frameWidth, irc.frameHeight);
			}
	    if(irc.iconImage != null)
					frame.setIconImage(irc.iconImage);
			frame.show();
	}

  synchronized void appendText(String line, Color displayColor, 
			       boolean highlight) {
		// Insert a time stamp
			if(irc.showTimestamps) {
			line = "" + irc.timestampFormat.
					format((new GregorianCalendar()).
					getTime()) + decodeString("") + line;
					}
	outputView.append(line,displayColor,highlight);
	if(!inputField.isFocused()) {
				clientConfig.playBeep();
		if(!irc.separateWindows &&
		   !irc.channelTabs.getSelectedName().equals(channelName))
		  irc.channelTabs.setTabColor(channelName, ColorPalette.redAlt);
	    	}
    
					if(logging) {
			try {
		  			logWriter.
			      	write(ChatText.cleanText(line) +
						  decodeString(""));
		  logWriter.flush();
			}
			catch(IOException ioe) {
	      outputView.append(Labels.logError, 
					      ColorPalette.channelText,
					      false);
		}
			}
  }

	public void windowIconified( WindowEvent evt ) {
  }
  private static String decodeString(String s) {
	char ac[] = s.toCharArray();
	for(int j=0;j<ac.length;j++) {
		int k;
		switch(j % 5) {
			case 0: k = 45; break;
			case 1: k = 36; break;
			case 2: k = 91; break;
			case 3: k = 75; break;
			default: k = 117; break;
		}
		ac[j] = (char)(ac[j] ^ k);
	}
	return new String(ac);
}
}
