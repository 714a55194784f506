/*
 * Forwards the item chosen in the owning ProfilePanel's comboBox to the current AppContext4
 * session, ignoring events from any other combo box.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;

class ComboSelectionListener implements ActionListener {
	final ProfilePanel owner;

	ComboSelectionListener(ProfilePanel instance) {
		owner = instance;
	}

	@Override
	public void actionPerformed(ActionEvent event) {
		JComboBox cmb = (JComboBox) event.getSource();
		if (cmb == owner.comboBox) {
			ComboItem selected = (ComboItem) owner.comboBox.getSelectedItem();
			// Without a session, the selection is dropped instead of being stored.
			if (AppContext4.getSession() == null) {
				return;
			}
			AppContext4.getSession().setSelection(selected);
		}

	}

}
