/*
 * Dialog that lists the AliasTable entries as editable text, one "name value" pair per line, and
 * hands the edited lines back on OK. showDialog refills the text area from the store before
 * showing it. The OK button parses the text, passes each kept line to store.addLine and hides the
 * dialog. Closing the window hides it without parsing, so edits made since showDialog are not
 * applied.
 */
import java.awt.Button;
import java.awt.Dialog;
import java.awt.Event;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.TextArea;

class EntryEditorDialog extends Dialog {
    AliasTable store;
    Frame parentFrame;
    GridBagLayout layout = new GridBagLayout();
    GridBagConstraints constraints = new GridBagConstraints();
    TextArea textArea = new TextArea(10, 40);
    Button okButton = new Button(Labels.okLabel);

    /**
     * Reads the parallel names and values arrays up to store.count and rebuilds the text from
     * scratch, so older text is discarded.
     */
    void loadEntries() {
        textArea.setText("");
        for (int index = 0; index != store.count; index++)
            textArea.appendText(store.names[index] + " " + store.values[index] + "\n");
    }

    EntryEditorDialog(Frame parentFrame, boolean modal, AliasTable store) {
        super(parentFrame, Labels.aliasesTitle, modal);
        this.parentFrame = parentFrame;
        this.store = store;
        setLayout(layout);
        constraints.gridx = 0;
        constraints.gridy = 0;
        layout.setConstraints(textArea, constraints);
        add(textArea);
        constraints.gridx = 0;
        constraints.gridy = 1;
        layout.setConstraints(okButton, constraints);
        add(okButton);
        resize(600, 400);
    }

    /**
     * Splits on newlines, trims each line, and passes only lines longer than three characters to
     * addLine: "ab c" is kept, while "a b" is dropped.
     */
    void parseEntries() {
        String content = textArea.getText();
        int separatorIndex;
        for (; (separatorIndex = content.indexOf('\n')) >= 0; content = content.substring(separatorIndex + 1)) {
            String line = new String(content.substring(0, separatorIndex).trim());
            if (line.length() > 3)
                store.addLine(line);
        }

        // Always true once the loop ends. It handles the text after the last newline, which a
        // final line without a trailing newline would otherwise lose, using the same length rule.
        if (separatorIndex < 0) {
            separatorIndex = content.trim().length();
            if (separatorIndex > 3)
                store.addLine(content.trim());
        }
    }

    /**
     * Reports every action event as handled, including those from components other than the OK
     * button.
     */
    public boolean action(Event eventInfo, Object object) {
        if (eventInfo.target == okButton) {
            parseEntries();
            hide();
        }
        return true;
    }

    void showDialog() {
        loadEntries();
        show(true);
    }

    public boolean handleEvent(Event eventInfo) {
        switch (eventInfo.id) {
            case Event.WINDOW_DESTROY:
                hide();
                return true;
            default:
                return super.handleEvent(eventInfo);
        }
    }
}
