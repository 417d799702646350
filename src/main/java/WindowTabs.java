import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

public class WindowTabs extends Panel implements ActionListener {
    private Vector names = new Vector();
    private Vector panels = new Vector();
    private Vector buttons = new Vector();
    private Vector inputFields = new Vector();
    private Panel tabBar = new Panel(new FlowLayout(FlowLayout.LEFT, 2, 2));
    private CardLayout cards = new CardLayout();
    private Panel cardPanel = new Panel(cards);
    private String selectedName = null;
    ChannelManager channelManager;
    ChannelList channelList;
    AppletHost appletHost;

    public WindowTabs() {
        setLayout(new BorderLayout());
        add(tabBar, BorderLayout.NORTH);
        add(cardPanel, BorderLayout.CENTER);
    }

    void setManagers(ChannelManager manager, ChannelList list, AppletHost host) {
        channelManager = manager;
        channelList = list;
        appletHost = host;
    }

    void add(String name, Panel panel, InputField field) {
        if (indexOf(name) >= 0) {
            return;
        }
        Button button = new Button(name);
        button.setActionCommand(name);
        button.addActionListener(this);
        names.addElement(name);
        panels.addElement(panel);
        buttons.addElement(button);
        inputFields.addElement(field);
        tabBar.add(button);
        cardPanel.add(panel, name);
        if (selectedName == null) {
            select(name);
        }
        validate();
    }

    void remove(String name) {
        int index = indexOf(name);
        if (index < 0) {
            return;
        }
        tabBar.remove((Button) buttons.elementAt(index));
        cardPanel.remove((Panel) panels.elementAt(index));
        names.removeElementAt(index);
        panels.removeElementAt(index);
        buttons.removeElementAt(index);
        inputFields.removeElementAt(index);
        if (name.equals(selectedName)) {
            selectedName = null;
            if (names.size() > 0) {
                select((String) names.elementAt(Math.min(index, names.size() - 1)));
            }
        }
        validate();
    }

    int indexOf(String name) {
        return names.indexOf(name);
    }

    void select(String name) {
        int index = indexOf(name);
        if (index < 0) {
            return;
        }
        selectedName = name;
        Button button = (Button) buttons.elementAt(index);
        button.setBackground(null);
        cards.show(cardPanel, name);
        validate();
        Object field = inputFields.elementAt(index);
        if (field instanceof InputField) {
            ((InputField) field).requestFocus();
        }
    }

    String getSelectedName() {
        return selectedName == null ? "" : selectedName;
    }

    void setTabColor(String name, Color color) {
        int index = indexOf(name);
        if (index >= 0) {
            ((Button) buttons.elementAt(index)).setBackground(color);
        }
    }

    void rename(String oldName, String newName) {
        int index = indexOf(oldName);
        if (index < 0 || indexOf(newName) >= 0) {
            return;
        }
        Panel panel = (Panel) panels.elementAt(index);
        Button button = (Button) buttons.elementAt(index);
        names.setElementAt(newName, index);
        button.setLabel(newName);
        button.setActionCommand(newName);
        cardPanel.remove(panel);
        cardPanel.add(panel, newName);
        if (oldName.equals(selectedName)) {
            selectedName = newName;
        }
        if (selectedName != null) {
            cards.show(cardPanel, selectedName);
        }
        tabBar.validate();
    }

    public void actionPerformed(ActionEvent event) {
        select(event.getActionCommand());
    }
}
