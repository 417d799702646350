/*
 * Opens the TCP connection to the chat server, owns the writer for every outgoing line, and tears
 * the session down. The constructor runs start-up in order: optional browser privilege requests,
 * the socket, a writer in irc.encoding or the platform default, an IdleMonitor thread and an
 * IrcSession reader thread, then the registration lines. A failure before the threads start prints
 * a message, clears ChatFrame.connecting and returns, leaving writer, idleMonitor and reader null.
 * disconnect closes the shared windows and stops both threads; shutdown also disposes the main
 * frame.
 */
import com.ms.security.PermissionID;
import com.ms.security.PolicyEngine;

import java.applet.AppletContext;
import java.awt.CheckboxMenuItem;
import java.awt.Frame;
import java.io.BufferedWriter;
import java.io.OutputStreamWriter;
import java.net.Socket;

import netscape.security.PrivilegeManager;

class ServerConnection {
  Socket socket;
  BufferedWriter writer;
  ChatFrame mainFrame;
  ClientIdentity serverInfo;
  ChannelList listener;
  WordList notifyList;
  ChannelManager channelManager;
  TimerFrame timerFrame;
  InputDialog inputDialog;
  NameList nameList;
  AppletHost appletHost;
  ChatWindow chatWindow;
  TitleUpdater titleUpdater;
  AppletContext appletContext;
  IdleMonitor idleMonitor;
  IrcSession reader;

  /**
   * Disconnects first, then disposes the main frame.
   */
  void shutdown() {
    disconnect();
    mainFrame.dispose();
  }

