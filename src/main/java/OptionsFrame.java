/*
 * Shows a channel's topic, ban list and mode checkboxes, and sends the user's changes back through
 * a ServerConnection. parseFlags must run before applyFlags, which reads flags, lArg and kArg to
 * tick and fill the controls; action also needs connection, originalTopic and channelName set
 * beforehand. On OK or Enter in a text field, action sends a changed topic and a string of +/-
 * mode changes that appendFlag builds against the original flags, and Remove sends a line for the
 * selected ban. Closing resets every control and hides the frame so it can be filled again.
 */
import java.awt.GridLayout;
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Container;
import java.awt.Event;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Label;
import java.awt.List;
import java.awt.Panel;
import java.awt.TextField;

class OptionsFrame extends Frame {

    TextField topicField = new TextField(40);
    List banList = new List(10, false);

    Checkbox iOption = new Checkbox(Labels.iOptionLabel);
	Checkbox lOption = new Checkbox(Labels.lOptionLabel);
	TextField lText = new TextField(4);
	Checkbox pOption = new Checkbox(Labels.pOptionLabel);
	Checkbox sOption = new Checkbox(Labels.sOptionLabel);
	Checkbox kOption = new Checkbox(Labels.kOptionLabel);
	TextField kText = new TextField(8);
	Checkbox mOption = new Checkbox(Labels.mOptionLabel);
	Checkbox nOption = new Checkbox(Labels.nOptionLabel);
	Checkbox tOption = new Checkbox(Labels.tOptionLabel);

    Button okButton = new Button(Labels.okLabel);
    Button removeButton = new Button(Labels.removeLabel);

    /**
     * Topic as last given to setTopic; action compares the field against it to decide whether a
     * new topic is sent.
     */
    String originalTopic;
	String channelName;
	/**
	 * Mode arguments from the server line, empty when the mode has none; resetForm returns them to
	 * empty.
	 */
	String lArg = "";
	String kArg = "";

    ServerConnection connection;
	/**
	 * flags holds the mode letters as received, and builtFlags collects the +x and -x differences
	 * while action runs.
	 */
	String flags;
	String builtFlags;
    /**
     * When false, applyFlags locks every mode control, the ban list and the remove button.
     */
    boolean sendFlags;

    /**
     * Only changed through setReady and resetForm, and read through isReady.
     */
    boolean ready = false;

    void setConnection(ServerConnection val) {
        connection = val;
    }

    void clearBanList() {
        banList.clear();
    }

    void setTopic(String val) {
        topicField.setText(val);
        originalTopic = val;
    }

    /**
     * Returns what follows the first space of the trimmed input, or the whole trimmed input when
     * it has no space: "ban mask" gives "mask".
     */
    String stripFirstWord(String val) {
        val = val.trim();
        int i = val.indexOf(' ');
        return (i < 0)? val : val.substring(i + 1);
    }

    OptionsFrame () {
		// Four quadrants filled row by row in add order: topic field, ban list, buttons, then the
		// mode panel.
		setLayout(new GridLayout(2, 2));
        setBackground(ColorPalette.optionsBackground);
        banList.setBackground(ColorPalette.optionsBackground);

        Container modePanel = new Panel();
        {
			GridBagLayout layout = new GridBagLayout();
			GridBagConstraints c = new GridBagConstraints();
			modePanel.setLayout(layout);

			// A REMAINDER width ends the row after that control, while a width of 1 lets the next
			// control share it, so lText sits beside lOption and kText beside kOption.
			c.fill = GridBagConstraints.HORIZONTAL;
			c.gridwidth = GridBagConstraints.REMAINDER;
			layout.setConstraints(iOption, c);
			modePanel.add(iOption);

			c.gridwidth = 1;
			layout.setConstraints(lOption, c);
			modePanel.add(lOption);
			layout.setConstraints(lText, c);
			modePanel.add(lText);

			Label l = new Label(Labels.bansLabel);
			c.gridwidth = GridBagConstraints.REMAINDER;
			layout.setConstraints(l, c);
			modePanel.add(l);
			layout.setConstraints(pOption, c);
			modePanel.add(pOption);
			layout.setConstraints(sOption, c);
			modePanel.add(sOption);

			c.gridwidth = 1;
			layout.setConstraints(kOption, c);
			modePanel.add(kOption);

			c.gridwidth = GridBagConstraints.REMAINDER;
			layout.setConstraints(kText, c);
			modePanel.add(kText);
			layout.setConstraints(mOption, c);
			modePanel.add(mOption);
			layout.setConstraints(nOption, c);
			modePanel.add(nOption);
			layout.setConstraints(tOption, c);
			modePanel.add(tOption);
		}

        Container buttons = new Panel();
        buttons.add(okButton);
        buttons.add(removeButton);
        buttons.add(new Button(Labels.closeLabel));
        add(unscramble(""), topicField);
        add(unscramble(""), banList);
        add(unscramble(""), buttons);
        add(unscramble(""), modePanel);
        
        resize(600,300);
    }

