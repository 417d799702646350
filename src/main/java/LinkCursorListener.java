import java.awt.Cursor;
import java.awt.Label;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/** Mouse event handler for changing mouse cursor */
class LinkCursorListener extends MouseAdapter {
  private Cursor handCursor = new Cursor(Cursor.HAND_CURSOR);
  private Cursor defaultCursor = new Cursor(Cursor.DEFAULT_CURSOR);
  private Label label;
  private ServerConnection	output;
  private String		linkText;

  /** Send the text when the user clicks on a label */
  public void mouseClicked(MouseEvent e) {
    output.send(decodeString("") + linkText + "\n");
  }

  /** Record on which label to activate */
  LinkCursorListener(Label label, ServerConnection output, String linkText) {
    this.label = label;
    this.output = output;
    this.linkText = linkText;
  }

  public void mouseEntered(MouseEvent e) {
    label.setCursor(handCursor);
  }

  public void mouseExited(MouseEvent e) {
    label.setCursor(defaultCursor);
  }




  private static String decodeString(String s) {
    char[] c = s.toCharArray();
    for (int i = 0, imax = c.length; i < imax; i++) {
      switch (i % 5) {
        case 0: c[i] ^= '5'; break;
        case 1: c[i] ^= 'w'; break;
        case 2: c[i] ^= 'f'; break;
        case 3: c[i] ^= '$'; break;
        case 4: c[i] ^= 64+23; break;
      }
    }
    return new String(c);
  }

} // End LinkCursorListener
