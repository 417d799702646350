/*
 * Keeps a bounded history of chat lines and paints the newest ones that fit, from the bottom up,
 * into an off-screen buffer, reading inline control characters as bold, underline, reverse, reset
 * and colour changes. appendText, clear, scrollTo and setAutoScroll change the lines Vector and
 * the lastLine index under a lock on that Vector, then refresh the scrollbar and repaint. Each
 * paint lays every visible line out into rows of styled runs, records the screen rectangle of each
 * drawn run, and publishes that list in runs. A mouse press then finds the run under the pointer
 * to open a link, to pass a double-clicked nick to the channel list, or to show the chat panel's
 * popup menu.
 */
import java.applet.AppletContext;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Panel;
import java.awt.Rectangle;
import java.awt.Scrollbar;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Vector;

// The chat output: the last lines, drawn with their IRC colours and styles, with clickable links and nicks.
public class ChatText extends Panel {
    /**
     * Pixels left empty on each side and below the last row; the layout width is the panel width
     * minus twice this.
     */
    private static final int margin = 2;
    /**
     * Status characters put in front of a clicked word when looking it up in the nick list, so a
     * word also matches entries stored with one of these in front.
     */
    private static final String nickPrefixes = "@%+";
    /**
     * appendText drops the oldest line as soon as the count goes above this.
     */
    private int maxLines;
    private AppletContext context;
    private Image background;
    private ChatPanel chatPanel;
    private ChannelList channelList;
    private LinkLabel nickList;
    /**
     * Line objects in arrival order, oldest first; this Vector is also the lock that guards both
     * it and lastLine.
     */
    private Vector lines = new Vector();
    /**
     * Runs drawn by the last paint, each with its bounds; drawLines swaps in a whole new Vector at
     * the end, so wordAt always reads one complete list.
     */
    private Vector runs = new Vector();
    private Scrollbar scrollbar;
    /**
     * One past the index of the bottom line on screen: 0 shows nothing, and lines.size() shows the
     * newest line at the bottom.
     */
    private int lastLine = 0;
    private boolean autoScroll = true;
    /**
     * Extra pixels added to the font height for every row.
     */
    private int lineGap = 0;
    /**
     * Off-screen image that paint draws into; it is recreated whenever the panel size changes.
     */
    private Image buffer;

    /**
     * One appended line: raw text that still holds its control characters, plus the colour and
     * boldness that a reset code returns to.
     */
    private static class Line {
        String text;
        Color color;
        boolean bold;
    }

    /**
     * A stretch of text with one style, placed at x pixels from the start of its row; bounds is
     * filled in only once the run has been drawn.
     */
    private static class Run {
        String text;
        Color fg;
        Color bg;
        boolean bold;
        boolean underline;
        int x;
        int width;
        Rectangle bounds;
    }

