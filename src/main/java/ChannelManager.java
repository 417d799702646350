/*
 * Keeps a fixed table of up to ten channel windows, matched by name without regard to case, and
 * routes per-channel requests and broadcast events to them. Most methods either look up one window
 * through findChannel, which returns only open windows, and forward the call, or walk every slot
 * and act on each open window. addChannel fills the first slot that is empty or holds a closed
 * window, and gives each new window the shared dialogs, lists, menus and this manager. The
 * connection comes after construction through setConnection and must be set before addChannel,
 * since each new window receives it then. extraItems grows as aliases are added, so later windows
 * receive them.
 */
import java.applet.AppletContext;
import java.awt.Color;
import java.net.URL;

class ChannelManager {
  /**
   * Parallel to channels: slot i's name, stored as given; findChannel compares it uppercased but
   * untrimmed.
   */
  String[] channelNames = new String[maxChannels];
  /**
   * Slot i holds the window for channelNames[i]; a closed window stays in its slot until
   * addChannel reuses that slot.
   */
  ChannelWindow[] channels = new ChannelWindow[maxChannels];
  /**
   * Static, so it is set when the class loads, before the instance arrays above are sized; both
   * arrays get ten slots.
   */
  static int maxChannels = 10;
  ChatFrame mainFrame;
  ServerConnection connection;
  ClientIdentity serverInfo;
  ChannelList listener;
  WordList notifyList;
  AliasTable aliasTable;
  TimerFrame timerDialog;
  InputDialog promptDialog;
  NameList nameList;
  AppletContext appletContext;
  URL documentUrl;
  String serverName;
  /**
   * Set by the constructor from channelBanner and passed to each window that addChannel creates.
   */
  boolean showBanner = false;
  ServerEntry[] bannerSlides;
  /**
   * Each textColorN comes from the matching colorN constructor argument through
   * ColorPalette.parseHexColor.
   */
  Color textColor1;
  Color textColor2;
  Color textColor3;
  Color textColor4;
  Color textColor5;
  Color textColor6;
  Color textColor7;
  Color textColor8;
  Color textColor9;
  Color textColor10;
  Color textColor11;
  Color textColor12;
  Color textColor13;
  Color textColor14;
  Color textColor15;
  Color textColor16;
  Color textColor17;
  Color textColor18;
  Color textColor19;
  /**
   * These three arrays are handed to every new window; extraItems is replaced by a longer copy in
   * addExtraItem.
   */
  String[] commandLabels;
  String[] commands;
  String[] extraItems;

  /**
   * The constructor leaves connection null, so this must run before addChannel; each new
   * ChannelWindow gets whatever value is here when it is built.
   */
  void setConnection(ServerConnection conn) {
    connection = conn;
  }

  void addMemberMenus(String channelName) {
    ChannelWindow target = findChannel(channelName);
    if (target != null && target.isOpen()) {
      target.addMemberMenuItems();
    }
  }

  /**
   * Prints msg in the warning color to each open window; empty slots and closed windows are
   * skipped.
   */
  void printToAll(String msg, boolean isBold) {

    for (int i = 0; i < maxChannels; i++) {
      if (channels[i] != null && channels[i].isOpen()) {
        channels[i].printLine(msg, ColorPalette.warnText, isBold);
      }
    }
  }

  void removeMemberMenus(String channelName) {
    ChannelWindow target = findChannel(channelName);
    if (target != null && target.isOpen()) {
      target.removeMemberMenuItems();
    }
  }

  void completeBans(String msg, String nickname) {

    for (int i = 0; i < maxChannels; i++) {
      if (channels[i] != null && channels[i].isOpen()) {
        channels[i].completeBan(msg, nickname);
      }
    }
  }

  /**
   * The notice is printed before renameNick, while the window still holds the old nick that
   * containsNick matched; the window then renames nickname to msg.
   */
  void renameNick(String nickname, String msg) {
    for (int i = 0; i < maxChannels; i++) {
      if (channels[i] != null && channels[i].isOpen()) {
        if (channels[i].containsNick(nickname)) {
          channels[i].printLine(irc.messagePrefix + nickname + Labels.nickChangeText + msg, ColorPalette.joinText, false);
          channels[i].renameNick(nickname, msg);
        }
      }
    }
  }

  void changeFontSize(String channelName, char mode) {
    ChannelWindow target = findChannel(channelName);
    if (target != null) {
      target.changeFontSize(mode);
    }
  }

