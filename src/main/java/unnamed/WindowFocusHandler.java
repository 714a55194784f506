package unnamed;

import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;

import javax.swing.JDialog;

/** Keeps track of which of the program's dialogs has the focus, and repaints a dialog when it gets it back. */
class WindowFocusHandler implements WindowFocusListener {

	/**
	 * Shared by all dialogs; volatile so every thread sees the latest value.
	 */
	private static volatile JDialog active;

	final JDialog owner;

	WindowFocusHandler(JDialog owner) {
		this.owner = owner;
	}

	/** The dialog that has the focus now, or null when none of them has it. */
	static JDialog getActiveDialog() {
		return active;
	}

	@Override
	public void windowGainedFocus(WindowEvent windowEvent) {
		active = owner;
		owner.repaint();
	}

	@Override
	public void windowLostFocus(WindowEvent windowEvent) {
		// Cleared only if no other dialog has taken the focus meanwhile.
		if (active == owner)
			active = null;
	}
}
