/*
 * Paints a scrollable, sorted list of string entries with one selected entry, a popup menu whose
 * item groups can be added and removed, and double clicks reported to a ChannelWindow. Entries are
 * ordered by the mode character they start with (its position in modes, with no prefix last) and
 * then by name, ignoring case. insertEntry, removeEntry, setFirstLine and the scroll methods end
 * in refresh, which clamps firstLine, resets both scrollbars from the entry count and the widest
 * entry, and repaints. paint and press work on a copy of the entries taken under the Vector's
 * lock, so screen row i shows entry firstLine + i.
 */
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.MenuItem;
import java.awt.Panel;
import java.awt.PopupMenu;
import java.awt.Rectangle;
import java.awt.Scrollbar;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

// The nick list inside a LinkLabel: sorted entries, selection, double-click and popup menu.
class EntryView extends Canvas {
    /**
     * Status characters in order of rank: an entry starting with an earlier one sorts higher.
     */
    private static final String modes = "~&!@%+";
    private static final int margin = 2;
    private Vector entries = new Vector();
    private String selected = null;
    /**
     * Index of the entry in the top row.
     */
    private int firstLine = 0;
    /**
     * Horizontal scroll in pixels; text is drawn this far to the left.
     */
    private int offset = 0;
    /**
     * Rows asked for; used for the preferred height, and as the visible count until the canvas has
     * a height.
     */
    private int rows;
    private ChannelWindow callback;
    private Scrollbar hBar;
    private Scrollbar vBar;
    private PopupMenu popup = new PopupMenu();
    private MenuItem[] opItems;
    private MenuItem[] modeItems;