  /**
   * Handles a departing nick in each open window that lists it. With isAction true the line goes
   * to sourceWindow, once per matching channel and naming that channel, so sourceWindow must be
   * non-null then; otherwise each channel prints it itself. A quitNote line follows when one is
   * set, and the nick is removed last.
   */
  void nickQuit(String nickname, String msg, ChatWindow sourceWindow, boolean isAction) {
    // trim drops surrounding whitespace, e.g. " bye " becomes "bye"; a null msg throws here before
    // any window changes.
    String cleanMsg = msg.trim();
    for (int i = 0; i < maxChannels; i++) {
      if (channels[i] != null && channels[i].isOpen()) {
        if (channels[i].containsNick(nickname)) {
          if (isAction) {
            sourceWindow.printLine(irc.messagePrefix + nickname + Labels.quitText + Labels.channelPrefix + channelNames[i] + decode("") + cleanMsg + ")", ColorPalette.ownText, false);
          } else {
            channels[i].printLine(irc.messagePrefix + nickname + Labels.quitText + decode("") + cleanMsg + ")", ColorPalette.alertText, false);
          }
          if (irc.quitNote != null && !irc.quitNote.equals("")) {
            channels[i].printLine(decode("") + nickname + " " + irc.quitNote, ColorPalette.ownText, false);
          }
          channels[i].removeNick(nickname);
        }
      }
    }
  }

  void printToChannel(String channelName, String text, Color color, boolean isBold) {
    ChannelWindow target = findChannel(channelName);
    if (target != null) {
      target.printLine(text, color, isBold);
    }
  }

  void setTopic(String channelName, String topic) {
    ChannelWindow target = findChannel(channelName);
    if (target != null) {
      target.setTopic(topic);
    }
  }

  public void selectForegroundIndex(String channelName, int limit) {
    ChannelWindow target = findChannel(channelName);
    if (target != null) {
      target.selectForegroundIndex(limit);
    }
  }

  /**
   * Counts slots whose window exists and is open, giving 0 to maxChannels.
   */
  int countOpenChannels() {
    int count = 0;

    for (int i = 0; i < maxChannels; i++) {
      if (channels[i] != null && channels[i].isOpen()) {
        count++;
      }
    }
    return count;
  }

  /**
   * Returns the first empty or closed slot, so the next addChannel overwrites a closed window; -1
   * means all ten slots are open.
   */
  int firstOpenSlot() {
    for (int i = 0; i < maxChannels; i++) {
      if (channels[i] == null || !channels[i].isOpen()) {
        return i;
      }
    }
    return -1;
  }

  /**
   * Calls disconnect(true) on each window whose active flag is set, whether or not it is open;
   * ServerConnection.disconnect calls this.
   */
  void reconnectClosed() {
    for (int i = 0; i < maxChannels; i++) {
      if (channels[i] != null && channels[i].active) {
        channels[i].disconnect(true);
      }
    }
  }

  /**
   * False when the name is unknown or its window is closed.
   */
  boolean isChannelOp(String channelName, String nickname) {
    ChannelWindow target = findChannel(channelName);
    if (target != null) {
      return target.isChannelOp(nickname);
    }

    return false;
  }

  void selectFont(String key, String value) {
    ChannelWindow target = findChannel(key);
    if (target != null) {
      target.selectFont(value);
    }
  }

  /**
   * Answers from the window's hidden-word set: true when mode is in it, false when the channel is
   * not open.
   */
  boolean hasMode(String channelName, String mode) {
    ChannelWindow target = findChannel(channelName);
    if (target != null) {
      return target.isHiddenWord(mode);
    }
    return false;
  }

  /**
   * Adds mask to the window's hidden-word set.
   */
  void setBanMask(String channelName, String mask) {
    ChannelWindow target = findChannel(channelName);
    if (target != null) {
      target.addHiddenWord(mask);
    }
  }

  /**
   * Adds a menu entry for nickname to the window's nick list, with value as its second argument.
   */
  void updateMember(String channelName, String nickname, String value) {
    ChannelWindow target = findChannel(channelName);
    if (target != null) {
      target.nickList.addMenuItem(nickname, value);
    }
  }

  /**
   * Adds mask to the window's ignored-nick set; setUserLimit removes an entry from that set and
   * hasUser queries it.
   */
  void setInvite(String channelName, String mask) {
    ChannelWindow target = findChannel(channelName);
    if (target != null) {
      target.addIgnoredNick(mask);
    }
  }

