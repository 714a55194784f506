/*
 * Sets dirty and backupDirChanged on the SettingsDialog and refreshes its controls after a key
 * release; does nothing while the dialog's updating flag is set.
 */
package unnamed;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class GroupFlagKeyListener extends KeyAdapter {
    final SettingsDialog owner;

    GroupFlagKeyListener(final SettingsDialog settingsDialog) {
        owner = settingsDialog;
    }

    @Override
    public void keyReleased(final KeyEvent keyEvent) {
        if (!this.owner.updating) {
            this.owner.dirty = true;
            this.owner.backupDirChanged = true;
            this.owner.refreshControls();
        }
    }
}
