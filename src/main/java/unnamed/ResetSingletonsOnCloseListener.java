/*
 * After the window has closed, calls setEnabled(false) on ShortcutController's static pc and
 * setBalance(false) on its static hpc.
 */
package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class ResetSingletonsOnCloseListener extends WindowAdapter {
    final ShortcutController owner;

    ResetSingletonsOnCloseListener(ShortcutController owner) {
        this.owner = owner;
    }

    @Override
    public void windowClosed(WindowEvent e) {
        // Each static is checked on its own, so a close does not fail when either one was never
        // assigned.
        if (ShortcutController.pc != null) {
            ShortcutController.pc.setEnabled(false);
        }

        if (ShortcutController.hpc != null) {
            ShortcutController.hpc.setBalance(false);
        }

    }
}
