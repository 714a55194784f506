package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JOptionPane;

/**
 * Closing the choice dialog's window counts as cancelling it: the option pane's value is set
 * to "closed" (when there is a pane), and the dialog reacts to that as to its buttons.
 */
class GuardedCancelOnCloseListener extends WindowAdapter {
    final RadioChoiceDialog dialog;

    GuardedCancelOnCloseListener(RadioChoiceDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void windowClosing(WindowEvent e) {
        // Without a pane, closing the window does nothing here.
        if (dialog.optionPane != null) {
            // Setting the pane's value fires its value change, which the dialog handles like a
            // button press.
            dialog.optionPane.setValue(Integer.valueOf(JOptionPane.CLOSED_OPTION));
        }
    }
}
