/*
 * Does the same hover swap for panelToggle's selected icon: entry shows the rollover-selected icon
 * and exit restores the disabled-selected one, covering the toggle's selected state.
 */
package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class ButtonSelectedRolloverMouseListener extends MouseAdapter {
    final DividerToolbar owner;

    ButtonSelectedRolloverMouseListener(final DividerToolbar dividerToolbar) {
        owner = dividerToolbar;
    }

    @Override
    public void mouseEntered(final MouseEvent mouseEvent) {
        this.owner.panelToggle.setSelectedIcon(this.owner.panelToggle.getRolloverSelectedIcon());
    }

    @Override
    public void mouseExited(final MouseEvent mouseEvent) {
        this.owner.panelToggle.setSelectedIcon(this.owner.panelToggle.getDisabledSelectedIcon());
    }
}
