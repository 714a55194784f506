/*
 * While the clicked radio button is selected, the owning RecordPanel's single-choice combo and
 * delete button are enabled, and they are disabled when it is not. A control that is null is
 * skipped.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JRadioButton;

class RadioEnableListener implements ActionListener {
	final RecordPanel owner;

	RadioEnableListener(RecordPanel owner) {
		this.owner = owner;
	}

	@Override
	public void actionPerformed(ActionEvent actionEvent) {
		JRadioButton r = (JRadioButton) actionEvent.getSource();
		boolean rv = r.isSelected();
		if (owner.singleChoiceCombo != null) {
			owner.singleChoiceCombo.setEnabled(rv);
		}
		if (owner.deleteButton != null) {
			owner.deleteButton.setEnabled(rv);
		}
	}
}
