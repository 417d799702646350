/*
 * Lets the user type a label and then times an activity. Confirming a non-empty label sends it
 * over the server connection, broadcasts it through the channel manager and records the start
 * time. A later stopTiming call broadcasts the elapsed time. setConnection and setChannelManager
 * must be called before the first confirm, because startTiming uses both.
 */
import java.awt.Button;
import java.awt.Container;
import java.awt.Event;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.util.Date;

/**
 *  This class is for creating a dialog box where user can enter a string
 */
public class TimerFrame extends Frame {
  TextField input = new TextField(80);
  Button okButton = new Button(decodeString(""));
  Button cancelButton = new Button(decodeString(""));
  ChannelManager display;
  ServerConnection output;

  long startTime;
  boolean running = false;

  void setConnection(ServerConnection s) { output = s; }

  // Record time entry
  void startTiming(String s) {
    running = true;
    output.send(decodeString("")+s+"\n");
    display.sendActionToAll(s, true);
    startTime = (new Date()).getTime();
  }

  // Compute and send total time used
  void stopTiming() {
    // Without a matching start, or on a second stop, nothing is sent.
    if (!running)
      return;
    running = false;
    String totalTimeText = "";
    // Elapsed milliseconds are split into whole hours, minutes and seconds. For example, 3,725,000
    // ms gives 3725 s, 62 min and 1 h; then 62 % 60 leaves 2 min and 3725 % 60 leaves 5 s.
    long	timeDiff  = (new Date()).getTime() - startTime;
    long	sec		  = timeDiff/1000;
    long	min		  = sec  / 60;
    long	hour		  = min  / 60;

    sec	  = sec	 % 60;
    min	  = min	 % 60;

    // Display only non-zero parts of the string
    if (hour != 0)
      totalTimeText = totalTimeText + hour + Labels.hoursSuffix;
    if (min != 0)
      totalTimeText = totalTimeText + min + Labels.minutesSuffix;
    // Seconds are always appended, so a stop within the first second reports 0 followed by the
    // seconds suffix.
    totalTimeText = totalTimeText + sec + Labels.secondsSuffix;
    display.sendActionToAll(totalTimeText, false);
  }

  /**
   * Initialize dialog box
   */
  TimerFrame() {
    super(Labels.timerTitle);
    setLayout(new GridLayout(3, 1));
    Container buttonPanel = new Panel();
    add(new Label(Labels.timerPrompt));
    add(input);
    add(buttonPanel);
    buttonPanel.add(okButton);
    buttonPanel.add(cancelButton);
    resize(400, 200);
    input.requestFocus();
  }


  void setChannelManager(ChannelManager display) {
    this.display = display;
  }


  public boolean action(Event e, Object arg) {
    if (e.target == okButton || e.target == input) {
      String s = input.getText();
      // An empty label neither starts timing nor hides the frame.
      if (!s.equals("")) {
	startTiming(s);
	hide();
      }
    }
    if (e.target == cancelButton)
      hide();
    return true;
  }

  public boolean handleEvent(Event e) {
    switch(e.id) {
    case Event.WINDOW_DESTROY:
      hide();
      return true;

    default:
      return super.handleEvent(e);
    }
  }





  private static String decodeString(String s) {
    char[] c = s.toCharArray();
    for (int i = 0, imax = c.length; i < imax; i++) {
      switch (i % 5) {
        case 0: c[i] ^= 'x'; break;
        case 1: c[i] ^= '\027'; break;
        case 2: c[i] ^= 'H'; break;
        case 3: c[i] ^= 'd'; break;
        case 4: c[i] ^= 'z'; break;
      }
    }
    return new String(c);
  }

} // End TimerFrame
