/*
 * After the window has closed, tells the owning AppContext4 by calling its onWindowClosed method.
 */
package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class WindowClosedNotifier extends WindowAdapter {
    final AppContext4 owner;

    WindowClosedNotifier(AppContext4 owner) {
        this.owner = owner;
    }

    @Override
    public void windowClosed(WindowEvent e) {
        this.owner.onWindowClosed();
    }
}
