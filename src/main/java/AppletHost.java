/*
 * Shows a list of text lines of the form name, space, count, colon, rest, ranked by count and
 * capped at maxLines, either in its own Frame or as a tab in irc.windowTabs depending on
 * irc.separateWindows. addLine parses each count with parseUserCount and keeps a singly linked
 * list of Node in descending count order, evicting the tail once full. refresh then renders that
 * list into the AWT List as padded columns and puts the count in the title. Choosing an entry
 * sends its first word through the ServerConnection given to setConnection, and close clears the
 * list before removing the window or tab.
 */
import java.awt.GridLayout;
import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Label;
import java.awt.List;
import java.awt.Panel;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

public class AppletHost extends Panel implements WindowListener, ActionListener {
    /**
     * Capacity of the ranked list, shared by every instance because it is static; refresh shows it
     * in the title once reached.
     */
    static int maxLines = 100;
    Frame frame = null;
    /**
     * Head of the ranked list, highest count first; null when empty.
     */
    Node head;
    List entryList = new List(20, false);
    /**
     * Number of nodes in the list; it stops growing at maxLines because later insertions replace
     * the tail.
     */
    int lineCount;
    /**
     * Lowest count a full list still accepts: once lineCount reaches maxLines, addLine inserts
     * only values above it. clear resets it to 3000.
     */
    int smallestCount;
    ServerConnection listener;
    private String[] fontNames = Toolkit.getDefaultToolkit().getFontList();
    Font font;
    FontMetrics metrics;
    static int[] fontSizes = {10, 12, 14, 16, 18, 20};
    /**
     * Pixel widths used by pad: one space, and the W width that sets each column. Both get fixed
     * values when the font reports a zero space width.
     */
    int spaceWidth;
    int wWidth;
    boolean fixedWidth = false;
    Label titleLabel = new Label();
    StatusBar valuePanel;

    void setConnection(ServerConnection listener) {
        this.listener = listener;
    }

    void close() {
        clear();
        if (frame != null) {
            frame.dispose();
        } else {
            // In tab mode the panel is held by irc.windowTabs under Labels.listWindowName, so it
            // is removed from there instead of disposed.
            irc.windowTabs.remove(Labels.listWindowName);
        }
    }

    // Reads the number between the first space and the colon.
    int parseUserCount(String line) {
        // 32 and 58 are the character codes of space and colon.
        int end = line.indexOf(32);
        int count = 0;
        int start = line.indexOf(58);
        // Only a colon at or after the first space yields a count. For "#chan 12 :topic" the space
        // is at 5 and the colon at 9, so substring(6, 8) gives "12"; the character just before the
        // colon is left out.
        if (start >= end) {
            try {
                count = Integer.parseInt(line.substring(end + 1, start - 1), 10);
            } catch (NumberFormatException ignore) {
                return 0;
            }
            return count;
        }
        return 0;
    }

