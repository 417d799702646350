// Texts that the name list and the word list report, and a branch switch that stays off.
public class Messages {
    static final boolean controlFlag = false;

    static final String ignoreListFrameTitle = "Ignore list";
    static final String nameAdded = " added to the ignore list.";
    static final String nameRemoved = " removed from the ignore list.";
    static final String nameAlreadyListed = " is already on the ignore list.";
    static final String nameNotListed = " is not on the ignore list.";
    static final String nameListFull = "The ignore list is full.";
    static final String nameListHeader = "Ignored: ";
    static final String wordAdded = " added to the notify list.";
    static final String wordAlreadyListed = " is already on the notify list.";
    static final String wordListFull = "The notify list is full.";
    static final String onlineHeader = "Online: ";
    static final String offlineHeader = "Offline: ";
    static final String wordOnline = " is online.";
    static final String wordOffline = " has gone offline.";
}
