/*
 * Shows a read-only text area holding the client name, the client version and further text, along
 * with one button. The button and the window's close box both hide the frame without disposing of
 * it, so the same instance can be shown again.
 */
import java.awt.FlowLayout;
import java.awt.Button;
import java.awt.Frame;
import java.awt.TextArea;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

/**
 *  Displays program information.
 */
public class AboutFrame extends Frame
    implements ActionListener, WindowListener {

  /** Text to display in a window */
  String banner =
      decodeString("")
      + irc.clientName
      + " " + irc.clientVersion
      + " " + ChatFrame.blankText + decodeString("")
      + decodeString("")
      + decodeString("")
      + decodeString("");

  TextArea textArea;
  Button closeButton = new Button(decodeString(""));

  /** Initialization */
  AboutFrame() {
    textArea = new TextArea(banner, 10, 20);
    setLayout(new FlowLayout());
    add(decodeString(""), textArea);
    add(decodeString(""), closeButton);
    setSize(508,250);
    setTitle(decodeString(""));
    textArea.setEditable(false);
    closeButton.addActionListener(this);
    addWindowListener(this);
  }

  /** Handle click on the close button */
  public void actionPerformed(ActionEvent event) {
    // Any Button source hides the frame. The close button is the only component this frame
    // registers itself on as an action listener.
    if (event.getSource() instanceof Button) {
      setVisible(false);
    }
  }


  public void windowClosing(WindowEvent e) { setVisible(false); }
  public void windowActivated(WindowEvent e) {}
  public void windowClosed(WindowEvent e) {}
  public void windowDeactivated(WindowEvent e) {}
  public void windowOpened(WindowEvent e) {}
  public void windowIconified(WindowEvent e) {}
  public void windowDeiconified(WindowEvent e) {}





  /**
   * Each character is XORed with one of five fixed key characters, chosen by its index modulo 5.
   * Passing the result through again gives back the input.
   */
  private static String decodeString(String s) {
    char[] c = s.toCharArray();
    for (int i = 0, imax = c.length; i < imax; i++) {
      switch (i % 5) {
        case 0: c[i] ^= ')'; break;
        case 1: c[i] ^= 'A'; break;
        case 2: c[i] ^= 'F'; break;
        case 3: c[i] ^= '\177'; break;
        case 4: c[i] ^= 96+12; break;
      }
    }
    return new String(c);
  }

} // End AboutFrame
