package unnamed;

import java.awt.event.ActionEvent;

/** Turns the direction the clock runs in, forward or backward, as the playback window's direction buttons do. */
class TwelfthToolAction extends MainWindowAction {
	private static final long serialVersionUID = 1L;

	TwelfthToolAction(MainWindow owner, String name) {
		super(owner, name, null);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		PlaybackClock clock = clock();
		// With no clock nothing happens. Running backward fires the default preset button's
		// action, otherwise the fourth preset button's. The full name avoids a clash with the
		// imported java.awt ActionEvent.
		if (clock != null)
			(clock.getDirection() == unnamed.ActionEvent.BACKWARD ? owner.timerFrame.defaultPresetButton
					: owner.timerFrame.presetButtonFour).getAction().actionPerformed(e);
	}
}
