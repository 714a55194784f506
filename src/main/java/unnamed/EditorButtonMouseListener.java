package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/** Shows the hand cursor over the view while the mouse is on a button of the site editor's toolbar. */
class EditorButtonMouseListener extends MouseAdapter {
    final SiteEditorPanel owner;

    EditorButtonMouseListener(SiteEditorPanel owner) {
        this.owner = owner;
    }

    @Override
    public void mouseEntered(MouseEvent e) {
        owner.showHandCursor();
    }

    @Override
    public void mouseExited(MouseEvent e) {
        // Leaving the button calls clearSelection; the owner decides what that restores.
        owner.clearSelection();
    }
}
