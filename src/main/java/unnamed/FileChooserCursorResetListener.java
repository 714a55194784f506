/*
 * Puts the default cursor back on the custom file chooser each time it is shown, whatever cursor
 * it had before.
 */
package unnamed;

import java.awt.Cursor;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

class FileChooserCursorResetListener extends ComponentAdapter {
    final CustomFileChooser panel;

    FileChooserCursorResetListener(CustomFileChooser panel) {
        this.panel = panel;
    }

    @Override
    public void componentShown(ComponentEvent e) {
        panel.setCursor(Cursor.getDefaultCursor());
    }
}
