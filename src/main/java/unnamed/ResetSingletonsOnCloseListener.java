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
        if (ShortcutController.leftPanel != null) {
            ShortcutController.leftPanel.runNhJob(false);
        }

        if (ShortcutController.rightPanel != null) {
            ShortcutController.rightPanel.runNhJob(false);
        }

    }
}
