/*
 * Builds a bar of formatting controls for an InputField: foreground and background color choices,
 * bold and underline checkboxes, an optional item choice, and an optional toolbar row above. Each
 * control's item event acts on the target field and then hands focus back to it. The color choices
 * also return focus to it when the target's tabPressed flag is set. Which rows appear depends on
 * irc.showToolbar, irc.showColorBar and irc.showColorControls.
 */
import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class ButtonBar extends Panel implements ItemListener, FocusListener {
    InputField target;
    Choice foregroundChoice = new Choice();
    Choice backgroundChoice = new Choice();
    Checkbox boldBox = new Checkbox(Labels.boldLabel);
    Checkbox underlineBox = new Checkbox(Labels.underlineLabel);
    Choice channelChoice = new Choice();
    ServerConnection listener;

    /**
     * Linear search of the item choice: an equal item is selected, otherwise the item is appended
     * and selected, so this method never adds a duplicate.
     */
    public void addAndSelect(String item) {
        int index = 0;
        while (true) {
            if (index == channelChoice.countItems()) {
                channelChoice.addItem(item);
                channelChoice.select(item);
                return;
            }
            if (channelChoice.getItem(index).equals(item)) {
                channelChoice.select(index);
                return;
            }
            index++;
        }
    }

    ButtonBar(InputField target, String[] items, ServerConnection listener) {
        this.target = target;
        foregroundChoice.addItemListener(this);
        foregroundChoice.addFocusListener(this);
        backgroundChoice.addItemListener(this);
        backgroundChoice.addFocusListener(this);
        this.listener = listener;

        Panel topPanel = new Panel();
        Panel bottomPanel = new Panel();
        // The two-row GridLayout is set only when both rows are shown; a single row keeps the
        // Panel's default layout.
        if (irc.showToolbar) {
            irc.toolbar.addButtons(topPanel, target);
            if (irc.showColorBar) {
                setLayout(new GridLayout(2, 1));
            }
            add(topPanel);
        }

        // Both choices list the same palette names, so a choice index is also the palette index
        // passed to the target.
        for (int i = 0; i != ColorPalette.colorNames.length; i++) {
            foregroundChoice.add(ColorPalette.colorNames[i]);
            backgroundChoice.add(ColorPalette.colorNames[i]);
        }
        // Defaults are pushed to both the choices and the target, because a programmatic select
        // fires no item event.
        foregroundChoice.select(irc.defaultForeground);
        backgroundChoice.select(irc.defaultBackground);
        this.target.setForegroundIndex(irc.defaultForeground);
        this.target.setBackgroundIndex(irc.defaultBackground);
        // The checkbox listeners are attached only when the controls are shown.
        if (irc.showColorControls) {
            bottomPanel.add(new Label(Labels.foregroundLabel));
            bottomPanel.add(foregroundChoice);
            bottomPanel.add(new Label(Labels.backgroundLabel));
            bottomPanel.add(backgroundChoice);
            bottomPanel.add(boldBox);
            bottomPanel.add(underlineBox);
            boldBox.addItemListener(this);
            underlineBox.addItemListener(this);
        }
        // The item choice is shown and listened to only when items is non-empty.
        if (items != null && items.length > 0) {
            for (int j = 0; j != items.length; j++) {
                channelChoice.addItem(items[j]);
            }
            bottomPanel.add(channelChoice);
            channelChoice.addItemListener(this);
        }
        if (irc.showColorBar) {
            add(bottomPanel);
        }
    }

    @Override
    public void itemStateChanged(ItemEvent e) {
        if (e.getSource() == foregroundChoice) {
            target.setForegroundIndex(foregroundChoice.getSelectedIndex());
            target.requestFocus();
        }
        if (e.getSource() == backgroundChoice) {
            target.setBackgroundIndex(backgroundChoice.getSelectedIndex());
            target.requestFocus();
        }
        // Every toggle, checked or unchecked, inserts the same character code: 2 for bold, 31 for
        // underline. Turning a box off therefore inserts its code again.
        if (e.getSource() == boldBox) {
            target.insertChar(2);
            target.requestFocus();
        }
        if (e.getSource() == underlineBox) {
            target.insertChar(31);
            target.requestFocus();
        }
        // With irc.commandMenuEnabled set, the selected item serves as the tab name to select and
        // as the text sent after the decodeString prefix with a newline.
        if (e.getSource() == channelChoice) {
            if (irc.commandMenuEnabled) {
                irc.windowTabs.select(channelChoice.getSelectedItem());
                listener.send(decodeString("") + channelChoice.getSelectedItem() + "\n");
            }
        }
    }

    /**
     * Indexes outside the palette are ignored. The index is read back from the choice before being
     * passed to the target.
     */
    public void selectForegroundIndex(int index) {
        if (index < 0 || index >= ColorPalette.colorNames.length) {
            return;
        }
        foregroundChoice.select(index);
        target.setForegroundIndex(foregroundChoice.getSelectedIndex());
        target.requestFocus();
    }

    @Override
    public void focusLost(FocusEvent e) {
    }

    public void selectBackgroundIndex(int index) {
        if (index < 0 || index >= ColorPalette.colorNames.length) {
            return;
        }
        backgroundChoice.select(index);
        target.setBackgroundIndex(backgroundChoice.getSelectedIndex());
        target.requestFocus();
    }

    /**
     * After the field is cleared, the codes for boxes still checked are inserted again, so the
     * next line keeps the same bold and underline state.
     */
    public void reset() {
        target.setText("");
        if (boldBox.getState()) {
            target.insertChar(2);
        }
        if (underlineBox.getState()) {
            target.insertChar(31);
        }
    }

    @Override
    public void focusGained(FocusEvent e) {
        // The flag is reset at once, so only the focus change that follows a tab press in the
        // target is sent back.
        if (target.tabPressed) {
            target.tabPressed = false;
            target.requestFocus();
        }
    }

    // XOR with a repeating five-character key.
    private static String decodeString(String input) {
        // Same scheme as in AppletHost with its own five constants; the array is rewritten in
        // place before the result is built.
        char[] chars = input.toCharArray();
        int len = chars.length;
        for (int i = 0; i < len; ++i) {
            char c = chars[i];
            c ^= switch (i % 5) {
                case 0 -> (char) 0x63;
                case 1 -> (char) 0x6B;
                case 2 -> (char) 0x60;
                case 3 -> (char) 0x18;
                default -> (char) 0x68;
            };
            chars[i] = c;
        }
        input = new String(chars);
        return input;
    }
}
