package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JOptionPane;

/**
 * Closing the input dialog's window doesn't close it directly: it sets the option pane's
 * value to "closed", and the dialog reacts to that as to its other buttons.
 */
class ValueResetOnCloseListener extends WindowAdapter {
    final InputDialog dialog;

    ValueResetOnCloseListener(InputDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void windowClosing(WindowEvent e) {
        // CLOSED_OPTION is the value JOptionPane itself uses for a closed window. It is boxed
        // because the pane's value is an Object.
        dialog.optionPane.setValue(Integer.valueOf(JOptionPane.CLOSED_OPTION));
    }
}