	/**
	 * The title doubles as the channel name placed in every line sent to the server.
	 */
	void applyTitle(String title) {
        setTitle(title);
        channelName = title;
    }

    /**
     * Splits a line such as "ntlk 10 secret": the first word becomes flags, then with l present
     * the next word is lArg and the rest kArg, giving "10" and "secret"; with only k, the whole
     * remainder is kArg. A line without a space sets flags alone and leaves both arguments
     * unchanged.
     */
    void parseFlags(String line) {
		int i = line.indexOf(' ');
		if (i < 0) {
        	flags = line;
            return;
        }
		flags = line.substring(0, i);
		line = line.substring(i + 1).trim();
        if (flags.indexOf('l') >= 0) {
        	if ((i = line.indexOf(' ')) > 0) {
                kArg = line.substring(i + 1).trim();
                lArg = line.substring(0, i);
            } else {
            	lArg = line;
            }
        } else if (flags.indexOf('k') >= 0) {
			kArg = line;
        }
    }

    /**
     * Sends the first word of the selected entry, or the whole entry when Labels.sendWholeItem is
     * set, then drops it from the list; for "mask by x" the sent item is "mask". Nothing happens
     * when no entry is selected.
     */
    void removeSelectedBan() {
        String selected = banList.getSelectedItem();
        if (selected != null) {
        	int i = selected.indexOf(' ');
        	String item = selected;
            if (i > 0) {
                item = selected.substring(0, i);
                if (Labels.sendWholeItem) item = selected;
            }
            connection.send(unscramble("") + channelName +
            			unscramble("") + item + "\n");
            banList.remove(selected);
        }
    }

    void setSendFlags(boolean val) {
    	sendFlags = val;
    }

    /**
     * Clears and enables every control and argument, clears ready and hides the frame, leaving it
     * ready for another channel.
     */
    void resetForm() {
        topicField.enable();
        clearBanList();
		pOption.setState(false);
		pOption.enable();
		sOption.setState(false);
		sOption.enable();
		iOption.setState(false);
		iOption.enable();
		tOption.setState(false);
		tOption.enable();
		nOption.setState(false);
		nOption.enable();
		mOption.setState(false);
		mOption.enable();
		lOption.setState(false);
		lOption.enable();
		lText.setText("");
		lText.enable();
        lArg = "";
		kOption.setState(false);
		kOption.enable();
		kText.setText("");
		kText.enable();
        kArg = "";
        banList.enable();
        removeButton.enable();
        ready = false;
        show(false);
    }

