/*
 * Runs a private conversation with one nick in an AWT panel. The constructor lays out an optional
 * banner, a topic and status row, the output pane, the input field and an optional toolbar, then
 * builds the menus and popup. It then shows the panel in its own Frame or adds it to the shared
 * irc.windowTabs container. Typed lines pass through CommandHandler to serverLink and are echoed
 * via appendText, while actionPerformed turns menu and popup items into server messages or
 * dialogs. The three font checkbox groups, the font fields and updateFont share state, and
 * setLogging opens the FileWriter that appendText writes each displayed line to.
 */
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
// A panel for a private chat with one user
//
class ChatPanel extends Panel implements ActionListener, 
                                         ItemListener,
                                         WindowListener {

	/**
	 * Passed to the ChatWindow constructor as its size bound; the next two values are passed to
	 * the InputField constructor.
	 */
	final int maxOutputSize =		100;
	final int inputColumns =		50;
	final int historySize =			30;
	// The output text pane
	ChatWindow outputView;
	// A text entry field
	InputField inputField =  new InputField(inputColumns, historySize);
	/**
	 * nick keys this panel's tab in irc.windowTabs, names the log file and is inserted into
	 * outbound messages; joinTime appears in the frame title and topic label.
	 */
	String nick, joinTime;
	/**
	 * Stays null until the first setUserHost call, which also adds the popup items; one action
	 * branch runs only once it is set.
	 */
	String host =  null;
	/**
	 * logging and logWriter change together in setLogging; appendText writes to logWriter only
	 * while logging is true.
	 */
	boolean logging =  false;
	FileWriter logWriter;
	ServerConnection serverLink;
	ChatFrame statusWindow;
	/**
	 * Set true as the last step of the constructor and false by disconnect; actionPerformed
	 * ignores text-field submissions while it is false, and isConnected reports it.
	 */
	boolean active =  false;

	ClientIdentity appInfo;
	ChannelList queryList;
	WordList notifyList;
	EntryEditDialog notifyDialog;
	ChannelManager channelManager;
	AliasTable aliasTable;
	TimerFrame timerDialog;
	InputDialog promptDialog;
	NameList ignoreList;
	boolean showBanner;
	ServerEntry bannerSlides[];
	EntryEditorDialog aliasDialog;
	CommandHandler commandHandler;
	// The menubar
	// The popup menu
	MenuBar menuBar =  new MenuBar();
	PopupMenu popupMenu =  new PopupMenu();
	AboutFrame aboutFrame =  new AboutFrame();// The about window
	// The menu items for font names
	// The available font names
	// The window title has been set
	// The sizes of the fonts
	CheckboxMenuItem fontNameItems[];
	String fontNames[];
	boolean titleSet;
	/**
	 * The six size labels shown in the font size menu; fontSizeIndex indexes this array and
	 * AppletHost.fontSizes in parallel, so that array needs an entry for every index used here.
	 */
	String fontSizes[] = {
		decodeString(""), decodeString(""), decodeString(""), decodeString(""), decodeString(""),
		decodeString("")
	};
	// The menu items for font sizes
	CheckboxMenuItem fontSizeItems[] =  new CheckboxMenuItem[fontSizes.length];
	/**
	 * fontStyleItems, irc.defaultFontStyle and the label-to-style mapping in updateFont all refer
	 * to these three labels by position or value.
	 */
	String fontStyles[] = {
		Labels.stylePlain, Labels.styleBold, Labels.styleItalic
	};
	// The menu items for font styles
	CheckboxMenuItem fontStyleItems[] =  new CheckboxMenuItem[fontStyles.length];
	// The current font family, size, and style
	String fontFamily, fontSize, fontStyle;
	// The index of the selected font size
	int fontSizeIndex;
	/**
	 * menuLabels, menuSuffixes and menuItems are parallel arrays; menuSuffixes is read at every
	 * index of menuLabels, so it must be at least as long. extraMenuLabels pairs likewise with
	 * extraMenuItems.
	 */
	String menuLabels[], menuSuffixes[], extraMenuLabels[];
	MenuItem menuItems[];
	MenuItem extraMenuItems[];
	/**
	 * actionDialog is built in the constructor because its initial text contains nick;
	 * commandDialog needs no nick, so it is built here and only given serverLink in the
	 * constructor.
	 */
	InputDialog actionDialog, commandDialog = 
	       new InputDialog(Labels.extrasTitle, Labels.extrasText, decodeString(""), false);
	/**
	 * Created only when showBanner and irc.separateWindows are both true; disconnect stops its
	 * thread under the same condition.
	 */
	ServerTree bannerPanel =  null;
	/**
	 * The top-level window used when the panel is shown on its own; the constructor and
	 * setUserHost set its title even when the panel lives in a tab.
	 */
	Frame frame =  new Frame();
	// There is an image or text label
	ImageLabel topicLabel =  new ImageLabel();
	// The button bar
	ButtonBar toolBar;
	// The status bar
	StatusBar statusBar;


	  // The menu bar pieces
	  Menu fileMenu, viewMenu, toolsMenu, userMenu, customMenu = null, 
	       extraMenu = null, fontMenu, helpMenu, timerMenu,
	       ignoreMenu, ctcpMenu;
  Menu fontNameMenu, fontSizeMenu, fontStyleMenu;
	  MenuItem popupHelpItem;

	/**
	 * Old AWT event-model hook; returning false leaves the event unhandled so it keeps
	 * propagating.
	 */
	public boolean mouseEnter(Event evt, int x, int y) {
	    // Restore the default cursor
			frame.setCursor(0);
			return(false);
	}

	/**
	 * Follows the same order as buildMenus, so a font change rebuilds the bar identically; view
	 * and user menus are added only with irc.fullMenus, and custom and extras menus only when they
	 * exist.
	 */
	void addMenus() {
    // Reassemble the menus to use a new font size
	    menuBar.add(fileMenu);
	    if(irc.fullMenus)
	      menuBar.add(viewMenu);
	    menuBar.add(toolsMenu);
	    if(irc.fullMenus)
	      menuBar.add(userMenu);
	    if(customMenu != null) 
	      menuBar.add(customMenu);
	    if(extraMenu != null) 
	      menuBar.add(extraMenu);
	    menuBar.add(fontMenu);
	    menuBar.add(helpMenu);
  }

	/**
	 * '-' and '+' step fontSizeIndex one place within the bounds of fontSizes; any other character
	 * does nothing. For example, at index 2, '+' moves to 3, checks that menu item and applies the
	 * font; at index 5, '+' is ignored.
	 */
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

	/**
	 * Gives plain checkbox items radio-style behaviour by clearing every name item and then
	 * checking the chosen one, so which must be a valid index of fontNames.
	 */
	void selectFontName(int which) {
		// Change which font menu name is selected
			
				for(int i=0;i<fontNames.length;i++)
					fontNameItems[i].setState(false);
	    fontNameItems[which].setState(true);
	}

	/**
	 * Handles all three checkbox groups in one pass. Each loop records the last index found
	 * checked, clears every item except the event source, and makes the source the sole checked
	 * item of its group and applies it. The restore step at the end puts the recorded checks back,
	 * so groups not involved keep their selection. Example: with name 0 checked, clicking name 2
	 * (AWT has already checked it) records 0, clears it, records 2, applies name 2, and the
	 * restore re-checks item 2; the checked style and size items are cleared and then restored.
	 */
	public void itemStateChanged(ItemEvent evt) {
		// Process font selection changes
			int selectedName =  -1;
	    int selectedStyle =  -1;
	    int selectedSize =  -1;
				for(int i=0;i<fontNames.length;i++) {
		    if(fontNameItems[i].getState()) {
	      	selectedName = i;
		  	}
	      if(fontNameItems[i] == evt.getSource()) {
		 	// Reset the font
		 	selectFontName(i);
		 	fontFamily = fontNames[i];
		 	updateFont();
		 	// With Labels.flowFlag set, the applied source is unchecked here, but the restore step
		 	// re-checks it if it was recorded as checked.
		 	if(Labels.flowFlag)
		 	  fontNameItems[i].setState(false);
	      }
	      else
		 	fontNameItems[i].setState(false);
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
		    fontNameItems[selectedName].setState(true);
			if(selectedStyle >= 0)
		    fontStyleItems[selectedStyle].setState(true);
			if(selectedSize >= 0)
		    fontSizeItems[selectedSize].setState(true);
	}

	/**
	 * Closing the window goes through disconnect, so logging is stopped and its last-window rule
	 * applies.
	 */
	public void windowClosing(WindowEvent e) {
	    disconnect();
	}

	/**
	 * Called only from setUserHost on its first call; when irc.showPopupHelp is set, it adds the
	 * help item to the popup after one extra entry.
	 */
	void addPopupItems() {
			if(irc.showPopupHelp)
    {
	      popupMenu.add("");
	      popupMenu.add(popupHelpItem);
    }
	}

	/**
	 * Builds one Font from fontFamily, fontStyle and fontSizeIndex and pushes it to the output
	 * pane, input field, topic label and menus. A style label matching none of the three leaves
	 * Font.PLAIN. The point size comes from AppletHost.fontSizes at fontSizeIndex, not from the
	 * fontSize string.
	 */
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
	    outputView.setContentFont(usefont, irc.lineGap);
	    inputField.setFont(usefont);
	    topicLabel.setFont(usefont);
	    // applyFont ends by removing and re-adding the menus, so every font change rebuilds the
	    // menu bar.
	    applyFont(usefont);
	}

	/**
	 * Enter in the input field is handled first; then non-menu sources are dropped, custom items
	 * are matched by identity, and the remaining commands are matched by their action command
	 * label. Those labels are checked in three separate chains, so a command missed by one chain
	 * still reaches the next.
	 */
	public void actionPerformed(ActionEvent evt) {
		// Process a menu item or key entered
	    if(evt.getSource() instanceof TextField && 
					active) {
	      // Each submission is passed to CommandHandler and the result sent, whether or not it
	      // starts with '/'.
	      String input = inputField.submit();
	      serverLink.send(commandHandler.handleCommand(input, outputView,
						     null, nick));
	      // Only non-empty lines that do not start with '/' are echoed locally with the user's own
	      // nick; slash commands are sent but not echoed.
	      if(input.length() != 0 && input.charAt(0) != '/')
				appendText(""+appInfo.nickName+
						   decodeString("")+
						   input, ColorPalette.blackText, true);
	      toolBar.reset();
	      return;
	    }
    
						// Anything else that is not a menu item, including a field event while
						// inactive, is ignored.
						if(!(evt.getSource() instanceof MenuItem))
	      return;
    
						// Custom items are matched by object identity against menuItems, not by
						// label, so two items with the same text still map to their own index.
						if(menuLabels != null) {
							for(int i=0;i<menuLabels.length;i++)
				if(evt.getSource() == menuItems[i]) {
		  	String label = menuLabels[i];
		  	// A non-null suffix makes the sent and echoed text label + nick + suffix; the item's
		  	// own caption is built differently in buildMenus.
		  	if(menuSuffixes[i] != null)
		    			label += nick + menuSuffixes[i];
		  	appendText(decodeString("")+
						     appInfo.getNickName()+
						     " "+label, ColorPalette.topicText, true);
		  	serverLink.send(decodeString("")+
						    		nick+
						    		decodeString("")+
						    		label+decodeString(""));
		  	return;
				}
		}
    
	    String command = evt.getActionCommand();
	    // On the last active window, close acts like quit: reconnect is disabled and a message
	    // carrying queryList.title is sent instead of disposing the frame.
	    if(command.equals(Labels.closeItem)) {
							if(statusWindow.getActiveCount() == 1) {
		 	irc.reconnect =  false;
		 	serverLink.send(decodeString("")+
						queryList.title+"\n");
		 	return;
		    }
	      disconnect();
	      return;
		}
	    // Quit disables reconnect and sends the same title-bearing message as the last-window
	    // close, without disposing this panel.
	    if(command.equals(Labels.quitItem)) {
							irc.reconnect =  false;
	      serverLink.send(decodeString("")+ 
					      queryList.title+"\n");
		}
			else if(command.equals(Labels.promptItem)) {
	      promptDialog.setPrompt(Labels.promptText);
	      promptDialog.show();
	    } else if(command.equals(Labels.aliasesItem)) {
	      aliasDialog.showDialog();
	    } else if(command.equals(Labels.wordsItem)) {
	      notifyDialog.showDialog();
	    } else if(command.equals(Labels.ignoreListItem)) {
	      ignoreList.showList();
	    } else if(command.equals(Labels.sessionItem)) {
							// A negative irc.numericOption sends a fixed message; otherwise the
							// number is appended to the sent text.
							if(irc.numericOption < 0)
		serverLink.send(decodeString(""));
	      else
		serverLink. 
		  send(decodeString("")+irc.numericOption+"\n");
	    } else if(command.equals(Labels.startTimerItem)) {
	      timerDialog.show();
	    } else if(command.equals(Labels.stopTimerItem)) {
	      serverLink.send(decodeString(""));
	      timerDialog.stopTiming();
	    } else if(command.equals(Labels.clearItem)) {
	      outputView.clearContent();
	    } else if(command.equals(Labels.serverWindowItem)) {
	      // Shows the status window, records in irc.frameVisible that it is visible, and marks its
	      // transcript active.
	      statusWindow.show();
	      irc.frameVisible = true;
	      statusWindow.transcript.setActive(true);
	    } else if(command.equals(Labels.lookupItem)) {
	      serverLink.send(decodeString("")+
					      nick+"\n");
		}
			// In this second chain, profile needs a non-null nick and the ignore-list results are
			// shown as messages; the extras list is checked only if none of these match.
			if(command.equals(Labels.profileItem) &&  
					nick != null)
	      openProfile();
	    else if(command.equals(Labels.addNameItem))
	      outputView.append(irc.messagePrefix+
				      ignoreList.
				      addName(nick), 
				      ColorPalette.channelText,
				      false);
	    else if(command.equals(Labels.removeNameItem))
	      outputView.append(irc.messagePrefix+
				      ignoreList.
				      removeName(nick), 
				      ColorPalette.channelText,
				      false);
	    else if(extraMenuLabels != null) {
			// Extras are matched by identity; a match sends its label and returns, skipping the
			// dialog chain below.
			for(int i=0;i<extraMenuLabels.length;i++)
		if(evt.getSource() == extraMenuItems[i]) {
	      	serverLink. 
		    		send(decodeString("")+
			 			extraMenuLabels[i]+"\n");
		  	return;
		}
		}

	    // Process dialog popups
				if(command.equals(Labels.extrasItem))
	      commandDialog.show();
	    else if(command.equals(Labels.actionItem))
	      actionDialog.show();
	    else if(command.equals(Labels.aboutItem))
	      aboutFrame.show();
	    else if(command.equals(Labels.helpPageItem)) {
	      // Opens the configured help document through the applet context.
	      queryList.appletContext. 
		showDocument(queryList.documentUrl, 
				decodeString(""));
	    } else if(command.equals(Labels.ctcpPing) || 
					 command.equals(Labels.ctcpVersion) || 
					 command.equals(Labels.ctcpTime) || 
					 command.equals(Labels.ctcpFinger) || 
					 command.equals(Labels.ctcpUserInfo) || 
					 command.equals(Labels.ctcpClientInfo)) {
	      // The six ctcp items share one branch: the sent text carries the nick and the item's
	      // label in upper case.
	      serverLink.send(decodeString("")+
					      nick+
					      decodeString("")+
					      command.toUpperCase()+
					      decodeString(""));
	    } else if(command.equals(decodeString("")) && 
					 host != null) {
	      // This branch also requires host, that is, setUserHost must already have run.
	      serverLink.send(decodeString("")+
					      nick+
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

	public void selectForegroundIndex(int index) {
	    toolBar.selectForegroundIndex(index);
	}

	/**
	 * Returns the part kept by setUserHost, or null before it has run.
	 */
	String getHost() {
			return(host);
  }

  void setUserHost( String userHost ) {
		// Record the hostmask for this user and update the title
	    if( host == null )
      	    addPopupItems();

	    // Keeps the text after the first character with code 64. If there is none, indexOf gives
	    // -1 and +1 gives 0, so the whole string is kept.
	    host = userHost
	     .substring(userHost.indexOf(64)+1);
	    // The full userHost goes into the title only when irc.showHostInTitle is set and
	    // Labels.flowFlag is clear; every other case falls through to nick, separator and
	    // joinTime.
	    if(irc.showHostInTitle) {
					String name =	
		    		nick + decodeString("") + 
		    		userHost +
		    		"" + Labels.titleSeparator + joinTime;
	      if(!Labels.flowFlag) {
		  	frame.setTitle(name);
		  	titleSet =  true;
			return;
				}
    }
	    
	    frame.setTitle(nick+" "+Labels.titleSeparator+joinTime);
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

	/**
	 * Removes the view and user menus unconditionally, so it pairs with addMenus whatever
	 * irc.fullMenus is.
	 */
	void removeMenus() {
    // Remove all menus
	    menuBar.remove(fileMenu);
	    menuBar.remove(viewMenu);
	    menuBar.remove(toolsMenu);
	    menuBar.remove(userMenu);
	    if(customMenu != null) 
	      menuBar.remove(customMenu);
	    if(extraMenu != null) 
	      menuBar.remove(extraMenu);
	    menuBar.remove(fontMenu);
	    menuBar.remove(helpMenu);
	}

	/**
	 * Logging is stopped first in every case. On the last active window, reconnect is disabled, a
	 * title-bearing message is sent and the method returns with the frame still open and active
	 * still true. Otherwise the banner thread is stopped, the frame disposed, the tab under nick
	 * removed and active cleared.
	 */
	void disconnect() {
    // Disconnect from the server
	    setLogging(false);
	    
	    // Special case for last window
			if(statusWindow.getActiveCount() == 1) {
	      irc.reconnect =  false;
	      serverLink.send(decodeString("")+queryList.title+
							  "\n");
	      return;
	    }
	    
	    if(showBanner && irc.separateWindows)
      		bannerPanel.stopThread();
	    
	    frame.dispose();
	    
	    irc.windowTabs.remove(nick);
	    
	    active =  false;
	}

	/**
	 * Enabling first requests extra permission through the netscape.security or com.ms.security
	 * API when a system property matches, ignoring failures. It then opens the log in append mode
	 * and writes a header with the current date. Disabling writes a footer and closes and nulls
	 * the writer. Any IOException, including one from logFilePath, shows Labels.logError.
	 */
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
	    // If the FileWriter could not be created, this line is not reached and logging keeps its
	    // old value.
	    logging =  enable;
	    outputView.append(irc.messagePrefix+Labels.logStarted, 
				    ColorPalette.channelText,
				    false);
	    logWriter.write(Labels.logHeader+(new Date()).toString() +
			       decodeString(""));
	} else {
	      // logging is cleared before the footer is written, so appendText stops using the writer
	      // even if closing fails.
	      logging =  enable;
	      // Disabling when logging was never enabled returns here, so disconnect can call this
	      // unconditionally.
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

	/**
	 * Builds the log path from irc.logDirectory, nick and suffix. It refuses any path whose
	 * canonical parent differs from that of the directory plus suffix alone. Both paths share the
	 * prefix and suffix and differ only by nick, so if separators or '..' in the nick move the
	 * file to another directory, IOException with Labels.logError is thrown. A null parent on
	 * either side is refused too.
	 */
	private String logFilePath(String suffix) throws IOException {
		// The log file for this channel must be in the log directory
		File base = new File(irc.logDirectory+""+suffix).getCanonicalFile().getParentFile();
		File file = new File(irc.logDirectory+""+nick+suffix).getCanonicalFile();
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

  /**
   * Copies the shared objects, builds the toolbar, dialogs and output pane, lays out the panel and
   * applies queryList colours. It then builds the menus and places the panel in a frame or a tab.
   * serverLink is stored late, but the toolbar and commandDialog receive it as a parameter before
   * that.
   */
  ChatPanel(String nick, String joinTime,
	 ChatFrame statusWindow, ServerConnection serverLink,
	 ClientIdentity appInfo, ChannelList queryList, 
	 WordList notifyList, ChannelManager channelManager,
	 AliasTable aliasTable, TimerFrame timerDialog, 
	 InputDialog promptDialog, NameList ignoreList,
	 boolean showBanner, ServerEntry bannerSlides[],
	 String menuLabels[], String menuSuffixes[],
	 String extraMenuLabels[]) {
		GridBagLayout gbb =  new GridBagLayout();
    GridBagConstraints gbc =  new GridBagConstraints();
    this.appInfo = appInfo;
    this.queryList = queryList;
    this.notifyList = notifyList;
    this.channelManager = channelManager;
    this.aliasTable = aliasTable;
    this.timerDialog = timerDialog;
    this.promptDialog = promptDialog;
    this.ignoreList = ignoreList;
    this.statusWindow = statusWindow;
    this.showBanner = showBanner;
    this.bannerSlides = bannerSlides;
    this.menuLabels = menuLabels;
    this.menuSuffixes = menuSuffixes;
    this.extraMenuLabels = extraMenuLabels;

    // Created here, but added to the popup only by addPopupItems on the first setUserHost call.
    popupHelpItem = new MenuItem(decodeString(""));
    popupHelpItem.addActionListener(this);

	    if(irc.titleImage != null)
	      topicLabel.setImage(irc.titleImage);
    toolBar =  new ButtonBar(inputField,
	       extraMenuLabels, serverLink);
    
    // Sized here and filled by buildMenus; it stays null when there are no custom labels.
    if(menuLabels != null)
			menuItems =  new MenuItem[menuLabels.length];
	    
	    // Each editor dialog gets its own new Frame as owner.
	    aliasDialog =  new 
	      EntryEditorDialog(new Frame(), true, aliasTable);
    notifyDialog =  new 
      EntryEditDialog(new Frame(), true, notifyList); 
	    
	    this.nick = nick;
	    this.joinTime = joinTime;
    
	    frame.setTitle(nick+Labels.titleSeparator+ 
			   joinTime);
		topicLabel.setText(Labels.chatTitlePrefix+
			nick+Labels.titleSeparator+ 
			joinTime);
	    commandDialog.setOutput(serverLink);
	    titleSet =  false;
    
	    // Must exist before buildMenus, which reads its font names and applies the first font to
	    // it.
	    outputView =  new ChatWindow(maxOutputSize,
				   queryList.appletContext,
				   irc.backgroundImage, this, queryList, 
				   null);
    
	    Panel contentPanel =  new Panel();
    
	    // Default single-cell layout, replaced by the GridBagLayout when a banner is shown.
	    setLayout(new GridLayout(1, 1));
	    
	    // With a banner, the panel becomes two rows: the banner on row 0 with weighty 1 and the
	    // content on row 1 with weighty 50, so almost all extra height goes to the content.
	    if(showBanner && irc.separateWindows) {
				bannerPanel =  new 
				  ServerTree(bannerSlides, queryList.bgColor,
					   frame);
		setLayout(gbb);
				gbc.fill = GridBagConstraints.BOTH;
				gbc.gridx =  0;
				gbc.gridy =  0;
				gbc.weightx =  1.0;
				gbc.weighty =  1.0;
				gbb.setConstraints(bannerPanel, gbc);
				this.add(bannerPanel);
				gbc.gridx =  0;
				gbc.gridy =  1;
				gbc.weightx =  1.0;
				gbc.weighty =  50.0;
				gbb.setConstraints(contentPanel, gbc);
				this.add(contentPanel);
				if(Labels.flowFlag) 
		this.add(decodeString(""), contentPanel);
			}
			else
	      this.add(decodeString(""), contentPanel);
    
			// The same GridBagLayout object lays out both this panel and the content panel.
			contentPanel.setLayout(gbb);
    
			// outputRow stays 0 with separate windows; otherwise the topic and status row takes
			// row 0 and the output pane moves to row 1.
			int outputRow =  0;
			Panel labels_p =  new Panel();
			this.statusBar =  null;
			// The topic label and status bar are placed only in the tabbed arrangement; statusBar
			// stays null otherwise, which the colour code below checks.
			if(irc.separateWindows) {
				outputRow =  0;
			} 
			else {
	      GridBagLayout gbl =  new GridBagLayout();
	      GridBagConstraints gbc2 =  new GridBagConstraints();
	      labels_p.setLayout(gbl);
	      gbc2.fill = GridBagConstraints.BOTH;
				gbc2.gridx =  0;
				gbc2.gridy =  0;
				// The topic label gets weightx 99 against the status bar's 1, so nearly all spare
				// width goes to the label.
				gbc2.weightx =  99.0;
	      gbl.setConstraints(topicLabel, gbc2);
	      labels_p.add(topicLabel);
	      statusBar =  new StatusBar(nick, 
						 queryList, null);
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
	      contentPanel.add(labels_p);
	      outputRow++;
	    }
    gbc.fill = GridBagConstraints.BOTH;
	    gbc.gridx =  0;
	    gbc.gridy =  outputRow;
	    gbc.gridwidth =  1;
			gbc.gridheight =  1;
	    gbc.weightx =  1.0;
	    // Vertical weights in the content are 0.5 for the label row, 30 for output, and 1 each for
	    // input and toolbar, so resizing mostly grows the output pane.
	    gbc.weighty =  30.0;
	    gbb.setConstraints(outputView, gbc);
	    contentPanel.add(outputView);
	    gbc.gridx =  0;
	    gbc.gridy =  outputRow+1;
	    gbc.gridwidth =  1;
	    gbc.gridheight =  1;
	    gbc.weightx =  1.0;
	    gbc.weighty =  1.0;
	    gbb.setConstraints(inputField, gbc);
	    contentPanel.add(inputField);
	  	inputField.addActionListener(this);
	  	// The field is its own key listener, while its Enter events reach this panel's
	  	// actionPerformed.
	  	inputField.addKeyListener(inputField);
		if(irc.inputDisabled)
	      inputField.setEnabled(false);
	    // The toolbar row is outputRow+2, below the input field.
	    if(irc.showToolbar) {
	      gbc.gridx =  0;
	      gbc.gridy =  outputRow+2;
	      gbc.gridwidth =  1;
	      gbc.gridheight =  1;
	      gbc.weightx =  1.0;
	      gbc.weighty =  1.0;
	      gbb.setConstraints(toolBar, gbc);
	      contentPanel.add(toolBar);
	    }

			// Each queryList colour is applied only when it is set. The pairing is fixed by this
			// code; for example, fgColor becomes the background of the output pane, content panel
			// and label row.
			if(statusBar != null) {
				if(queryList.highlightColor != null)
					statusBar.setBackground(queryList.highlightColor);
				if(queryList.joinColor != null)
					statusBar.setForeground(queryList.joinColor);
			}
			if(queryList.errorColor != null &&
				topicLabel != null)
				topicLabel.setBackground(queryList.errorColor);
			if(queryList.noticeColor != null &&
				topicLabel != null)
				topicLabel.setForeground(queryList.noticeColor);
			if(queryList.fgColor != null) {
				outputView.setContentBackground(queryList.fgColor);
				contentPanel.setBackground(queryList.fgColor);
				labels_p.setBackground(queryList.fgColor);
			}
			if(queryList.nickColor != null)
				outputView.setScrollBarColor(queryList.nickColor);
			if(queryList.linkColor != null) 
	    		outputView.setScrollBarBackground(queryList.linkColor);
			if(queryList.actionColor != null)
				inputField.setForeground(queryList.actionColor);
			if(queryList.sysColor != null)
				inputField.setBackground(queryList.sysColor);
			if(queryList.partColor != null)
				toolBar.setBackground(queryList.partColor);
			if(queryList.inputColor != null) {
				toolBar.foregroundChoice.setBackground(queryList.inputColor);
				toolBar.backgroundChoice.setBackground(queryList.inputColor);
				toolBar.channelChoice.setBackground(queryList.inputColor);
			}
			if(queryList.inputBgColor != null) {
				toolBar.foregroundChoice.setForeground(queryList.inputBgColor);
				toolBar.backgroundChoice.setForeground(queryList.inputBgColor);
				toolBar.channelChoice.setForeground(queryList.inputBgColor);
			}
			if(queryList.quitColor != null) {
				toolBar.boldBox.setBackground(queryList.quitColor);
				toolBar.underlineBox.setBackground(queryList.quitColor);
			}
			if(queryList.topicColor != null) {
	      toolBar.boldBox.setForeground(queryList.topicColor);
	      toolBar.underlineBox.setForeground(queryList.topicColor);
	    }

	    this.serverLink =  serverLink;

	    // Created after serverLink is stored; each input-field submission goes through it.
	    commandHandler =  new CommandHandler(appInfo, queryList,
	    					notifyList, channelManager,
	    				        aliasTable, timerDialog,
	    				        ignoreList, queryList.title);

	    // Also applies the irc default font, so it must follow the creation of outputView,
	    // inputField and topicLabel.
	    buildMenus();

	    // Needs nick in its initial text, so it is built after nick is stored.
	    actionDialog =  new InputDialog(Labels.actionTitle, Labels.actionPrompt, 
			  decodeString("")+nick+
			  decodeString(""), true);
	    actionDialog.setOutput(serverLink);
	    actionDialog.setChatContext(outputView, appInfo);

	    inputField.requestFocus();
	    outputView.size();
	    
	    // Set before the panel is shown, so input is accepted from the first event.
	    active =  true;
	    
	    // Separate-window mode shows the frame and skips the tab container entirely, including the
	    // popup menu.
	    if(irc.separateWindows) {
	      showFrame();
	      return;
	    }
	    
	    irc.windowTabs.add(nick, contentPanel, inputField);
	    contentPanel.validate();
	    // If the tab container did not take the panel under nick, the panel falls back to its own
	    // frame. Only a panel kept in a tab gets the popup menu attached, and only with
	    // irc.usePopupMenu.
	    if(irc.windowTabs.indexOf(nick) < 0) {
	      showFrame();
	    } else if(irc.usePopupMenu)
	      contentPanel.add(popupMenu);
	}

	public void windowDeactivated( WindowEvent evt ) {
  }

	/**
	 * Applies the font to every top-level menu and submenu, then rebuilds the bar so the change
	 * shows. The ctcp, ignore, timer and font submenus must already exist, so this runs only after
	 * buildMenus.
	 */
	void applyFont(Font usefont) {
		// Change the font in the menu labels
			MenuFonts.setMenuFont(fileMenu, usefont);
	    MenuFonts.setMenuFont(viewMenu, usefont);
	    MenuFonts.setMenuFont(toolsMenu, usefont);
	    MenuFonts.setMenuFont(userMenu, usefont);
	    MenuFonts.setMenuFont(fontMenu, usefont);
	    MenuFonts.setMenuFont(helpMenu, usefont);
	    if(customMenu != null) 
	      MenuFonts.setMenuFont(customMenu, usefont);
	    if(extraMenu != null) 
	      MenuFonts.setMenuFont(extraMenu, usefont);
	    MenuFonts.setMenuFont(ctcpMenu, usefont);
	    MenuFonts.setMenuFont(ignoreMenu, usefont);
	    MenuFonts.setMenuFont(timerMenu, usefont);
	    MenuFonts.setMenuFont(fontNameMenu, usefont);
	    MenuFonts.setMenuFont(fontSizeMenu, usefont);
	    MenuFonts.setMenuFont(fontStyleMenu, usefont);
			removeMenus();
	    addMenus();
	}

	public void selectBackgroundIndex(int index) {
			toolBar.selectBackgroundIndex(index);
	}

	/**
	 * Creates every menu and item and registers this panel as listener for each actionable one,
	 * adding top-level menus in the same order as addMenus. It then fills the three font groups,
	 * selects and applies the irc defaults, and adds the help entries.
	 */
	void buildMenus() {
    fileMenu =  new Menu(Labels.fileMenu);
    viewMenu =  new Menu(Labels.viewMenu);
    timerMenu =  new Menu(Labels.timerMenu);
    toolsMenu =  new Menu(Labels.toolsMenu);
    userMenu =  new Menu(Labels.userMenu);
    fontMenu =  new Menu(Labels.fontMenu);
    helpMenu =  new Menu(Labels.helpMenu);
    ctcpMenu =  new Menu(Labels.ctcpMenu);
    
    menuBar.add(fileMenu);
    if(irc.fullMenus)
      menuBar.add(viewMenu);
    menuBar.add(toolsMenu);
    if(irc.fullMenus)
      menuBar.add(userMenu);
    
    MenuItem mi;
    fileMenu.add(mi =  new MenuItem(Labels.closeItem));
    mi.addActionListener(this);
    fileMenu.add(new MenuItem(""));
    fileMenu.add(mi =  new MenuItem(Labels.quitItem));
    mi.addActionListener(this);
	    
    if(irc.promptEnabled) {
			viewMenu.add(mi =  new MenuItem(Labels.promptItem));
			mi.addActionListener(this);
    }
	    
    viewMenu.add(mi =  new MenuItem(Labels.aliasesItem));
    mi.addActionListener(this);
		viewMenu.add(mi =  new MenuItem(Labels.wordsItem));
    mi.addActionListener(this);
	    
		viewMenu.add(mi =  new MenuItem(Labels.ignoreListItem));
    mi.addActionListener(this);

		if(irc.numericEnabled && irc.extrasEnabled) {
			viewMenu.add(mi =  new MenuItem(Labels.sessionItem));
			mi.addActionListener(this);
		}
	    viewMenu.add(new MenuItem(""));
	    viewMenu.add(timerMenu);
    
	    timerMenu.add(mi =  new MenuItem(Labels.startTimerItem));
	    mi.addActionListener(this);
	    timerMenu.add(mi =  new MenuItem(Labels.stopTimerItem));
	    mi.addActionListener(this);
	    
	    toolsMenu.add(mi =  new MenuItem(Labels.clearItem));
	    mi.addActionListener(this);
	    toolsMenu.add(mi =  new MenuItem(Labels.serverWindowItem));
	    mi.addActionListener(this);
	    
	    userMenu.add(mi =  new MenuItem(Labels.lookupItem));
	    mi.addActionListener(this);
			// Lookup and profile are duplicated in the popup as separate MenuItem objects;
			// actionPerformed matches them by action command, so both copies behave the same.
			popupMenu.add(mi =  new MenuItem(Labels.lookupItem));
			mi.addActionListener(this);
			if(irc.profileUrl != null) {
				userMenu.add(mi =  new MenuItem(Labels.profileItem));
				mi.addActionListener(this);
				popupMenu.add(mi =  new MenuItem(Labels.profileItem));
				mi.addActionListener(this);
			}
    
    ignoreMenu =  new Menu(Labels.namesMenu);
    userMenu.add(ignoreMenu);
	    ignoreMenu.add(mi =  new MenuItem(Labels.addNameItem));
	    mi.addActionListener(this);
	    ignoreMenu.add(mi =  new MenuItem(Labels.removeNameItem));
	    mi.addActionListener(this);
    // A separate ignore submenu with its own items is built for the popup rather than sharing
    // ignoreMenu.
    Menu popupIgnoreMenu =  new Menu(Labels.namesMenu);
	    popupIgnoreMenu.add(mi =  new MenuItem(Labels.addNameItem));
	    mi.addActionListener(this);
	    popupIgnoreMenu.add(mi =  new MenuItem(Labels.removeNameItem));
	    mi.addActionListener(this);
	    popupMenu.add(popupIgnoreMenu);
    
	    userMenu.add(ctcpMenu);
	    ctcpMenu.add(mi =  new MenuItem(Labels.ctcpPing ));
	    mi.addActionListener(this);
	    ctcpMenu.add(mi =  new MenuItem(Labels.ctcpVersion ));
	    mi.addActionListener(this);
	    ctcpMenu.add(mi =  new MenuItem(Labels.ctcpTime ));
	    mi.addActionListener(this);
	    ctcpMenu.add(mi =  new MenuItem(Labels.ctcpFinger ));
	    mi.addActionListener(this);
	    ctcpMenu.add(mi =  new MenuItem(Labels.ctcpUserInfo ));
	    mi.addActionListener(this);
	    ctcpMenu.add(mi =  new MenuItem(Labels.ctcpClientInfo ));
	    mi.addActionListener(this);

		// menuItems[i] is built from menuLabels[i]; actionPerformed relies on that pairing to find
		// the label to send.
		if(menuLabels != null) {
				customMenu =  new Menu(Labels.actionsMenu);
				menuBar.add(customMenu);
	      customMenu.add(mi =  new MenuItem(Labels.actionItem));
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
	    
	    // extraMenuItems is created only here, when extraMenuLabels exists, matching the null
	    // check in actionPerformed.
	    if(extraMenuLabels != null) {
		extraMenu =  new Menu(Labels.extrasMenu);
				menuBar.add(extraMenu);
		extraMenu.add(mi =  new MenuItem(Labels.extrasItem));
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
    
	    menuBar.add(fontMenu);
	    menuBar.add(helpMenu);
	    menuBar.setHelpMenu(helpMenu);
    
	    fontNameMenu =  new Menu(Labels.fontFaceMenu);
    fontSizeMenu =  new Menu(Labels.fontSizeMenu);
    fontStyleMenu =  new Menu(Labels.fontStyleMenu);
	    
	    fontMenu.add(fontNameMenu);
	    fontMenu.add(fontSizeMenu);
	    fontMenu.add(fontStyleMenu);

	    // The font names come from outputView
	    fontNames = outputView.getFontNames();
	    
				// The name list comes from outputView, so its length and order decide what
				// irc.defaultFontFamily indexes.
				fontNameItems =  new CheckboxMenuItem[fontNames.length];
				for(int i=0;i<fontNames.length;i++) {
	      fontNameItems[i] =  new CheckboxMenuItem(fontNames[i]);
	      fontNameMenu.add(fontNameItems[i]);
		    fontNameItems[i].addItemListener(this);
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
    
	    // Each irc default index must be valid for its array; it picks both the stored label and
	    // the checked item.
	    fontFamily = fontNames[irc.defaultFontFamily];
	    fontSize = fontSizes[irc.defaultFontSize];
	    fontStyle = fontStyles[irc.defaultFontStyle];
    
	    selectFontName(irc.defaultFontFamily);
    selectFontStyle(irc.defaultFontStyle);
		selectFontSize(irc.defaultFontSize);
		
	    updateFont();
	    
			if(queryList.documentUrl != null) {
	      helpMenu.add(mi =  new MenuItem(Labels.helpPageItem));
	      mi.addActionListener(this);
	      helpMenu.add(new MenuItem(""));
	    }
	    helpMenu.add(mi =  new MenuItem(Labels.aboutItem));
	    mi.addActionListener(this);
	
		// The shared Labels.flowFlag is inverted on every buildMenus call while irc.flipFlowFlag
		// is set, so each new ChatPanel toggles it again.
		if(irc.flipFlowFlag)
			Labels.flowFlag = !Labels.flowFlag;
	}

  /**
   * Matches case-insensitively and stores the list's own spelling. An unknown name changes
   * nothing, and the checked name item is not updated here.
   */
  public void selectFontFamily(String family) {
		// Select a font family by name
  	    for(int i=0;i<fontNames.length;i++)
		if(family.equalsIgnoreCase(fontNames[i])) {
	    		fontFamily = fontNames[i];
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
    // updateFont reads this index for the point size, so it must change together with the checked
    // item.
    fontSizeIndex = which;
	}

	/**
	 * Without irc.profileUrl, this asks the server about nick. Otherwise the text after the first
	 * '?' picks one of three fixed modes: open the page, or set irc.profileQueryPending or
	 * irc.profileInfoPending and send a request with nick; any other value opens the page. A
	 * malformed address is dropped silently.
	 */
	public void openProfile() {
    // Show the configured profile page, or ask the server instead
	  if( irc.profileUrl == null ) {
	    serverLink.send(decodeString("")+
	     nick+"\n");
		    return;
	    }

		try {
		    // The part after '?' selects how the profile is shown; an address without one opens the page
		    int qsi = irc.profileUrl.indexOf('?') + 1;
				if( irc.profileUrl.substring(qsi).equals(decodeString(""))) {
				queryList.appletContext.
				showDocument( new URL(irc.profileUrl + nick +
				irc.profileUrlSuffix), decodeString(""));
		    return;
			} else if( irc.profileUrl.substring(qsi).equals(decodeString("")) ) {
		    irc.profileQueryPending =  true;
		    serverLink.send(decodeString("")+
		     	     nick+"\n");
		    return;
		} else if( irc.profileUrl.substring(qsi).equals(decodeString("")) ) {
		    irc.profileInfoPending =  true;
		    serverLink.send(decodeString("")+
				    nick+"\n");
		    return;
	    }

	    // The page address is profileUrl + nick + profileUrlSuffix, the same as in the first
	    // branch.
	    queryList.appletContext.
		    showDocument( new URL(irc.profileUrl+nick +
				     irc.profileUrlSuffix), decodeString(""));
		}
	    catch( MalformedURLException e ) { }
	}

  /**
   * A Ctrl- or Meta-click opens the profile of this panel's nick once a server link is stored.
   * Every click returns focus to the input field, and returning false leaves the event unconsumed.
   */
  public boolean mouseDown(Event evt, int x, int y) {
		if(serverLink != null &&
				((evt.modifiers & Event.CTRL_MASK) != 0 ||
					(evt.modifiers & Event.META_MASK) != 0))
			openProfile();
			if(inputField != null)
				inputField.requestFocus();
			return(false);
	}

	/**
	 * Called at most once, from the constructor, after layout and menus are done; registering the
	 * window listener makes closing the window call disconnect.
	 */
	private void showFrame() {
		//
		// Finish up and display the frame
		// 
			if(irc.showMenuBar)
				frame.setMenuBar(menuBar);
			frame.setLayout(new GridLayout(1, 1));
			frame.add(decodeString(""), this);
			frame.addWindowListener(this);
    // Full screen first sizes the frame to irc.screenSize; with Labels.flowFlag set, the computed
    // frame bounds then override that size.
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

  /**
   * Synchronized so lines from different callers are displayed and logged one at a time. The time
   * stamp is added before display, so the log gets it too, after ChatText.cleanText. The beep and
   * unread marking happen only when the input field lacks focus; the tab colour changes only in
   * tab mode, for a tab other than the selected one.
   */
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
				queryList.playBeep();
		if(!irc.separateWindows &&
		   !irc.windowTabs.getSelectedName().equals(nick))
		  irc.windowTabs.setTabColor(nick, ColorPalette.unreadTabColor);
	    	}
    
					if(logging) {
			try {
		  			logWriter.
			      	write(ChatText.cleanText(line) +
						  decodeString(""));
		  // Flushed per line so the file on disk stays current even if the writer is never closed.
		  logWriter.flush();
			}
			catch(IOException ioe) {
	      // A write failure is reported in the pane but logging stays on, so later lines try the
	      // same writer again.
	      outputView.append(Labels.logError, 
					      ColorPalette.channelText,
					      false);
		}
			}
  }

	public void windowIconified( WindowEvent evt ) {
  }
  /**
   * Maps each character by XOR with one of five fixed values chosen by its position modulo 5. XOR
   * makes the mapping its own inverse, and an empty input gives an empty result.
   */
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
