/*
 * Sets the main frame's title from the identity's nick and server name and the current time.
 */
import java.util.Date;
import java.util.GregorianCalendar;

class TitleUpdater {
  ChatFrame mainFrame;

  TitleUpdater(ChatFrame frame) {
    mainFrame = frame;
  }

  /**
   * The title joins decoded constants with the nick, the server name, the current time formatted
   * by irc.timeFormat and ChatFrame.blankText; the time is read on each call.
   */
  void updateTitle(ClientIdentity identity) {
    new Date();
    mainFrame.setTitle(decode("") + identity.getNickName() + decode("") + identity.getServerName() + " " + irc.timeFormat.format(new GregorianCalendar().getTime()) + ChatFrame.blankText);
  }

  /**
   * Returns the signed decimal text of b, from "-128" to "127", e.g. 7 gives "7".
   */
  static String byteToString(byte b) {
    String num = new Byte(b).toString();
    if (num.equals("")) {
      return decode("");
    } else if (num.length() == 1) {
      return "" + num;
    }
    return num;
  }

  // XOR-decodes a string constant with a five-character rolling key
  private static String decode(String s) {
    char[] chars = s.toCharArray();
    int length = chars.length;
    for (int i = 0; i < length; i++) {
      int key;
      switch (i % 5) {
        case 0:
          key = 87;
          break;
        case 1:
          key = 100;
          break;
        case 2:
          key = 2;
          break;
        case 3:
          key = 80;
          break;
        default:
          key = 5;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars);
  }
}
