/*
 * A close request on the DocumentDialog's window runs the dialog's onCancel; the open event is
 * ignored.
 */
package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class ShowOnCloseListener extends WindowAdapter {
    final DocumentDialog owner;

    ShowOnCloseListener(DocumentDialog owner) {
        this.owner = owner;
    }

    @Override
    public void windowOpened(WindowEvent e) {
    }

    @Override
    public void windowClosing(WindowEvent e) {
        this.owner.onCancel();
    }
}
