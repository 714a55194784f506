/*
 * Handles typing in the FilterPanel's search field: a key press clears the placeholder text and
 * tells the host the field is active, and any key release except Escape (27) passes the edit to
 * onFieldEdited.
 */
package unnamed;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class SearchKeyListener extends KeyAdapter {
    final FilterPanel owner;

    SearchKeyListener(final FilterPanel panel) {
        owner = panel;
    }

    @Override
    public void keyTyped(final KeyEvent keyEvent) {
    }

    @Override
    public void keyPressed(final KeyEvent keyEvent) {
        if (owner.textField.getText().equals(owner.originalText)) {
            owner.textField.setText("");
        }
        if (owner.host != null) {
            owner.host.fieldFocusGained();
        }
    }

    @Override
    public void keyReleased(final KeyEvent keyEvent) {
        if (keyEvent.getKeyCode() != 27) {
            // Ctrl+V (key code 86) trims the whole field's text in place before the edit is
            // reported.
            if (keyEvent.isControlDown() && keyEvent.getKeyCode() == 86) {
                owner.textField.setText(owner.textField.getText().trim());
            }
            owner.onFieldEdited();
        }
    }
}
