/*
 * Calls refreshLabel on the StepControlPanel after every key release, so the label is recomputed
 * on each keystroke, whatever the key.
 */
package unnamed;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class UpdateKeyListener extends KeyAdapter {
    final StepControlPanel owner;

    UpdateKeyListener(final StepControlPanel controlPanel) {
        owner = controlPanel;
    }

    @Override
    public void keyReleased(final KeyEvent keyEvent) {
        this.owner.refreshLabel();
    }
}
