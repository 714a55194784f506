package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/** Runs the dialog's own close action when the user closes its window. */
class DialogCloseListener extends WindowAdapter {
	private final Runnable onClose;

	DialogCloseListener(Runnable onClose) {
		this.onClose = onClose;
	}

	@Override
	public void windowClosing(WindowEvent e) {
		// Runs while the window is closing; the window's default close operation still applies.
		onClose.run();
	}
}
