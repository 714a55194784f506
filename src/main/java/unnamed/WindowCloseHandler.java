package unnamed;

import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/** Hides and disposes a window when the user closes it. */
class WindowCloseHandler extends WindowAdapter {
    final Window window;

    WindowCloseHandler(Window window) {
        this.window = window;
    }

    @Override
    public void windowClosing(WindowEvent e) {
        // Hidden first, then disposed, which frees the window's native resources.
        window.setVisible(false);
        window.dispose();
    }
}
