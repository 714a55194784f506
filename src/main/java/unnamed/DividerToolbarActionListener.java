package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;

/** The item button of the divider toolbar: asks the context of the toolbar to create an item. */
class DividerToolbarActionListener implements ActionListener {
    final DividerToolbar toolbar;
    /** The context of the application the panel belongs to. */
    final Object context;

    DividerToolbarActionListener(DividerToolbar toolbar, Object context, String command, JButton button) {
        this.toolbar = toolbar;
        this.context = context;
        // Only the command is set on the button; this constructor does not register the listener.
        button.setActionCommand(command);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The event and the command are not read: every click asks for a new item, with a null
        // argument.
        toolbar.getModel().execute(ActionType.CREATE_ITEM, null);
    }
}
