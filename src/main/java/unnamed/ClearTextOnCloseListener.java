/*
 * When the PasswordDialog's window is closing, empties its passwordField before calling close, so
 * the typed text does not stay in the field.
 */
package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class ClearTextOnCloseListener extends WindowAdapter {
    final PasswordDialog owner;

    ClearTextOnCloseListener(PasswordDialog owner) {
        this.owner = owner;
    }

    @Override
    public void windowOpened(WindowEvent e) {
    }

    @Override
    public void windowClosing(WindowEvent e) {
        this.owner.passwordField.setText("");
        this.owner.close();
    }
}
