/*
 * A close request on the ScaleDialog's window is handed to the dialog's minimize method.
 */
package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class MinimizeOnCloseListener extends WindowAdapter {
    final ScaleDialog owner;

    MinimizeOnCloseListener(ScaleDialog owner) {
        this.owner = owner;
    }

    @Override
    public void windowClosing(WindowEvent e) {
        this.owner.minimize();
    }
}
