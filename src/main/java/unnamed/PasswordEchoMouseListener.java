/*
 * Shows the password while the mouse button is held: pressing sets the echo char to zero, which
 * JPasswordField treats as showing plain text, and releasing restores the bullet.
 */
package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class PasswordEchoMouseListener extends MouseAdapter {
    final PasswordDialog owner;

    PasswordEchoMouseListener(final PasswordDialog dialog) {
        owner = dialog;
    }

    @Override
    public void mousePressed(final MouseEvent mouseEvent) {
        owner.passwordField.setEchoChar('\0');
    }

    @Override
    public void mouseReleased(final MouseEvent mouseEvent) {
        owner.passwordField.setEchoChar('\u2022');
    }
}
