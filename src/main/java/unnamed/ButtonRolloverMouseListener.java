/*
 * On mouse entry, swaps the owner's panelToggle icon to its rollover icon; on exit, sets it back
 * to the disabled icon, giving the unselected state a hover highlight.
 */
package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class ButtonRolloverMouseListener extends MouseAdapter {
    final DividerToolbar owner;

    ButtonRolloverMouseListener(final DividerToolbar dividerToolbar) {
        owner = dividerToolbar;
    }

    @Override
    public void mouseEntered(final MouseEvent mouseEvent) {
        this.owner.panelToggle.setIcon(this.owner.panelToggle.getRolloverIcon());
    }

    @Override
    public void mouseExited(final MouseEvent mouseEvent) {
        this.owner.panelToggle.setIcon(this.owner.panelToggle.getDisabledIcon());
    }
}
