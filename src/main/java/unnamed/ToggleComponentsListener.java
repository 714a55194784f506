/*
 * Shows or hides six of the owning panel's controls at once, following the state of the check box
 * that fired the event.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;

class ToggleComponentsListener implements ActionListener {
    final RecordPanel owner;

    ToggleComponentsListener(RecordPanel recordPanel) {
        this.owner = recordPanel;
    }

    @Override
    public void actionPerformed(ActionEvent actionEvent) {
        // The source is cast to JCheckBox, so this listener works only on check boxes; any other
        // source throws ClassCastException.
        JCheckBox jCheckBox = (JCheckBox)actionEvent.getSource();
        boolean selected = jCheckBox.isSelected();
        // Visibility and enabled state are set in pairs, so each control is either shown and
        // usable or hidden and disabled.
        this.owner.statusLabel.setVisible(selected);
        this.owner.statusLabel.setEnabled(selected);
        this.owner.leftColumnCombo.setVisible(selected);
        this.owner.leftColumnCombo.setEnabled(selected);
        this.owner.addButton.setVisible(selected);
        this.owner.addButton.setEnabled(selected);
        this.owner.hintLabel.setVisible(selected);
        this.owner.hintLabel.setEnabled(selected);
        this.owner.rightColumnCombo.setVisible(selected);
        this.owner.rightColumnCombo.setEnabled(selected);
        this.owner.clearButton.setVisible(selected);
        this.owner.clearButton.setEnabled(selected);
    }
}
