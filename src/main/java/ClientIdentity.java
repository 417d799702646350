/*
 * Holds the user's nick, user, real and server names, plus the away, quit, password and version
 * strings. Setters store new String copies, and all of them except setServerName trim the input
 * first. The four name fields stay null until their setters run.
 */
import java.util.Date;

class ClientIdentity {
    String nickName;
    String userName;
    String realName;
    String serverName;
    String awayMessage = "";
    String password = new String(xorDecode(""));
    String quitMessage = new String("");
    String versionString = new String(irc.clientName + " " + irc.clientVersion + " " + ChatFrame.blankText);

    String getNickName() {
        return nickName;
    }

    /**
     * An empty message resets awayMessage to the empty string, and getAwayMessage returns whatever
     * was last stored.
     */
    void setAwayMessage(String message) {
        if (message.equals("")) {
            awayMessage = "";
        }
        else {
            awayMessage = "" + message + "";
        }
    }

    String getAwayMessage() {
        return awayMessage;
    }

    /**
     * Builds a fresh Date on each call, so the text shows the current time in Date.toString
     * format.
     */
    String getDateString() {
        return new Date().toString();
    }

    void setUserName(String name) {
        // A null name throws here at trim.
        userName = new String(name.trim());
    }

    String getUserName() {
        return userName;
    }

    void setServerName(String name) {
        serverName = new String(name);
    }

    String getServerName() {
        return serverName;
    }

    String getVersionString() {
        return versionString;
    }

    String getPassword() {
        return password;
    }

    String getQuitMessage() {
        return quitMessage;
    }

    void setRealName(String name) {
        realName = new String(name.trim());
    }

    String getRealName() {
        return realName;
    }

    void setNickName(String nick) {
        nickName = new String(nick.trim());
    }

    /**
     * Same five-constant positional XOR as in the other classes, but with this class's own
     * constants.
     */
    private static String xorDecode(String input) {
        char[] chars = input.toCharArray();
        int length = chars.length;
        for (int i = 0; i < length; i++) {
            final int idx = i;
            chars[idx] ^= (i % 5 == 0) ? 78 : (i % 5 == 1) ? 57 : (i % 5 == 2) ? 25 : (i % 5 == 3) ? 21 : 5;
        }
        return new String(chars);
    }
}
