package unnamed;

import java.awt.KeyEventDispatcher;
import java.awt.event.KeyEvent;

/**
 * The application-wide keys of the {@link ShortcutController}: Ctrl+Alt+W pauses the active view,
 * Ctrl+Alt+Q lets it run again. Other keys go their usual way.
 */
class ShortcutKeyDispatcher implements KeyEventDispatcher {
    private final ShortcutController controller;

    ShortcutKeyDispatcher(ShortcutController controller) {
        this.controller = controller;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent e) {
        // Only key presses with both Ctrl and Alt down are handled; other modifiers may also be
        // down. False lets the event go its usual way.
        if (e.getID() != KeyEvent.KEY_PRESSED || !e.isControlDown() || !e.isAltDown())
            return false;
        switch (e.getKeyCode()) {
            case ShortcutController.KEY_W:
                controller.pauseCurrent();
                // True ends dispatching, so the focused component does not also get the key.
                return true;
            case ShortcutController.KEY_Q:
                controller.resumeCurrent();
                return true;
            default:
                return false;
        }
    }
}
