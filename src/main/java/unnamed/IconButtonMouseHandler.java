/*
 * Reveals the dialog's password while the mouse is held down, by clearing the field's echo
 * character on press and restoring the saved one on release.
 */
package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/** Shows the typed password while the eye button is held down. */
class IconButtonMouseHandler extends MouseAdapter {
    final PasswordDialog dialog;
    private char hidden;

    IconButtonMouseHandler(PasswordDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void mousePressed(MouseEvent e) {
        hidden = dialog.passwordField.getEchoChar();
        dialog.passwordField.setEchoChar((char) 0);
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        // Skipped when no press saved a nonzero mask.
        if (hidden != 0) {
            dialog.passwordField.setEchoChar(hidden);
        }
    }
}
