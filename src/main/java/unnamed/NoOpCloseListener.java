/*
 * Receives close requests for a ToolPanel's window and takes no action on them.
 */
package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class NoOpCloseListener extends WindowAdapter {
    final ToolPanel owner;

    NoOpCloseListener(ToolPanel owner) {
        this.owner = owner;
    }

    @Override
    public void windowClosing(WindowEvent e) {
    }
}
