package unnamed;

import java.util.Observable;
import java.util.Observer;

import javax.swing.SwingUtilities;

/**
 * Registered with the {@link Binder} by the {@link SettingsDialog}: when the locale or a unit changes, the
 * controls of the dialog are brought up to date; once the dialog is closed it removes itself.
 */
@SuppressWarnings("deprecation")
class WindowCloseHandler2 implements Observer {
    final SettingsDialog owner;
    private boolean shown;

    WindowCloseHandler2(SettingsDialog owner) {
        this.owner = owner;
    }

    @Override
    public void update(Observable o, Object arg) {
        // A dialog is displayable only once it has been packed or shown, and not after it is
        // disposed.
        if (owner.isDisplayable()) {
            shown = true;
            // Deferred to the event thread, as the notice may come from another thread.
            SwingUtilities.invokeLater(owner::refreshControls);
        } else if (shown) {
            Binder.remove(this);
        }
    }
}
