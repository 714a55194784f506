package unnamed;

import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/** Starts dragging the undecorated {@link AboutWindow}: remembers where in the window the mouse was pressed. */
class MousePressHandler extends MouseAdapter {
    final AboutWindow window;

    MousePressHandler(AboutWindow window) {
        this.window = window;
    }

    @Override
    public void mousePressed(MouseEvent e) {
        // Kept in a static field, so one drag origin is shared by all About windows; the point is
        // relative to the window.
        AboutWindow.dragOrigin = new Point(e.getX(), e.getY());
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        AboutWindow.dragOrigin = null;
    }
}
