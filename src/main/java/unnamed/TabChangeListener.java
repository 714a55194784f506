package unnamed;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/** Shows the tab selected in the {@link SettingsDialog} with its highlighted icon. */
class TabChangeListener implements ChangeListener {
    final SettingsDialog owner;

    TabChangeListener(SettingsDialog owner) {
        this.owner = owner;
    }

    @Override
    public void stateChanged(ChangeEvent e) {
        // Runs on every change of the selected tab; the icons of all tabs are updated.
        owner.updateTabIcons();
    }
}