  void setUserLimit(String channelName, String limitStr) {
    ChannelWindow target = findChannel(channelName);
    if (target != null) {
      target.removeIgnoredNick(limitStr);
    }
  }

  boolean hasUser(String channelName, String mask) {
    ChannelWindow target = findChannel(channelName);
    if (target != null) {
      return target.isIgnoredNick(mask);
    }
    return false;
  }

  /**
   * Passes moderated on to the window's disconnect; an unknown or closed name does nothing.
   */
  void closeChannel(String channelName, boolean moderated) {
    ChannelWindow target = findChannel(channelName);
    if (target != null) {
      target.disconnect(moderated);
    }
  }

  void sendAction(String nickname, String action) {
    ChannelWindow target = findChannel(nickname);
    if (target != null && target.isOpen()) {
      target.sendAction(action, true);
    }
  }

  void setLogging(String channelName, boolean on) {
    ChannelWindow target = findChannel(channelName);
    if (target != null) {
      target.setLogging(on);
    }
  }

  boolean isLogging(String channelName) {
    ChannelWindow target = findChannel(channelName);
    if (target != null) {
      return target.isLogging();
    }
    return false;
  }

  /**
   * Stores the shared collaborators and parses nineteen colors; no window is created here, and
   * connection stays null until setConnection.
   */
  ChannelManager(ClientIdentity identity, ChannelList list, WordList notifyList, AliasTable aliasTable, TimerFrame timerDialog, InputDialog promptDialog, NameList ignoreList, ChatFrame frame, String channelBanner, ServerEntry[] bannerSlides, String color1, String color2,
      String color3, String color4, String color5, String color6, String color7, String color8, String color9, String color10, String color11, String color12, String color13, String color14, String color15, String color16, String color17, String color18,
      String color19, AppletContext ctx, URL baseUrl, String quitMessage, String[] commandLabels, String[] commands, String[] extraItems) {

    serverInfo = identity;
    listener = list;
    this.notifyList = notifyList;
    this.aliasTable = aliasTable;
    this.timerDialog = timerDialog;
    this.promptDialog = promptDialog;
    nameList = ignoreList;
    mainFrame = frame;
    appletContext = ctx;
    documentUrl = baseUrl;
    serverName = quitMessage;
    this.commandLabels = commandLabels;
    this.commands = commands;
    this.extraItems = extraItems;

    // Array creation already leaves every slot null; this loop resets them explicitly.
    for (int i = 0; i < maxChannels; i++) {
      channels[i] = null;
    }

    // A null channelBanner leaves showBanner false; otherwise channelBanner is uppercased before
    // it is compared with a decoded constant.
    if (channelBanner != null && channelBanner.toUpperCase().equals(decode(""))) {
      showBanner = true;
    }
    this.bannerSlides = bannerSlides;
    textColor1 = ColorPalette.parseHexColor(color1);
    textColor2 = ColorPalette.parseHexColor(color2);
    textColor3 = ColorPalette.parseHexColor(color3);
    textColor4 = ColorPalette.parseHexColor(color4);
    textColor5 = ColorPalette.parseHexColor(color5);
    textColor6 = ColorPalette.parseHexColor(color6);
    textColor7 = ColorPalette.parseHexColor(color7);
    textColor8 = ColorPalette.parseHexColor(color8);
    textColor9 = ColorPalette.parseHexColor(color9);
    textColor10 = ColorPalette.parseHexColor(color10);
    textColor11 = ColorPalette.parseHexColor(color11);
    textColor12 = ColorPalette.parseHexColor(color12);
    textColor13 = ColorPalette.parseHexColor(color13);
    textColor14 = ColorPalette.parseHexColor(color14);
    textColor15 = ColorPalette.parseHexColor(color15);
    textColor16 = ColorPalette.parseHexColor(color16);
    textColor17 = ColorPalette.parseHexColor(color17);
    textColor18 = ColorPalette.parseHexColor(color18);
    textColor19 = ColorPalette.parseHexColor(color19);
  }

  /**
   * Drops the leading sign character, e.g. "+nt" becomes "nt", and a lone "+" becomes an empty
   * string. modes must be non-empty, because "".substring(1) throws
   * StringIndexOutOfBoundsException.
   */
  void setModes(String channelName, String modes) {
    ChannelWindow target = findChannel(channelName);
    if (target != null && target.isOpen()) {
      if (modes.equals("+")) {
        target.setModes("");
      } else {
        target.setModes(modes.substring(1));
      }
    }
  }

