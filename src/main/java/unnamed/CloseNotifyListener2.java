/*
 * A close request on the ClearanceDialog's window runs the dialog's onCancel, so closing acts like
 * cancelling.
 */
package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class CloseNotifyListener2 extends WindowAdapter {
    final ClearanceDialog owner;

    CloseNotifyListener2(ClearanceDialog owner) {
        this.owner = owner;
    }

    @Override
    public void windowClosing(WindowEvent e) {
        this.owner.onCancel();
    }
}
