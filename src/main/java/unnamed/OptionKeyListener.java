/*
 * Each key release makes the PathSelectionPanel select its custom radio option, if it is not
 * already selected, and then refreshes the panel.
 */
package unnamed;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class OptionKeyListener extends KeyAdapter {
    final PathSelectionPanel owner;

    OptionKeyListener(final PathSelectionPanel selectionPanel) {
        owner = selectionPanel;
    }

    @Override
    public void keyReleased(final KeyEvent keyEvent) {
        if (!this.owner.customRadio.isSelected()) {
            this.owner.customRadio.setSelected(true);
        }
        this.owner.refresh();
    }
}
