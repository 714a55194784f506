/*
 * Calls updateState on the ProjectSetupDialog after every key release, whichever key it was and
 * whether or not the text changed.
 */
package unnamed;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class ResyncKeyListener extends KeyAdapter {
    final ProjectSetupDialog owner;

    ResyncKeyListener(final ProjectSetupDialog setupDialog) {
        owner = setupDialog;
    }

    @Override
    public void keyReleased(final KeyEvent keyEvent) {
        this.owner.updateState();
    }
}
