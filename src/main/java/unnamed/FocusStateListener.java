/*
 * Mirrors the owning dialog's window focus in its consumeNavKeys flag, setting it true when focus
 * arrives and false when focus leaves.
 */
package unnamed;

import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;

class FocusStateListener implements WindowFocusListener {
    final ToolbarDialog owner;

    FocusStateListener(ToolbarDialog owner) {
        this.owner = owner;
    }

    @Override
    public void windowGainedFocus(WindowEvent we) {
        owner.consumeNavKeys = true;
    }

    @Override
    public void windowLostFocus(WindowEvent we) {
        owner.consumeNavKeys = false;
    }
}
