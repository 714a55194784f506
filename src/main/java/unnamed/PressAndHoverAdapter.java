/*
 * Collapses the toolbar on any mouse press. It also switches the view state to a hand cursor on
 * entry and back to the registry's default named cursor on exit.
 */
package unnamed;

import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class PressAndHoverAdapter extends MouseAdapter {
    final ViewToolbar owner;

    PressAndHoverAdapter(ViewToolbar owner) {
        this.owner = owner;
    }

    @Override
    public void mousePressed(MouseEvent e) {
        owner.setExpanded(false);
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