  public void selectBackgroundIndex(String channelName, int limit) {
    ChannelWindow target = findChannel(channelName);
    if (target != null) {
      target.selectBackgroundIndex(limit);
    }
  }

  /**
   * Does nothing when the name is already open, and does nothing when all ten slots are open.
   * Otherwise it copies the name into channelNames and builds a window with the current connection
   * and this manager.
   */
  void addChannel(String channelName) {
    if (findChannel(channelName) != null) {
      return;
    }

    int slot = firstOpenSlot();
    if (slot >= 0) {
      channelNames[slot] = new String(channelName);
      channels[slot] = new ChannelWindow(channelName, mainFrame, connection, serverInfo, listener, notifyList, this, aliasTable, timerDialog, promptDialog, nameList, showBanner, bannerSlides, commandLabels, commands, extraItems);
    }
  }

  void addOperatorMenus(String nickname) {
    ChannelWindow target = findChannel(nickname);
    if (target != null && target.isOpen()) {
      target.addOpMenuItems();
    }
  }

  void removeOperatorMenus(String nickname) {
    ChannelWindow target = findChannel(nickname);
    if (target != null && target.isOpen()) {
      target.removeOpMenuItems();
    }
  }

  /**
   * Every open window's button bar gets alias, even a duplicate. The stored list then grows only
   * when alias is new, compared case-insensitively: {"a","b"} plus "C" becomes {"a","b","C"},
   * while "B" changes nothing. A null extraItems stores nothing.
   */
  void addExtraItem(String alias) {

    for (int i = 0; i < maxChannels; i++) {
      if (channels[i] != null && channels[i].isOpen()) {
        channels[i].buttonBar.addAndSelect(alias);
      }
    }

    if (extraItems != null) {

      for (int i = 0; i < extraItems.length; i++) {
        if (extraItems[i].equalsIgnoreCase(alias)) {
          return;
        }
      }

      // A Java array cannot grow, so a copy one element longer is built and swapped in; windows
      // that addChannel creates later get this new array.
      String[] temp = new String[extraItems.length + 1];

      for (int i = 0; i < extraItems.length; i++) {
        temp[i] = extraItems[i];
      }
      temp[extraItems.length] = alias;
      extraItems = temp;
    }
  }

  /**
   * Removes message from the window's hidden-word set.
   */
  void setAway(String nickname, String message) {
    ChannelWindow target = findChannel(nickname);
    if (target != null) {
      target.removeHiddenWord(message);
    }
  }

  void rejoinAll() {

    for (int i = 0; i < maxChannels; i++) {
      if (channels[i] != null && channels[i].isOpen()) {
        channels[i].rejoin();
      }
    }
  }

  /**
   * Removes password from the window's nick list through removeNick.
   */
  void setSecret(String nickname, String password) {
    ChannelWindow target = findChannel(nickname);
    if (target != null) {
      target.removeNick(password);
    }
  }

  /**
   * Passes msg and isBold to sendAction on each open window.
   */
  void sendActionToAll(String msg, boolean isBold) {

    for (int i = 0; i < maxChannels; i++) {
      if (channels[i] != null && channels[i].isOpen()) {
        channels[i].sendAction(msg, isBold);
      }
    }
  }

  /**
   * Refreshes the nick-list view of each open window.
   */
  void refresh() {
    for (int i = 0; i < maxChannels; i++) {
      if (channels[i] != null && channels[i].isOpen()) {
        channels[i].nickList.refreshView();
      }
    }
  }

  /**
   * The requested name is trimmed and the stored one is not, and both are uppercased, so " #Chat "
   * matches "#chat" but not "#chat ". Only open windows match. A null name throws
   * NullPointerException from trim.
   */
  ChannelWindow findChannel(String channelName) {
    String target = channelName.trim().toUpperCase();

    for (int i = 0; i < maxChannels; i++) {
      if (channelNames[i] != null && target.equals(channelNames[i].toUpperCase()) && channels[i].isOpen()) {
        return channels[i];
      }
    }
    return null;
  }

  // XOR-decodes a string constant with a five-character rolling key
  private static String decode(String s) {
    char[] chars = s.toCharArray();
    int length = chars.length;
    for (int i = 0; i < length; i++) {
      int key;
      switch (i % 5) {
        case 0:
          key = 122;
          break;
        case 1:
          key = 58;
          break;
        case 2:
          key = 43;
          break;
        case 3:
          key = 95;
          break;
        default:
          key = 80;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars);
  }
}
