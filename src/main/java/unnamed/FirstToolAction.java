/*
 * Brings the clock's playback window in front, placed beside this action's window; does nothing
 * while the main window has no such window.
 */
package unnamed;

import java.awt.Window;
import java.awt.event.ActionEvent;

/** Shows the playback window of the clock beside the window. */
class FirstToolAction extends MainWindowAction {
	private static final long serialVersionUID = 1L;

	FirstToolAction(MainWindow owner, String name, Window window) {
		super(owner, name, window);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (owner.timerFrame == null)
			return;
		// Placing before showing makes the window open already beside its owner rather than jump
		// there after it appears.
		owner.timerFrame.setLocationRelativeTo(window);
		owner.timerFrame.setVisible(true);
		owner.timerFrame.toFront();
	}
}
