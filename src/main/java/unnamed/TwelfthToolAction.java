package unnamed;

import java.awt.event.ActionEvent;

/** Turns the direction the clock runs in: forward or backward. */
class TwelfthToolAction extends MainWindowAction {
	private static final long serialVersionUID = 1L;

	TwelfthToolAction(MainWindow owner, String name) {
		super(owner, name, null);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		PlaybackClock clock = clock();
		if (clock != null)
			clock.setDirection(clock.getDirection() == unnamed.ActionEvent.BACKWARD ? unnamed.ActionEvent.FORWARD : unnamed.ActionEvent.BACKWARD);
	}
}
