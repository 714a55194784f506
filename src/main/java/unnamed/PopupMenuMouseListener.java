/*
 * Shows a JPopupMenu at the mouse position on the listened component. The popup trigger is checked
 * on both press and release because platforms differ in which of the two events reports
 * isPopupTrigger, so checking only one would miss the menu on some systems.
 */
package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPopupMenu;

class PopupMenuMouseListener extends MouseAdapter {
    private final JPopupMenu popup;

    PopupMenuMouseListener(final JPopupMenu menu) {
        popup = menu;
    }

    @Override
    public void mousePressed(final MouseEvent mouseEvent) {
        if (mouseEvent.isPopupTrigger()) {
            showPopup(mouseEvent);
        }
    }

    @Override
    public void mouseReleased(final MouseEvent mouseEvent) {
        if (mouseEvent.isPopupTrigger()) {
            showPopup(mouseEvent);
        }
    }

    private void showPopup(final MouseEvent mouseEvent) {
        popup.show(mouseEvent.getComponent(), mouseEvent.getX(), mouseEvent.getY());
    }
}
