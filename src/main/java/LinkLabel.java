/*
 * Wraps an EntryView with a vertical and a horizontal Scrollbar and forwards entry, menu, font and
 * paint calls to it. handleEvent turns scroll events into the view's first line and horizontal
 * offset. nextMatch and clearMatches provide prefix completion over the view's entries. The
 * matches and matchIndex fields keep their state between calls until clearMatches resets them.
 */
import java.awt.BorderLayout;
import java.awt.Event;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Panel;
import java.awt.Rectangle;
import java.awt.Scrollbar;
import java.util.Vector;

public class LinkLabel extends Panel {
    private EntryView view;
    /**
     * Maximum value of both scrollbars.
     */
    private int scrollSize = 30;
    private Scrollbar vScroll;
    private Scrollbar hScroll;
    private Panel holder;
    private Font font;
    private ChannelWindow callback;
    private Vector matches = new Vector();
    private int matchIndex = 0;
    private InputField inputField = null;
    private ClientIdentity identity;

    public void addOpItems() {
        view.addOpItems();
    }

    public void insertEntry(String entry) {
        view.insertEntry(entry);
    }

    public void addModeItems() {
        view.addModeItems();
    }

    public void removeOpItems() {
        view.removeOpItems();
    }

    public void removeModeItems() {
        view.removeModeItems();
    }

    public LinkLabel(int maxLines, boolean limitWidth, ChannelWindow callback, ClientIdentity identity, NameList nameList, WordList wordList) {
        this.callback = callback;
        this.identity = identity;
        GridBagLayout grid = new GridBagLayout();
        GridBagConstraints constraints = new GridBagConstraints();
        setLayout(grid);
        view = new EntryView(maxLines, limitWidth, callback, identity, nameList, wordList);
        vScroll = new Scrollbar(Scrollbar.VERTICAL, 0, 1, 0, scrollSize);
        hScroll = new Scrollbar(Scrollbar.HORIZONTAL, 0, 1, 0, scrollSize);
        view.setScrollbars(hScroll, vScroll);
        // Only the last setLayout call counts, so this panel ends up with the GridBagLayout.
        // holder shares the same layout object, which keeps separate constraints for each
        // component.
        setLayout(new BorderLayout());
        holder = new Panel();
        setLayout(grid);
        constraints.fill = GridBagConstraints.BOTH;
        constraints.gridx = 0;
        constraints.gridy = 0;
        constraints.weightx = 100.0;
        constraints.weighty = 100.0;
        grid.setConstraints(holder, constraints);
        add(holder);
        holder.setLayout(grid);
        // The view sits inside holder with a 10-pixel margin on every side; insets are reset
        // before the scrollbars are placed.
        constraints.insets = new Insets(10, 10, 10, 10);
        grid.setConstraints(view, constraints);
        holder.add(view);
        constraints.insets = new Insets(0, 0, 0, 0);
        // vScroll goes in the column right of holder, and hScroll in the row below it.
        constraints.gridx = 1;
        constraints.gridy = 0;
        constraints.weightx = 2.0;
        constraints.weighty = 2.0;
        grid.setConstraints(vScroll, constraints);
        add(vScroll);
        constraints.gridx = 0;
        constraints.gridy = 1;
        constraints.weightx = 2.0;
        constraints.weighty = 1.0;
        grid.setConstraints(hScroll, constraints);
        add(hScroll);

        // Makes the fully built panel visible.
        show();
    }

    public String stripModePrefix(String entry) {
        return view.stripModePrefix(entry);
    }

    public String getSelectedEntry() {
        return view.getSelectedEntry();
    }

    public int getEntryCount() {
        return view.getEntryCount();
    }

    public void scrollUp() {
        view.scrollUp();
    }

    public void scrollDown() {
        view.scrollDown();
    }

    // Collects entries starting with the prefix, then hands them out one per call.
    public String nextMatch(String prefix) {
        // Entries are lowercased before the startsWith test but prefix is not, so only a lowercase
        // prefix matches case-insensitively. Each stored match is the entry after stripModePrefix,
        // in its own case. A single match is always returned. With several, each call returns the
        // one at matchIndex and advances it; for example, two matches give the first and set
        // matchIndex to 1. Once matchIndex reaches the count, the result is null.
        String name;
        for (int i = 0; i != view.getEntryCount(); i++) {
            if (stripModePrefix(view.getEntry(i).toLowerCase()).startsWith(prefix)) {
                matches.addElement(stripModePrefix(view.getEntry(i)));
            }
        }
        if (matches.size() == 0) {
            name = null;
        } else if (matches.size() == 1) {
            name = (String) matches.elementAt(0);
        } else if (matchIndex < matches.size()) {
            name = (String) matches.elementAt(matchIndex++);
        } else {
            name = null;
        }
        return name;
    }

    public void setViewFont(Font font) {
        view.setViewFont(font);
    }

    public void clearMatches() {
        // nextMatch only appends to matches, so this empties it and restarts matchIndex at 0 for a
        // new prefix.
        matches.removeAllElements();
        matchIndex = 0;
    }

    public void removeEntry(String entry) {
        view.removeEntry(entry);
    }

    public void paintText(Graphics graphics, String text, int x, int y, Rectangle bounds) {
        // The text goes through the view's prepareText before it is painted.
        view.paintText(graphics, view.prepareText(text), x, y, bounds);
    }

    public int indexOfEntry(String entry) {
        return view.indexOfEntry(entry);
    }

    public void refreshView() {
        view.refresh();
    }

    public void redraw() {
        view.repaint();
    }

    public boolean handleEvent(Event event) {
        Object target = event.target;
        // A vertical scroll resets the horizontal offset and hScroll to 0 before it sets the first
        // line. Returning false lets the event propagate further.
        if (event.id >= Event.SCROLL_LINE_UP && event.id <= Event.SCROLL_ABSOLUTE) {
            if (target == vScroll) {
                view.setHorizontalOffset(0);
                hScroll.setValue(0);
                view.setFirstLine(vScroll.getValue());
            }
            if (target == hScroll) {
                view.setHorizontalOffset(hScroll.getValue());
            }
        }
        return false;
    }

    public void setPopupFont(Font font) {
        view.setPopupFont(font);
    }

    public void addMenuItem(String label, String command) {
        view.addMenuItem(label, command);
    }

    public void attachPopupTo(Panel panel) {
        view.attachPopupTo(panel);
    }

    public void setInputField(InputField inputField) {
        this.inputField = inputField;
    }
}
