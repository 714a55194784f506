/*
 * Gives a FilterPanel's search field placeholder behaviour. On focus gain it saves the background,
 * tints it, clears text equal to originalText and tells the host. On focus loss it puts
 * originalText back into an empty field, restores the saved colour and tells the host again.
 */
package unnamed;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class SearchFocusListener extends FocusAdapter {
    final FilterPanel owner;

    SearchFocusListener(final FilterPanel panel) {
        owner = panel;
    }

    @Override
    public void focusGained(final FocusEvent focusEvent) {
        // Despite its name, accentColor holds the background from before focus, not a highlight;
        // focusLost puts it back.
        owner.accentColor = owner.textField.getBackground();
        owner.textField.setBackground(Palette.BACKGROUND);
        if (owner.textField.getText().equals(owner.originalText)) {
            owner.textField.setText("");
        }
        if (owner.host != null) {
            owner.host.fieldFocusGained();
        }
    }

    @Override
    public void focusLost(final FocusEvent focusEvent) {
        if (owner.textField.getText().equals("")) {
            owner.textField.setText(owner.originalText);
        }
        owner.textField.setBackground(owner.accentColor);
        if (owner.host != null) {
            owner.host.fieldFocusLost();
        }
    }
}
