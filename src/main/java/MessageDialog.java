import java.awt.Button;
import java.awt.Dialog;
import java.awt.Event;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;

/**
 *  General purpose message dialog.
 */
public class MessageDialog extends Dialog {
  Label messageLabel = new Label();

  /** Initialize message dialog. Only show a single button. */
  MessageDialog(Frame owner, String title) {
    super(owner, title, true);
    setLayout(new GridLayout(2, 1));
    add(messageLabel);
    add(new Button(decodeString("")));
    resize(300, 120);
  }

  /** Handle button click and closes the Dialog */
  public boolean action(Event e, Object arg) {
    hide();
    return true;
  }

  /** Display a message */
  void showMessage(String message) {
    messageLabel.setText(message);
    show(true);
  }





  private static String decodeString(String s) {
    char[] c = s.toCharArray();
    for (int i = 0, imax = c.length; i < imax; i++) {
      switch (i % 5) {
        case 0: c[i] ^= 7; break;
        case 1: c[i] ^= 127; break;
        case 2: c[i] ^= 52; break;
        case 3: c[i] ^= '`'; break;
        case 4: c[i] ^= 16; break;
      }
    }
    return new String(c);
  }

} // End MessageDialog
