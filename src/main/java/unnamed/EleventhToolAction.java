package unnamed;

import java.awt.event.ActionEvent;

/** Stops the clock and sets it back to the start of its span. */
class EleventhToolAction extends MainWindowAction {
	private static final long serialVersionUID = 1L;

	EleventhToolAction(MainWindow owner, String name) {
		super(owner, name, null);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// With no clock the action does nothing.
		PlaybackClock clock = clock();
		if (clock == null)
			return;
		clock.setPaused(true);
		// Both the seek position and the current time are put at the lower bound before the clock
		// is marked stopped.
		clock.seek(clock.getLowerBound().getTime());
		clock.setCurrentTime(clock.getLowerBound().getTime());
		clock.setStopped(true);
	}
}
