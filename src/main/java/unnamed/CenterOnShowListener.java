package unnamed;

import java.awt.Window;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

/** Centres a window on its owner (or the screen) each time it is shown. */
class CenterOnShowListener extends ComponentAdapter {
    private final Window window;

    CenterOnShowListener(final Window window) {
        this.window = window;
    }

    @Override
    public void componentShown(final ComponentEvent e) {
        // A null owner centres the window on the screen. This runs on every show, so a window the
        // user moved is centred again.
        window.setLocationRelativeTo(window.getOwner());
    }
}