    public ChatText(int maxLines, AppletContext context, Image background, ChatPanel chatPanel,
                    ChannelList channelList, LinkLabel nickList) {
        this.maxLines = maxLines;
        this.context = context;
        this.background = background;
        this.chatPanel = chatPanel;
        this.channelList = channelList;
        this.nickList = nickList;
        // Uses presses, not clicks, so the click count and popup-trigger test in click come from
        // the press event.
        addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                click(e);
            }
        });
    }

    /**
     * A negative gap becomes 0.
     */
    public void setTextFont(Font font, int gap) {
        setFont(font);
        lineGap = Math.max(0, gap);
        repaint();
    }

    /**
     * Null text is stored as "". When the history is full and the view is scrolled back, the
     * oldest line is dropped and lastLine moves down one, so the same line stays at the bottom.
     * With maxLines 3, three lines and lastLine 2, the append makes four lines, removes the first
     * and sets lastLine to 1. With autoScroll on, lastLine instead jumps to the new end.
     */
    public void appendText(String text, Color color, boolean bold) {
        Line line = new Line();
        line.text = text == null ? "" : text;
        line.color = color;
        line.bold = bold;
        synchronized (lines) {
            lines.addElement(line);
            if (lines.size() > maxLines) {
                lines.removeElementAt(0);
                // Stops at 1, so the view is never pushed down to showing nothing.
                if (lastLine > 1)
                    lastLine--;
            }
            if (autoScroll)
                lastLine = lines.size();
        }
        // Runs outside the lock, so the scrollbar is not updated while the lock is held.
        updateScrollbar();
        repaint();
    }

    public void setScrollbar(Scrollbar scrollbar) {
        this.scrollbar = scrollbar;
        updateScrollbar();
    }

    public void clear() {
        synchronized (lines) {
            lines.removeAllElements();
            lastLine = 0;
        }
        updateScrollbar();
        repaint();
    }

    /**
     * Returns the raw texts with their control characters; pass them through cleanText for plain
     * text.
     */
    public String[] getLines() {
        synchronized (lines) {
            String[] result = new String[lines.size()];
            for (int i = 0; i < result.length; i++)
                result[i] = ((Line) lines.elementAt(i)).text;
            return result;
        }
    }

    /**
     * Clamps to the range 0 to lines.size().
     */
    public void scrollTo(int line) {
        synchronized (lines) {
            lastLine = Math.max(0, Math.min(line, lines.size()));
        }
        repaint();
    }

    /**
     * Turning the mode on jumps to the newest line; turning it off leaves the view where it is.
     */
    public void setAutoScroll(boolean on) {
        autoScroll = on;
        if (on) {
            synchronized (lines) {
                lastLine = lines.size();
            }
            updateScrollbar();
            repaint();
        }
    }

    public static String cleanText(String text) {
        if (text == null)
            return null;
        StringBuffer out = new StringBuffer();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == 3)
                i = colorEnd(text, i + 1) - 1;
            else if (c != 2 && c != 15 && c != 22 && c != 31)
                out.append(c);
        }
        return out.toString();
    }

    private static int colorEnd(String text, int start) {
        int end = digitsEnd(text, start);
        if (end > start && end + 1 < text.length() && text.charAt(end) == ','
                && Character.isDigit(text.charAt(end + 1)))
            end = digitsEnd(text, end + 1);
        return end;
    }

    /**
     * Reads at most two ASCII digits: from "123" only "12" is taken.
     */
    private static int digitsEnd(String text, int start) {
        int end = start;
        while (end < text.length() && end < start + 2 && text.charAt(end) >= '0' && text.charAt(end) <= '9')
            end++;
        return end;
    }

    /**
     * The thumb is one line wide and its value is lastLine - 1 in a range of 0 to the line count.
     * For example, 10 lines with the newest at the bottom give value 9 and maximum 10.
     */
    private void updateScrollbar() {
        if (scrollbar == null)
            return;
        int count;
        int last;
        synchronized (lines) {
            count = lines.size();
            last = lastLine;
        }
        scrollbar.setValues(Math.max(0, last - 1), 1, 0, Math.max(1, count));
    }

    /**
     * Leaves out the default background clear; drawLines fills the whole area itself and paint
     * copies it to the screen in one drawImage.
     */
    public void update(Graphics g) {
        paint(g);
    }

    /**
     * A panel with no area draws nothing. createImage can return null while the panel is not
     * displayable, and then nothing is drawn either.
     */
    public void paint(Graphics g) {
        Dimension d = getSize();
        if (d.width <= 0 || d.height <= 0)
            return;
        if (buffer == null || buffer.getWidth(null) != d.width || buffer.getHeight(null) != d.height)
            buffer = createImage(d.width, d.height);
        if (buffer == null)
            return;
        Graphics bg = buffer.getGraphics();
        drawLines(bg, d);
        bg.dispose();
        g.drawImage(buffer, 0, 0, this);
    }

    private Font plainFont() {
        Font font = getFont();
        return font != null ? font : new Font("Dialog", Font.PLAIN, 12);
    }

    private Color backColor() {
        Color color = getBackground();
        return color != null ? color : Color.white;
    }

    /**
     * Fills with the background colour, then tiles the background image, but only once the image
     * reports a positive width and height.
     */
    private void drawLines(Graphics g, Dimension d) {
        g.setColor(backColor());
        g.fillRect(0, 0, d.width, d.height);
        if (background != null) {
            int w = background.getWidth(this);
            int h = background.getHeight(this);
            if (w > 0 && h > 0) {
                for (int x = 0; x < d.width; x += w)
                    for (int y = 0; y < d.height; y += h)
                        g.drawImage(background, x, y, this);
            }
        }
        Font plain = plainFont();
        Font bold = plain.deriveFont(Font.BOLD);
        FontMetrics fm = g.getFontMetrics(plain);
        int height = fm.getHeight() + lineGap;
        Vector drawn = new Vector();
        int bottom = d.height - margin;
        synchronized (lines) {
            // Starts at the line just above lastLine and walks toward older lines. Each line is
            // laid out again at the current width and its rows are drawn last row first, so the
            // wrapped rows of a line stay in order. The walk stops once bottom reaches 0 or less.
            for (int i = Math.min(lastLine, lines.size()) - 1; i >= 0 && bottom > 0; i--) {
                Vector rows = layoutLine(g, (Line) lines.elementAt(i), plain, bold, d.width - 2 * margin);
                for (int r = rows.size() - 1; r >= 0 && bottom > 0; r--, bottom -= height) {
                    int top = bottom - height;
                    Vector row = (Vector) rows.elementAt(r);
                    for (int k = 0; k < row.size(); k++) {
                        Run run = (Run) row.elementAt(k);
                        int x = margin + run.x;
                        if (run.bg != null) {
                            g.setColor(run.bg);
                            g.fillRect(x, top, run.width, height);
                        }
                        g.setColor(run.fg);
                        g.setFont(run.bold ? bold : plain);
                        // The baseline sits one descent above the row's bottom, so lineGap adds
                        // its space above the glyphs.
                        int base = bottom - fm.getDescent();
                        g.drawString(run.text, x, base);
                        if (run.underline)
                            g.drawLine(x, base + 1, x + run.width, base + 1);
                        // Saved for hit testing in wordAt; runs that were not drawn keep a null
                        // bounds.
                        run.bounds = new Rectangle(x, top, run.width, height);
                        drawn.addElement(run);
                    }
                }
            }
        }
        runs = drawn;
    }

    /**
     * Splits a line into runs at every control character and wherever a stretch of spaces ends, so
     * each run is a word with its trailing spaces. "hi there" gives "hi " and "there". A run that
     * would pass the width starts a new row, unless it is first on its row or begins with a space.
     * A word wider than the panel therefore stays on its own row and runs past the edge.
     */
    private Vector layoutLine(Graphics g, Line line, Font plain, Font bold, int width) {
        Vector rows = new Vector();
        Vector row = new Vector();
        rows.addElement(row);
        // Colour used at the start and after a reset: the line's colour, else the panel's
        // foreground, else black.
        Color base = line.color != null ? line.color : (getForeground() != null ? getForeground() : Color.black);
        Color fg = base;
        Color bg = null;
        boolean isBold = line.bold;
        boolean underline = false;
        int x = 0;
        StringBuffer word = new StringBuffer();
        String text = line.text;
        int n = text.length();
        for (int i = 0; i <= n; i++) {
            // The extra pass with i == n uses a 0 char so the last word is flushed as a run.
            char c = i < n ? text.charAt(i) : 0;
            boolean code = c == 2 || c == 3 || c == 15 || c == 22 || c == 31;
            boolean wordEnds = word.length() > 0 && word.charAt(word.length() - 1) == ' ' && c != ' ';
            if (word.length() > 0 && (i == n || code || wordEnds)) {
                Run run = new Run();
                run.text = word.toString();
                run.fg = fg;
                run.bg = bg;
                run.bold = isBold;
                run.underline = underline;
                run.width = g.getFontMetrics(isBold ? bold : plain).stringWidth(run.text);
                if (x > 0 && x + run.width > width && run.text.charAt(0) != ' ') {
                    row = new Vector();
                    rows.addElement(row);
                    x = 0;
                }
                run.x = x;
                x += run.width;
                row.addElement(run);
                word.setLength(0);
            }
            if (i == n)
                break;
            if (c == 2) {
                isBold = !isBold;
            } else if (c == 31) {
                underline = !underline;
            } else if (c == 15) {
                fg = base;
                bg = null;
                isBold = line.bold;
                underline = false;
            } else if (c == 22) {
                Color swap = fg;
                fg = bg != null ? bg : backColor();
                bg = swap;
            } else if (c == 3) {
                int end = colorEnd(text, i + 1);
                String digits = text.substring(i + 1, end);
                if (digits.length() == 0) {
                    fg = base;
                    bg = null;
                } else {
                    int comma = digits.indexOf(',');
                    Color color = ColorPalette.parseColorCode(comma < 0 ? digits : digits.substring(0, comma));
                    if (color != null)
                        fg = color;
                    if (comma >= 0) {
                        color = ColorPalette.parseColorCode(digits.substring(comma + 1));
                        if (color != null)
                            bg = color;
                    }
                }
                i = end - 1;
            } else {
                word.append(c);
            }
        }
        return rows;
    }

    private void click(MouseEvent e) {
        if (e.isPopupTrigger() || (e.getModifiers() & InputEvent.BUTTON3_MASK) != 0) {
            if (chatPanel != null)
                chatPanel.showPopup(this, e.getX(), e.getY());
            return;
        }
        String word = wordAt(e.getX(), e.getY());
        if (word == null || word.length() == 0)
            return;
        String lower = word.toLowerCase();
        if (lower.startsWith("http://") || lower.startsWith("https://") || lower.startsWith("ftp://")
                || lower.startsWith("www.")) {
            if (context == null)
                return;
            try {
                context.showDocument(new URL(lower.startsWith("www.") ? "http://" + word : word), "_blank");
            } catch (MalformedURLException ex) {
            }
        } else if (e.getClickCount() == 2 && channelList != null && isNick(word)) {
            channelList.addChannel(word, false);
        }
    }

    private boolean isNick(String word) {
        if (nickList == null)
            return false;
        if (nickList.indexOfEntry(word) >= 0)
            return true;
        for (int i = 0; i < nickPrefixes.length(); i++) {
            if (nickList.indexOfEntry(nickPrefixes.charAt(i) + word) >= 0)
                return true;
        }
        return false;
    }

    /**
     * Reads the runs reference once, so a repaint in the meantime does not change the list being
     * searched. A run can hold only part of a word when a control character split it.
     */
    private String wordAt(int x, int y) {
        Vector drawn = runs;
        for (int i = 0; i < drawn.size(); i++) {
            Run run = (Run) drawn.elementAt(i);
            if (run.bounds != null && run.bounds.contains(x, y))
                return trimWord(run.text.trim());
        }
        return null;
    }

    private static String trimWord(String word) {
        int start = 0;
        int end = word.length();
        while (start < end && "(<[\"'".indexOf(word.charAt(start)) >= 0)
            start++;
        while (end > start && ".,;:!?)>]\"'".indexOf(word.charAt(end - 1)) >= 0)
            end--;
        return word.substring(start, end);
    }
}