    AppletHost() {
        entryList.setBackground(ColorPalette.listBackground);
        entryList.setForeground(ColorPalette.listForeground);
        titleLabel.setBackground(ColorPalette.listTitleBackground);
        titleLabel.setForeground(ColorPalette.listTitleForeground);
        // Family, style and size come from irc defaults, used as indexes into the platform font
        // list and fontSizes.
        font = new Font(fontNames[irc.defaultFontFamily], irc.defaultFontStyle, fontSizes[irc.defaultFontSize]);
        metrics = getFontMetrics(font);
        spaceWidth = metrics.charWidth(' ');
        wWidth = metrics.charWidth('W');
        // A zero space width means the metrics cannot be used, so widths of 4 and 15 pixels are
        // set instead and the list keeps its default font. pad then estimates every string as its
        // length times 15.
        if (spaceWidth == 0) {
            spaceWidth = 4;
            wWidth = 15;
            fixedWidth = true;
        }
        if (!fixedWidth) {
            entryList.setFont(font);
        }
        // Empties the list and sets lineCount and smallestCount, which addLine depends on, before
        // any line arrives.
        clear();
        entryList.addActionListener(this);
        // The list is added to this panel and then to a Frame in createFrame. An AWT component has
        // only one parent, so the second add moves it into the frame.
        if (irc.separateWindows) {
            setLayout(new GridLayout(1, 1));
            add(decodeString(""), entryList);
            createFrame(entryList);
        } else {
            // Stacks a title row over the list: the title label has weight 99 beside a StatusBar
            // with weight 1, and vertical weights of 1 and 99 give the list nearly all the height.
            // Reusing c works because setConstraints keeps its own copy for each component.
            GridBagLayout l = new GridBagLayout();
            GridBagConstraints c = new GridBagConstraints();
            Panel labelPanel;
            setLayout(l);
            labelPanel = new Panel();
            valuePanel = null;
            labelPanel.setLayout(l);
            c.fill = GridBagConstraints.BOTH;
            c.gridx = 0;
            c.gridy = 0;
            c.weightx = 99.0;
            l.setConstraints(titleLabel, c);
            labelPanel.add(titleLabel);
            valuePanel = new StatusBar(Labels.countSuffix, null, null);
            valuePanel.setBackground(ColorPalette.listCountBackground);
            valuePanel.setForeground(ColorPalette.listCountForeground);
            c.gridx = 1;
            c.weightx = 1.0;
            l.setConstraints(valuePanel, c);
            labelPanel.add(valuePanel);
            titleLabel.setText(Labels.channelListTitle);
            c.gridx = 0;
            c.gridy = 0;
            c.weighty = 1.0;
            l.setConstraints(labelPanel, c);
            add(labelPanel);
            c.gridy = 1;
            c.weighty = 99.0;
            l.setConstraints(entryList, c);
            add(entryList);
        }
    }

    @Override
    public void windowDeactivated(WindowEvent evt) {
    }

    @Override
    public void windowClosing(WindowEvent evt) {
        // Closing the frame clears the list and disposes the frame through close.
        close();
    }

    /**
     * Appends spaces until s reaches length W-widths, counting each space as spaceWidth. With the
     * fixed widths, "abc" padded to 10 measures 45 against a target of 150, so 27 spaces are added
     * (45 + 27 * 4 = 153). A string already at or past the target still gets one space, so columns
     * stay apart.
     */
    private String pad(String s, int length) {
        int stringWidth;
        if (!fixedWidth) {
            stringWidth = metrics.stringWidth(s);
            // When Labels.loopFlag is set, the length-based estimate replaces the measured width
            // even for a proportional font.
            if (Labels.loopFlag) {
                stringWidth = s.length() * wWidth;
            }
        } else {
            stringWidth = s.length() * wWidth;
        }
        int w = length * wWidth;
        if (stringWidth >= w) {
            s = s + " ";
        } else {
            while (stringWidth < w) {
                s = s + " ";
                stringWidth += spaceWidth;
            }
        }
        return s;
    }

    /**
     * Below capacity every line is added and smallestCount can only drop. Once full, a line is
     * taken only if its count beats smallestCount, and it replaces the tail, so lineCount stays at
     * maxLines.
     */
    void addLine(String text) {
        int value = parseUserCount(text);
        if (lineCount < maxLines) {
            insertNode(text, value);
            if (value < smallestCount) {
                smallestCount = value;
            }
            lineCount++;
        } else if (value > smallestCount) {
            // The new floor is the smaller of the new tail and the incoming value, because the
            // incoming line may itself become the tail. For example, a full list ending 7, 5 that
            // receives 6 drops 5 and sets the floor to min(7, 6) = 6.
            smallestCount = Math.min(removeMinNode(), value);
            insertNode(text, value);
        }
    }

    void clear() {
        entryList.clear();
        lineCount = 0;
        smallestCount = 3000;
        if (head == null) {
            return;
        }
        Node node = head;
        // Each node's next link is cut as the walk passes it, then head is dropped.
        while (node != null) {
            Node prev = node;
            node = node.next;
            prev.next = null;
        }
        head = null;
    }

    // Drops the last node and returns the value of the new last node.
    int removeMinNode() {
        // prev trails one node behind current, so setting prev.next to null detaches the tail. The
        // tail holds the smallest count because the list is in descending order. addLine calls
        // this only when the list is full.
        Node prev = head;
        Node current = head;
        while (current.next != null) {
            prev = current;
            current = current.next;
        }
        prev.next = null;
        return prev.value;
    }