  ServerConnection(ChatFrame frame, ChatWindow mainWindow, TitleUpdater updater, ClientIdentity identity, String host, String port, irc client, String channelName, String password, ChannelList list, WordList notifyList, ChannelManager manager, AppletHost appletHost, TimerFrame timerFrame,
      InputDialog inputDialog, NameList nameList, CheckboxMenuItem awayOnIdleItem, CheckboxMenuItem autoJoinItem, boolean echoEnabled, CheckboxMenuItem timestampsItem, AppletContext appletContext) {
    this.mainFrame = frame;
    chatWindow = mainWindow;
    titleUpdater = updater;
    serverInfo = identity;

    listener = list;
    this.notifyList = notifyList;
    channelManager = manager;

    this.timerFrame = timerFrame;
    this.inputDialog = inputDialog;
    this.appletHost = appletHost;
    this.nameList = nameList;
    this.appletContext = appletContext;

    // Each privilege call runs only when a decoded system property starts with a decoded prefix; a
    // failure is printed and start-up continues.
    if (irc.requestPrivileges) {
      try {
        if (System.getProperty(decode("")).startsWith(decode(""))) {
          PrivilegeManager.enablePrivilege(decode(""));
        }
      } catch (Exception e) {
        System.out.println(decode("")
            + e.getMessage());
      }
      try {
        if (System.getProperty(decode("")).startsWith(decode(""))) {
          PolicyEngine.assertPermission(PermissionID.SYSTEM);
        }
      } catch (Exception e) {
        System.out.println(decode("")
            + e.getMessage());
      }
    }
    try {
      // port must parse as an integer; a NumberFormatException falls into the general catch below
      // and is reported like any other connect failure.
      socket = new Socket(host, Integer.parseInt(port));
    } catch (SecurityException e) {
      // When privileges were requested, a denied socket brings up an error dialog whose width
      // comes from the message, e.g. 50 characters give 300 by 120 pixels; the code then waits
      // three seconds and returns.
      if (irc.requestPrivileges) {
        MessageDialog msg = new MessageDialog(new Frame(), Labels.errorTitle);
        msg.move(300, 200);
        msg.setSize(6 * Labels.securityError.length(), 120);
        msg.showMessage(Labels.securityError);
        ChatFrame.connecting = false;
        try {
          Thread.sleep(3000L);
        } catch (InterruptedException interruptedException) {
        }
        return;
      }
      chatWindow.printLine(Labels.connectFailed + decode("") + e, ColorPalette.channelText, false);
      ChatFrame.connecting = false;
      return;
    } catch (Exception e) {
      chatWindow.printLine(Labels.connectFailed + decode("") + e, ColorPalette.channelText, false);
      ChatFrame.connecting = false;
      return;
    }
    try {
      // A null irc.encoding selects the platform default charset.
      if (irc.encoding == null) {
        writer = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream()));
      } else {
        writer = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream(), irc.encoding));
      }
    } catch (Exception e) {
      System.out.println(decode("")
          + e);
      chatWindow.printLine(Labels.connectFailed + decode("") + e, ColorPalette.channelText, false);
      ChatFrame.connecting = false;
      // Start-up stops here, so the socket that was already opened is closed.
      try {
        socket.close();
      } catch (Exception closeError) {
      }
      return;
    }
    // Set only after the socket and writer exist. Both threads start before sendWelcome, so
    // replies to the registration lines are read.
    ChatFrame.connecting = true;
    idleMonitor = new IdleMonitor(serverInfo, titleUpdater, this, notifyList, client, channelManager, listener);
    idleMonitor.start();

    reader =
        new IrcSession(socket, this, serverInfo, idleMonitor, titleUpdater, this, list, notifyList, manager, appletHost, inputDialog, nameList, chatWindow, awayOnIdleItem, channelName, password, autoJoinItem, echoEnabled, timestampsItem, appletContext);
    reader.start();
    sendWelcome(serverInfo);
  }

  void setListener(ChannelList list) {
    listener = list;
  }

  ChannelList getListener() {
    return listener;
  }

  /**
   * Every collaborator is null-checked because the constructor can return before idleMonitor and
   * reader exist. The reader's channelProperties window is disposed before the reader is stopped.
   */
  void disconnect() {
    if (listener != null) {
      listener.refreshAll();
    }
    if (channelManager != null) {
      channelManager.reconnectClosed();
    }
    if (appletHost != null) {
      appletHost.close();
    }
    if (timerFrame != null) {
      timerFrame.dispose();
    }
    if (nameList != null) {
      nameList.close();
    }
    if (inputDialog != null) {
      inputDialog.dispose();
    }
    if (reader != null) {
      reader.channelProperties.dispose();
      reader.stop();
    }
    if (idleMonitor != null) {
      idleMonitor.stop();
    }
  }

  /**
   * Sends the password line first when irc.serverPassword is set, then one line joining nick, user
   * name and real name with decoded separators; each line ends in "\n".
   */
  void sendWelcome(ClientIdentity identity) {
    if (irc.serverPassword != null) {
      send(decode("") + irc.serverPassword + "\n");
    }
    send(decode("") + identity.getNickName() + decode("") + identity.getUserName() + decode("") + identity.getRealName() + "\n");
  }

  /**
   * Null messages are ignored. Each message is flushed at once, and a write error is shown in the
   * main window, every open channel and the listener. The prefix check still runs after a failed
   * write: it clears ChatFrame.connecting, then disconnects if irc.keepWindowOnQuit is set and
   * shuts down otherwise.
   */
  void send(String msg) {
    if (msg == null) {
      return;
    }
    try {
      writer.write(msg);
      writer.flush();
    } catch (Exception e) {
      System.out.println(e);
      String errorMsg = irc.messagePrefix + Labels.sendFailed;
      chatWindow.printLine(errorMsg, ColorPalette.channelText, false);
      if (channelManager != null) {
        channelManager.printToAll(errorMsg, false);
      }
      if (listener != null) {
        listener.printToAll(errorMsg, false);
      }
    }
    // The length test guards substring(0, 4), so a message of three or fewer characters never
    // matches.
    if (((msg.length() > 3) && (msg.substring(0, 4).equals(decode(""))))) {
      ChatFrame.connecting = false;
      if (irc.keepWindowOnQuit) {
        disconnect();
        return;
      }
      shutdown();
    }
  }

  // XOR-decodes a string constant with a five-character rolling key
  private static String decode(String s) {
    char[] chars = s.toCharArray();
    int length = chars.length;
    for (int i = 0; i < length; i++) {
      int key;
      switch (i % 5) {
        case 0:
          key = 21;
          break;
        case 1:
          key = 108;
          break;
        case 2:
          key = 70;
          break;
        case 3:
          key = 34;
          break;
        default:
          key = 92;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars);
  }
}
