/*
 * Reacts to the command frame's window gaining or losing focus. Both events run the same two
 * steps: mark the frame target's UI dirty, then clear the dock manager's selection by selecting
 * null.
 */
package unnamed;

import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;

/**
 * Обработчик смены фокуса окна.
 */
class FocusHandler2 implements WindowFocusListener {

    final CommandFrame source;

    FocusHandler2(final CommandFrame source) {
        this.source = source;
    }

    @Override
    public void windowGainedFocus(WindowEvent windowEvent) {
        this.source.target.getUi().setDirty(true);
        this.source.target.getUi().getDockManager().select(null);
    }

    @Override
    public void windowLostFocus(WindowEvent e) {
        this.source.target.getUi().setDirty(true);
        this.source.target.getUi().getDockManager().select(null);
    }

}
