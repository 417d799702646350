/*
 * Wraps a ChatText in a panel with a vertical Scrollbar beside it and forwards text, font, color
 * and clearing calls to it. appendText, printLine and append all end in ChatText.appendText.
 * Scroll events from the bar move the text view through handleEvent, and setActive switches the
 * text's auto-scrolling.
 */
import java.applet.AppletContext;
import java.awt.Color;
import java.awt.Event;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Panel;
import java.awt.Scrollbar;
import java.awt.Toolkit;

public class ChatWindow extends Panel {
    private ChatText content;
    private Scrollbar scrollBar;

    public void setScrollBarColor(Color color) {
        scrollBar.setForeground(color);
    }

    public ChatWindow(int maxLines, AppletContext context, Image backgroundImage, ChatPanel chatPanel, ChannelList channelList, LinkLabel nickList) {
        init(maxLines, context, backgroundImage, chatPanel, channelList, nickList);
    }

    public void setScrollBarBackground(Color color) {
        scrollBar.setBackground(color);
    }

    public void setContentFont(Font font, int lineGap) {
        content.setTextFont(font, lineGap);
    }

    public void setContentBackground(Color color) {
        content.setBackground(color);
    }

    public void appendText(String text, Color color, boolean bold) {
        content.appendText(text, color, bold);
    }

    public void printLine(String text, Color color, boolean bold) {
        appendText(text, color, bold);
    }

    public void append(String text, Color color, boolean bold) {
        appendText(text, color, bold);
    }

    public String[] getFontNames() {
        return Toolkit.getDefaultToolkit().getFontList();
    }

    private void init(int maxLines, AppletContext context, Image backgroundImage, ChatPanel chatPanel, ChannelList channelList, LinkLabel nickList) {
        content = new ChatText(maxLines, context, backgroundImage,
                chatPanel, channelList, nickList);
        // The bar runs from 0 to maxLines with a visible amount of 1 and is handed to ChatText.
        scrollBar = new Scrollbar(Scrollbar.VERTICAL, 0, 1, 0, maxLines);
        content.setScrollbar(scrollBar);
        GridBagLayout grid = new GridBagLayout();
        GridBagConstraints constraints = new GridBagConstraints();
        setLayout(grid);
        // Horizontal weights of 90 and 1 give the text nearly all the width. Reusing constraints
        // works because setConstraints keeps its own copy.
        constraints.fill = constraints.BOTH;
        constraints.gridx = 0;
        constraints.gridy = 0;
        constraints.weightx = 90.0;
        constraints.weighty = 30.0;
        grid.setConstraints(content, constraints);
        add(content);
        constraints.gridx = 1;
        constraints.gridy = 0;
        constraints.weightx = 1.0;
        constraints.weighty = 1.0;
        grid.setConstraints(scrollBar, constraints);
        add(scrollBar);
    }

    public void clearContent() {
        content.clear();
    }

    public String[] getLines() {
        return content.getLines();
    }

    public boolean handleEvent(Event event) {
        // Covers every scroll event id from SCROLL_LINE_UP through SCROLL_ABSOLUTE and scrolls the
        // text to the bar value plus one. Returning false lets the event keep propagating in the
        // AWT 1.0 event model.
        if (event.id >= Event.SCROLL_LINE_UP && event.id <= Event.SCROLL_ABSOLUTE) {
            content.scrollTo(scrollBar.getValue() + 1);
        }
        return false;
    }

    void setActive(boolean flag) {
        content.setAutoScroll(flag);
    }
}
