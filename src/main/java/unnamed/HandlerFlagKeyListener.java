/*
 * Sets dirty and dataDirChanged on the SettingsDialog and refreshes its controls after a key
 * release, unless the dialog's updating flag is set, in which case it changes no state.
 */
package unnamed;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class HandlerFlagKeyListener extends KeyAdapter {
    final SettingsDialog owner;

    HandlerFlagKeyListener(final SettingsDialog settingsDialog) {
        owner = settingsDialog;
    }

    @Override
    public void keyReleased(final KeyEvent keyEvent) {
        if (!this.owner.updating) {
            this.owner.dirty = true;
            this.owner.dataDirChanged = true;
            this.owner.refreshControls();
        }
    }
}