    /**
     * Builds the two menu item groups once, with the callback as listener; later adds and removes
     * reuse these same objects.
     */
    EntryView(int rows, boolean limitWidth, ChannelWindow callback, ClientIdentity identity, NameList names, WordList words) {
        this.rows = rows;
        this.callback = callback;
        opItems = makeItems(new String[]{Labels.op, Labels.deop, Labels.halfOp, Labels.deHalfOp});
        modeItems = makeItems(new String[]{Labels.voice, Labels.devoice, Labels.kick, Labels.kickReason,
                                           Labels.ban, Labels.banReason});
        add(popup);
        addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                press(e);
            }
        });
    }

    private MenuItem[] makeItems(String[] labels) {
        MenuItem[] items = new MenuItem[labels.length];
        for (int i = 0; i < labels.length; i++) {
            items[i] = new MenuItem(labels[i]);
            if (callback != null)
                items[i].addActionListener(callback);
        }
        return items;
    }

    /**
     * Adds the first count items, skipping any already in this popup, so repeated calls do not
     * duplicate them.
     */
    private void addItems(MenuItem[] items, int count) {
        for (int i = 0; i < count; i++) {
            if (items[i].getParent() != popup)
                popup.add(items[i]);
        }
    }

    private void removeItems(MenuItem[] items) {
        for (int i = 0; i < items.length; i++)
            popup.remove(items[i]);
    }

    void addOpItems() {
        // Unless irc.extendedOpMenu is set, only the first two items, op and deop, are added.
        addItems(opItems, irc.extendedOpMenu ? opItems.length : 2);
    }

    void removeOpItems() {
        removeItems(opItems);
    }

    void addModeItems() {
        addItems(modeItems, modeItems.length);
    }

    void removeModeItems() {
        removeItems(modeItems);
    }

    /**
     * The action command lets the listener tell this item apart from others by something other
     * than its label.
     */
    void addMenuItem(String label, String command) {
        MenuItem item = new MenuItem(label);
        item.setActionCommand(command);
        if (callback != null)
            item.addActionListener(callback);
        popup.add(item);
    }

    void attachPopupTo(Panel panel) {
        panel.add(popup);
    }

    private static int rank(String entry) {
        int i = entry.length() > 0 ? modes.indexOf(entry.charAt(0)) : -1;
        return i >= 0 ? i : modes.length();
    }

    void insertEntry(String entry) {
        synchronized (entries) {
            if (entries.indexOf(entry) >= 0)
                return;
            String name = stripModePrefix(entry);
            int i = 0;
            while (i < entries.size()) {
                String other = (String) entries.elementAt(i);
                int order = rank(entry) - rank(other);
                if (order < 0 || (order == 0 && name.compareToIgnoreCase(stripModePrefix(other)) < 0))
                    break;
                i++;
            }
            entries.insertElementAt(entry, i);
        }
        refresh();
    }

    /**
     * Needs an exact match, prefix included; removing the selected entry clears the selection.
     */
    void removeEntry(String entry) {
        if (!entries.removeElement(entry))
            return;
        if (entry.equals(selected))
            selected = null;
        refresh();
    }

    int indexOfEntry(String entry) {
        return entries.indexOf(entry);
    }

    int getEntryCount() {
        return entries.size();
    }

    String getEntry(int i) {
        return (String) entries.elementAt(i);
    }

    String getSelectedEntry() {
        return selected;
    }

    String stripModePrefix(String entry) {
        int i = 0;
        while (i < entry.length() && modes.indexOf(entry.charAt(i)) >= 0)
            i++;
        return entry.substring(i);
    }

    void setScrollbars(Scrollbar hBar, Scrollbar vBar) {
        this.hBar = hBar;
        this.vBar = vBar;
        refresh();
    }

    /**
     * Repaints only; the horizontal scrollbar is not reset here.
     */
    void setHorizontalOffset(int offset) {
        this.offset = Math.max(0, offset);
        repaint();
    }

    /**
     * Any value is accepted here and clamped in refresh, so scrollUp at the top stays at 0.
     */
    void setFirstLine(int line) {
        firstLine = line;
        refresh();
    }

    void scrollUp() {
        setFirstLine(firstLine - 1);
    }

    void scrollDown() {
        setFirstLine(firstLine + 1);
    }

    private Font viewFont() {
        Font font = getFont();
        return font != null ? font : new Font("Dialog", Font.PLAIN, 12);
    }

    private int lineHeight() {
        return getFontMetrics(viewFont()).getHeight();
    }

    /**
     * Counts only whole rows, at least one, and falls back to rows before layout gives a height.
     */
    private int visibleRows() {
        int height = getSize().height;
        return height > 0 ? Math.max(1, height / lineHeight()) : rows;
    }

    /**
     * Clamps firstLine so the last page stays full: 30 entries with 10 visible turn a firstLine of
     * 25 into 20. The vertical maximum is never below the visible count. The horizontal range uses
     * the widest cleaned entry plus both margins, and its value is clamped without changing
     * offset.
     */
    void refresh() {
        int count = entries.size();
        int visible = visibleRows();
        firstLine = Math.max(0, Math.min(firstLine, count - visible));
        if (vBar != null)
            vBar.setValues(firstLine, visible, 0, Math.max(count, visible));
        if (hBar != null) {
            FontMetrics fm = getFontMetrics(viewFont());
            int widest = 0;
            String[] list = snapshot();
            for (int i = 0; i < list.length; i++)
                widest = Math.max(widest, fm.stringWidth(prepareText(list[i])) + 2 * margin);
            int width = Math.max(1, getSize().width);
            hBar.setValues(Math.min(offset, Math.max(0, widest - width)), width, 0, Math.max(widest, width));
        }
        repaint();
    }

    void setViewFont(Font font) {
        setFont(font);
        refresh();
    }

    void setPopupFont(Font font) {
        MenuFonts.setMenuFont(popup, font);
    }

    String prepareText(String text) {
        return ChatText.cleanText(text);
    }

    /**
     * Clips and draws on a copy, so the clip does not stay on the caller's Graphics.
     */
    void paintText(Graphics g, String text, int x, int y, Rectangle clip) {
        Graphics c = g.create();
        if (clip != null)
            c.clipRect(clip.x, clip.y, clip.width, clip.height);
        c.drawString(text, x, y);
        c.dispose();
    }

    private String[] snapshot() {
        synchronized (entries) {
            String[] list = new String[entries.size()];
            entries.copyInto(list);
            return list;
        }
    }

    /**
     * Wide enough for nine 'M' characters plus margins, and tall enough for rows lines.
     */
    public Dimension getPreferredSize() {
        FontMetrics fm = getFontMetrics(viewFont());
        return new Dimension(fm.stringWidth("MMMMMMMMM") + 2 * margin, rows * fm.getHeight());
    }

    public void update(Graphics g) {
        paint(g);
    }

    /**
     * The selected entry is drawn reversed: a foreground-coloured bar with text in the background
     * colour.
     */
    public void paint(Graphics g) {
        Dimension d = getSize();
        Color back = getBackground() != null ? getBackground() : Color.white;
        Color fore = getForeground() != null ? getForeground() : Color.black;
        g.setColor(back);
        g.fillRect(0, 0, d.width, d.height);
        g.setFont(viewFont());
        FontMetrics fm = g.getFontMetrics();
        int height = fm.getHeight();
        Rectangle clip = new Rectangle(0, 0, d.width, d.height);
        String[] list = snapshot();
        for (int i = firstLine, y = 0; i < list.length && y < d.height; i++, y += height) {
            if (list[i].equals(selected)) {
                g.setColor(fore);
                g.fillRect(0, y, d.width, height);
                g.setColor(back);
            } else {
                g.setColor(fore);
            }
            paintText(g, prepareText(list[i]), margin - offset, y + fm.getAscent(), clip);
        }
    }

    /**
     * The nearest LinkLabel ancestor, or this canvas if there is none; it becomes the source of
     * the double-click event.
     */
    private Component owner() {
        Component c = getParent();
        while (c != null && !(c instanceof LinkLabel))
            c = c.getParent();
        return c != null ? c : this;
    }

    /**
     * The row comes from the press height. Any press on a row selects it, even a right press
     * before its popup. The popup shows only over an entry and only when it has items. A double
     * click sends the entry as the action command.
     */
    private void press(MouseEvent e) {
        String[] list = snapshot();
        int i = firstLine + e.getY() / lineHeight();
        String entry = i >= 0 && i < list.length ? list[i] : null;
        if (entry != null) {
            selected = entry;
            repaint();
        }
        if (e.isPopupTrigger() || (e.getModifiers() & InputEvent.BUTTON3_MASK) != 0) {
            if (entry != null && popup.getItemCount() > 0)
                popup.show(this, e.getX(), e.getY());
        } else if (e.getClickCount() == 2 && entry != null && callback != null) {
            callback.actionPerformed(new ActionEvent(owner(), ActionEvent.ACTION_PERFORMED, entry));
        }
    }
}
