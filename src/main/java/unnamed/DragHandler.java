/*
 * Moves the about window so that it follows the mouse while it is dragged, keeping the stored grab
 * offset.
 */
package unnamed;

import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;

class DragHandler implements MouseMotionListener {
    final AboutWindow window;

    DragHandler(AboutWindow window) {
        this.window = window;
    }
    @Override
    public void mouseMoved(MouseEvent e) {
    }
    @Override
    public void mouseDragged(MouseEvent e) {
        final Point pt = e.getLocationOnScreen();
        // The offset is subtracted from the cursor's screen position, so a cursor at (500,300)
        // with dragOrigin (20,10) places the window at (480,290).
        window.setLocation(pt.x - AboutWindow.dragOrigin.x, pt.y - AboutWindow.dragOrigin.y);
    }
}
