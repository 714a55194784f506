/*
 * On each key release, unless the SettingsDialog is mid-update, marks it dirty, flags the bindings
 * directory as changed and refreshes its controls.
 */
package unnamed;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class FilterFlagKeyListener extends KeyAdapter {
    final SettingsDialog owner;

    FilterFlagKeyListener(final SettingsDialog settingsDialog) {
        owner = settingsDialog;
    }

    @Override
    public void keyReleased(final KeyEvent keyEvent) {
        if (!this.owner.updating) {
            this.owner.dirty = true;
            this.owner.bindingsDirChanged = true;
            this.owner.refreshControls();
        }
    }
}
