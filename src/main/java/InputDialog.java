import java.awt.Dialog;
import java.awt.Event;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.TextField;

/**
 *  This class is for creating a dialog box where user can enter a string
 */
public class InputDialog extends Dialog {
  ServerConnection output;
  String prefix;
  boolean echoInput;
  TextField input = new TextField(80);
  Label promptLabel;

  ChatWindow chatWindow = null;
  ClientIdentity userInfo;
  boolean cancelled;		// Set when the window is closed, cleared on Enter

  void setOutput(ServerConnection s) { output = s; }

  /** Initialize dialog box where user can enter text */
  InputDialog(String	title,		// Title of the dialog box
	      String	promptText,	// Prompt for text to be entered
	      String	prefix,		// Text prefix to send with user input
	      boolean	echoInput) {
    super(new Frame(), title, true);
    this.prefix = prefix;
    this.echoInput = echoInput;
    setLayout(new GridLayout(2, 1));
    add(promptLabel = new Label(promptText));
    add(input);
    setBounds(200, 200, 300, 100);
  }


  /** Return true if the dialog was closed from the window instead of Enter */
  public boolean isCancelled() {return cancelled;}

  /** Take action upon hitting Enter */
  public boolean action(Event e, Object arg) {
    String s = input.getText();
    if (echoInput) s = s.concat("");

    if (prefix != null	// send out text to server if requested
	&& !s.equals(""))
      output.send(prefix + s + decodeString(""));

    // Chat window display if a chat context is defined
    if (chatWindow != null)
      chatWindow.appendText(decodeString("") + userInfo.getNickName() + " " + s,
		  ColorPalette.topicText, true);

    cancelled = false;
    hide();
    return true;
  }

  /** Handle window close action */
  public boolean handleEvent(Event e) {
    switch(e.id) {
    case Event.WINDOW_DESTROY:
      cancelled = true;
      hide();
      return true;

    default:
      return super.handleEvent(e);
    }
  }


  /** Set prompt text
   *  @param s Prompt text */
  synchronized void setPrompt(String s) {
    promptLabel.setText(s);
  }

  /** Set chat context.
   * @param chatWindow Pointer to <code>ChatWindow</code> object
   * @param userInfo Pointer to <code>ClientIdentity</code> object */
  void setChatContext(ChatWindow chatWindow, ClientIdentity userInfo) {
    this.chatWindow = chatWindow;
    this.userInfo = userInfo;
  }

  /** Set text
   *  @param s Text string */
  void setText(String s) {
    input.setText(s);
  }

  /** Return input field text */
  String getText() {
    return input.getText();
  }





  private static String decodeString(String s) {
    char[] c = s.toCharArray();
    for (int i = 0, imax = c.length; i < imax; i++) {
      switch (i % 5) {
        case 0: c[i] ^= '\023'; break;
        case 1: c[i] ^= '&'; break;
        case 2: c[i] ^= '&'; break;
        case 3: c[i] ^= '5'; break;
        case 4: c[i] ^= 32+9; break;
      }
    }
    return new String(c);
  }

} // End InputDialog