    // Inserts ahead of the first node whose value is not greater.
    void insertNode(String text, int value) {
        // For example, inserting 7 into 9, 7, 5 gives 9, new 7, old 7, 5. A value below every node
        // is appended after the tail. The stored text passes through ChatText.cleanText first.
        Node prev;
        Node node = new Node();
        node.text = ChatText.cleanText(text);
        node.value = value;
        node.next = null;
        if (head == null) {
            head = node;
            return;
        }
        prev = head;
        Node current = head;
        while (current != null && current.value > value) {
            prev = current;
            current = current.next;
        }
        // current is still head only when the loop never advanced, meaning the new value is at
        // least the head's.
        if (current == head) {
            node.next = head;
            head = node;
        } else {
            node.next = current;
            prev.next = node;
        }
    }

    @Override
    public void windowOpened(WindowEvent evt) {
    }

    @Override
    public void windowClosed(WindowEvent evt) {
    }

    @Override
    public void windowDeiconified(WindowEvent evt) {
    }

    @Override
    public void windowActivated(WindowEvent evt) {
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        // A List action fires on double-click or Enter. The first word of the entry, which is the
        // name column, is sent after the decodeString prefix, followed by a newline.
        List l = (List) event.getSource();
        String text = l.getSelectedItem();
        int end = text.indexOf(32);
        // end > 0 skips entries with no space or that start with a space, and the empty-list entry
        // is never sent.
        if (end > 0) {
            if (!text.equals(Labels.emptyListEntry)) {
                listener.send(decodeString("") + text.substring(0, end) + "\n");
            }
        }
    }

    void createFrame(List l) {
        // The frame sends its window events back here, so closing it runs close.
        frame = new Frame();
        frame.addWindowListener(this);
        frame.setTitle(Labels.channelListTitle);
        frame.setSize(500, 300);
        frame.setLayout(new GridLayout(1, 1));
        frame.add(decodeString(""), l);
    }

    void showList() {
        if (irc.separateWindows) {
            frame.setVisible(true);
        } else {
            // Tab mode registers this panel with the StatusBar, adds it as a tab, and lays it out
            // with validate before selecting it.
            valuePanel.setCallback(this);
            irc.windowTabs.add(Labels.listWindowName, this, null);
            validate();
            irc.windowTabs.select(Labels.listWindowName);
        }
    }

    /**
     * The title shows maxLines with Labels.limitSuffix once the list is full, otherwise the count
     * with Labels.countSuffix. Rows are appended to whatever entryList already holds.
     */
    void refresh() {
        if (irc.separateWindows) {
            if (lineCount >= maxLines) {
                frame.setTitle(new StringBuffer().append(maxLines).append(Labels.limitSuffix).toString());
            } else {
                frame.setTitle(lineCount + Labels.countSuffix);
            }
        } else {
            if (lineCount >= maxLines) {
                titleLabel.setText(maxLines + Labels.limitSuffix);
            } else {
                titleLabel.setText(lineCount + Labels.countSuffix);
            }
        }
        // An empty list shows Labels.emptyListEntry, which actionPerformed ignores.
        if (head == null) {
            entryList.addItem(Labels.emptyListEntry);
        }
        Node node = head;
        while (node != null) {
            // Each row splits the stored text at its first space and first colon. "#chan 12
            // :topic" becomes "#chan" padded to 10 W-widths, then "12 " padded to 5, then "topic".
            int start = node.text.indexOf(32);
            String name = pad(node.text.substring(0, start), 10);
            int end = node.text.indexOf(58);
            String value = pad(node.text.substring(start + 1, end), 5);
            entryList.addItem(name + value + node.text.substring(end + 1));
            node = node.next;
        }
    }

    @Override
    public void windowIconified(WindowEvent evt) {
    }

    // XOR with a repeating five-character key.
    private static String decodeString(String input) {
        // Each character is XORed with one of five constants chosen by its index mod 5 and written
        // back, so applying the method twice returns the input.
        char[] chars = input.toCharArray();
        char c;
        int len = chars.length;
        for (int i = 0; i < len; ++i) {
            c = chars[i];
            c ^= switch (i % 5) {
                case 0 -> (char) 0x70;
                case 1 -> (char) 0x5B;
                case 2 -> (char) 0x76;
                case 3 -> (char) 0x4C;
                default -> (char) 0x72;
            };
            chars[i] = c;
        }
        input = new String(chars);
        return input;
    }
}
