/*
 * Mirrors window focus into the owner's ready field, setting it true when focus arrives and false
 * when focus leaves.
 */
package unnamed;

import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;

class FocusTracker implements WindowFocusListener {
    final MainWindow owner;

    FocusTracker(MainWindow owner) {
        this.owner = owner;
    }

    @Override
    public void windowGainedFocus(WindowEvent event) {
        this.owner.ready = true;
    }

    @Override
    public void windowLostFocus(WindowEvent event) {
        this.owner.ready = false;
    }
}
