/*
 * A close request on the CommandFrame's window calls requestClose on the frame's target, not on
 * the frame itself.
 */
package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class CloseRequestListener extends WindowAdapter {
    final CommandFrame owner;

    CloseRequestListener(CommandFrame owner) {
        this.owner = owner;
    }

    @Override
    public void windowClosing(WindowEvent e) {
        this.owner.target.requestClose();
    }
}
