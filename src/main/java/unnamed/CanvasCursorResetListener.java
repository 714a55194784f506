/*
 * Puts the default cursor back on a canvas each time the canvas is shown, so a cursor set before
 * it was hidden does not carry over.
 */
package unnamed;

import java.awt.Canvas;
import java.awt.Cursor;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

class CanvasCursorResetListener extends ComponentAdapter {

    final Canvas canvas;

    CanvasCursorResetListener(Canvas canvas) {
        super();
        this.canvas = canvas;
    }

    @Override
    public void componentShown(ComponentEvent e) {
        canvas.setCursor(Cursor.getDefaultCursor());
    }
}