	/**
	 * Only ever sets states to true, so resetForm must run first or ticks from an earlier channel
	 * remain.
	 */
	void applyFlags() {
        if (flags.indexOf('p') >= 0) pOption.setState(true);
		if (flags.indexOf('s') >= 0) sOption.setState(true);
		if (flags.indexOf('i') >= 0) iOption.setState(true);
		if (flags.indexOf('t') >= 0) tOption.setState(true);
		if (flags.indexOf('n') >= 0) nOption.setState(true);
		if (flags.indexOf('m') >= 0) mOption.setState(true);
        if (lArg != "") {
			lOption.setState(true);
			lText.setText(lArg);
		}
        if (kArg != "") {
            kOption.setState(true);
            kText.setText(kArg);
        }
        // Without permission to send, every mode control is locked, and the topic field too when t
        // is set.
        if (!sendFlags) {
	   		if (tOption.getState()) {
	            topicField.disable();
	        }
	        pOption.disable();
	        sOption.disable();
	        iOption.disable();
	        tOption.disable();
	        nOption.disable();
	        mOption.disable();
	        lOption.disable();
	        lText.disable();
	        kOption.disable();
	        kText.disable();
	        banList.disable();
	        removeButton.disable();
        }
   }

   /**
    * Compares one checkbox with the original flags: with flags "nt", p ticked and t cleared, the
    * calls in action produce "+p-t".
    */
   void appendFlag(char c, Checkbox b) {
       if (flags.indexOf(c) >= 0) {
           if (!b.getState()) {  // remove it if previously set
               builtFlags += "-" + c;
           }
       } else {
           if (b.getState()) {  // add it if previously not set
               builtFlags += "+" + c;
           }
       }
   }

   boolean isReady() {
       return ready;
   }

   void setReady(boolean val) {
       ready = val;
   }

    /**
     * One handler for OK, Remove, Close, double-clicks in the ban list and Enter in either text
     * field.
     */
    public boolean action(Event evt, Object whatAction) {
        if ((evt.target instanceof TextField) || (evt.target instanceof Button &&
                                                        whatAction.equals(Labels.okLabel))) {
            if (!originalTopic.equals(topicField.getText())) {
                connection.send(unscramble("") + channelName +
                			unscramble("") + topicField.getText() + "\n");
            }
            if (sendFlags) {
                // Reset per submit so differences from an earlier press are not sent again.
                builtFlags = "";
                appendFlag('p', pOption);
                appendFlag('s', sOption);
                appendFlag('i', iOption);
                appendFlag('t', tOption);
                appendFlag('n', nOption);
                appendFlag('m', mOption);
                appendFlag('l', lOption);
                appendFlag('k', kOption);
                // Arguments follow the letters in l then k order, so "+l" with lText "10" becomes
                // "+l 10".
                if (builtFlags.indexOf('l') >= 0) {
                    builtFlags += " " + lText.getText();
                }
                if (builtFlags.indexOf('k') >= 0) {
                    builtFlags += " " + kText.getText();
                }
                if (builtFlags != "") {  // there is at least one difference
                    connection.send(unscramble("") + channelName + builtFlags + "\n");
                }
            }
        }
        // An AWT List fires an action on double-click, so that removes the ban just like the
        // Remove button.
        if ((evt.target instanceof Button && whatAction.equals(Labels.removeLabel))
            || (evt.target instanceof List)) {
            removeSelectedBan();
        }
        // OK, Close and Enter all end by resetting and hiding the frame; Remove leaves it open.
        if ((evt.target instanceof Button &&
             (whatAction.equals(Labels.okLabel) || whatAction.equals(Labels.closeLabel)))
            || (evt.target instanceof TextField)) {
            resetForm();
            return true;
        }
        return false;
    }
    
    public boolean handleEvent(Event evt) {
    	// Closing the window from its title bar resets and hides the frame rather than disposing
    	// it.
    	if (evt.id == Event.WINDOW_DESTROY) {
            resetForm();
            return true;
    	}
        super.handleEvent(evt);
        return false;
    }

    /**
     * XORs each character with one of five values chosen by its index modulo 5, so passing the
     * result through again restores the input.
     */
    private static String unscramble(String text) {
	    char[] buf = text.toCharArray();
	    int limit = buf.length;
	    for (int i = 0; i < limit; i++) {
	        int c = buf[i];
	        int m;
	        switch (i%5) {
	        case 0: m = '\\';    break;
	        case 1: m = 23;     break;
	        case 2: m = 'N';    break;
	        case 3: m = 5;      break;
	        default:m = '\022'; break;
	        }
	        buf[i] = (char)(c^m);
	    }
	    return new String(buf);
	}
}
