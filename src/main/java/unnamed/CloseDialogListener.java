/*
 * Hides the frame it was built with whenever the attached button fires.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JFrame;

class CloseDialogListener implements ActionListener {
	private final JFrame dialog;

	CloseDialogListener(TableMouseHandler2 handler, JFrame dialog2) {
		owner = handler;
		dialog = dialog2;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// This hides the frame rather than disposing it; TableMouseHandler2 sets DISPOSE_ON_CLOSE
		// only for the window's own close control.
		dialog.setVisible(false);
	}
	final TableMouseHandler2 owner;
}
