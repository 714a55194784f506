/*
 * Action listener with an empty body, so adding it to the combo changes nothing on selection.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class IdleActionListener implements ActionListener {
	IdleActionListener(TableMouseHandler2 handler) {
		owner = handler;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
	}
	final TableMouseHandler2 owner;
}
