package unnamed;

import java.awt.Window;

import javax.swing.AbstractAction;

/**
 * The base of the actions of the buttons of the {@link MainWindow}: the window they act on and,
 * for those that open a dialog, the window the dialog belongs to (the main window when none is given).
 */
abstract class MainWindowAction extends AbstractAction {
	private static final long serialVersionUID = 1L;

	final MainWindow owner;
	final Window window;

	MainWindowAction(MainWindow owner, String name, Window window) {
		super(name);
		this.owner = owner;
		// Dialogs fall back to the main window when no window is given.
		this.window = window != null ? window : owner;
	}

	/** The playback clock of the window, or null before the tool bar is built. */
	PlaybackClock clock() {
		// Callers must handle null.
		return owner.getPlaybackClock();
	}
}
