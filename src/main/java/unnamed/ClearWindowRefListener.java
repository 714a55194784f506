/*
 * Once the window has closed, clears the owning AppContext4's window field so it no longer refers
 * to that window.
 */
package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class ClearWindowRefListener extends WindowAdapter {
    final AppContext4 owner;

    ClearWindowRefListener(AppContext4 owner) {
        this.owner = owner;
    }

    @Override
    public void windowClosed(WindowEvent e) {
        this.owner.window = null;
    }
}
