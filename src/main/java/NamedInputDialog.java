import java.awt.Event;

/**
 *  This class is for creating a dialog box where user can enter a string
 */
public class NamedInputDialog  extends InputDialog {
  ChatFrame connection;

  /** Initialize the dialog box where user can enter a name to connect to */
  NamedInputDialog(ChatFrame connection) {
    super(Labels.connectTitle,
	  Labels.connectPrompt,
	  null,
	  false);
    this.connection = connection;
  }


  /** Take action upon hitting Enter */
  public boolean action(Event e, Object arg) {
    String s = input.getText();
    if (connection != null
	&& !s.equals(""))
      connection.connectTo(s);
    hide();
    return true;
  }


} // End NamedInputDialog
