/*
 * While the clicked radio button is selected, the owning RecordPanel's single-choice combo and
 * delete button are disabled, and they are enabled when it is not. A control that is null is
 * skipped.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JRadioButton;

class RadioDisableListener implements ActionListener {
	final RecordPanel owner;

	RadioDisableListener(RecordPanel owner) {
		this.owner = owner;
	}

	@Override
	public void actionPerformed(ActionEvent actionEvent) {
		JRadioButton r = (JRadioButton) actionEvent.getSource();
		boolean rv = r.isSelected();
		if (owner.singleChoiceCombo != null) {
			owner.singleChoiceCombo.setEnabled(!rv);
		}
		if (owner.deleteButton != null) {
			owner.deleteButton.setEnabled(!rv);
		}
	}
}
