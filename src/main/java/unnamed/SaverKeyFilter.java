package unnamed;

import java.awt.event.KeyEvent;

/**
 * Key filter installed by {@link unnamed.ScreenshotSaver} while it captures;
 * accepts every key event.
 */
class SaverKeyFilter implements KeyHandler {
    final ScreenshotSaver owner;

    SaverKeyFilter(ScreenshotSaver o) { this.owner = o; }

    @Override
    public boolean handleKey(KeyEvent e) {
        return true;
    }
}
