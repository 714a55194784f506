/*
 * A close request on the SettingsDialog's window goes to the dialog's confirmClose method.
 */
package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class WindowCloseListener extends WindowAdapter {
    final SettingsDialog owner;

    WindowCloseListener(SettingsDialog owner) {
        this.owner = owner;
    }

    @Override
    public void windowClosing(WindowEvent e) {
        this.owner.confirmClose();
    }
}
