/*
 * Calls updatePathState on the ImportDialog after each key release in the listened field, for any
 * key, without checking what changed.
 */
package unnamed;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class SyncKeyListener extends KeyAdapter {
    final ImportDialog owner;

    SyncKeyListener(final ImportDialog importDialog) {
        owner = importDialog;
    }

    @Override
    public void keyReleased(final KeyEvent keyEvent) {
        this.owner.updatePathState();
    }
}
