import java.awt.Event;

/**
 *  This class is for creating a dialog box where user can enter a string
 */
public class NamedInputDialog  extends InputDialog {
  ChatFrame chatFrame;

  /** Initialize the dialog box where user can enter a name to connect to */
  NamedInputDialog(ChatFrame chatFrame) {
    super(Labels.connectTitle,
	  Labels.connectPrompt,
	  null,
	  false);
    this.chatFrame = chatFrame;
  }


  /** Take action upon hitting Enter */
  public boolean action(Event e, Object arg) {
    String s = input.getText();
    if (chatFrame != null
	&& !s.equals(""))
      chatFrame.connectTo(s);
    hide();
    return true;
  }


} // End NamedInputDialog
