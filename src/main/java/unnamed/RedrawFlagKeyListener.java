/*
 * After a key release, sets the SettingsDialog's dirty flag and refreshes its controls, unless the
 * dialog's updating flag is set; it sets no directory flag.
 */
package unnamed;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class RedrawFlagKeyListener extends KeyAdapter {
    final SettingsDialog owner;

    RedrawFlagKeyListener(final SettingsDialog settingsDialog) {
        owner = settingsDialog;
    }

    @Override
    public void keyReleased(final KeyEvent keyEvent) {
        if (!this.owner.updating) {
            this.owner.dirty = true;
            this.owner.refreshControls();
        }
    }
}
