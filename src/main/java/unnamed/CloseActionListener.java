/*
 * Sends a close request on a PathChooserDialog's window to the dialog's cancel method; the open
 * event is ignored.
 */
package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class CloseActionListener extends WindowAdapter {
    final PathChooserDialog owner;

    CloseActionListener(PathChooserDialog owner) {
        this.owner = owner;
    }

    @Override
    public void windowOpened(WindowEvent e) {
    }

    @Override
    public void windowClosing(WindowEvent e) {
        this.owner.cancel();
    }
}
