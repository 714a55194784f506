/*
 * Shows a hand cursor while the mouse is over a toolbar control. When the mouse leaves, it
 * restores the registry's default named cursor. Both changes go through the toolbar's view state.
 */
package unnamed;

import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class HoverCursorAdapter extends MouseAdapter {
    final ViewToolbar owner;

    HoverCursorAdapter(ViewToolbar owner) {
        this.owner = owner;
    }

    @Override
    public void mouseEntered(MouseEvent e) {
        owner.viewState.setCursor(new Cursor(Cursor.HAND_CURSOR));
    }

    @Override
    public void mouseExited(MouseEvent e) {
        owner.viewState.setNamedCursor(CursorRegistry.defaultName);
    }
}
