/*
 * Tints a text field while it has focus and tells an AppContext3 when focus is gained and lost.
 */
package unnamed;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.JTextField;

class HighlightFocusListener extends FocusAdapter {
    private final AppContext3 handler;
    private final JTextField field;

    HighlightFocusListener(final JTextField textField, final AppContext3 appContext) {
        field = textField;
        handler = appContext;
    }

    @Override
    public void focusGained(final FocusEvent focusEvent) {
        // The previous background goes into a static field shared by all instances; focusLost
        // restores whatever was stored there last, so each gain must be paired with its own loss.
        FormPanels.backgroundColor = field.getBackground();
        field.setBackground(Palette.BACKGROUND);
        handler.fieldFocusGained();
    }

    @Override
    public void focusLost(final FocusEvent focusEvent) {
        field.setBackground(FormPanels.backgroundColor);
        handler.fieldFocusLost();
    }
}
