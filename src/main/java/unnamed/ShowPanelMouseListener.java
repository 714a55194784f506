package unnamed;

import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.Component;

/** Shows the hand cursor while the pointer is over the divider arrow that shows the side panel. */
class ShowPanelMouseListener extends MouseAdapter {
    final DividerToolbar toolbar;

    ShowPanelMouseListener(DividerToolbar toolbar) {
        this.toolbar = toolbar;
    }

    /**
     * The cursor is set on the event's source, which must be a Component.
     */
    @Override
    public void mouseEntered(MouseEvent e) {
        ((Component) e.getSource()).setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    }

    /**
     * Goes back to the default cursor, not whatever the component had before.
     */
    @Override
    public void mouseExited(MouseEvent e) {
        ((Component) e.getSource()).setCursor(Cursor.getDefaultCursor());
    }
}
