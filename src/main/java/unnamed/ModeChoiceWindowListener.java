package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Closing a {@link ModeChoiceDialog} by its window is a cancel: the dialog keeps the mode it was
 * opened with. When it opens, it shows the features of each mode.
 */
class ModeChoiceWindowListener extends WindowAdapter {

	final ModeChoiceDialog owner;
	private final Edition defaultMode;

	ModeChoiceWindowListener(ModeChoiceDialog owner, Edition defaultMode) {
		this.owner = owner;
		this.defaultMode = defaultMode;
	}

	@Override
	public void windowOpened(WindowEvent e) {
		// Runs when the window is first shown, so the features of each mode are filled in as the
		// dialog opens.
		owner.refreshLog();
	}

	@Override
	public void windowClosing(WindowEvent e) {
		// Logged before cancel, which leaves the dialog on the mode it was opened with.
		Log.LOGGER.debug("Mode choice closed, keeping " + defaultMode);
		owner.cancel();
	}
}
