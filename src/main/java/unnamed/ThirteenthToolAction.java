package unnamed;

import java.awt.event.ActionEvent;

/**
 * Doubles the speed of the clock through the playback window's speed field (up to its maximum), going back to
 * normal speed after the fastest.
 */
class ThirteenthToolAction extends MainWindowAction {
	private static final long serialVersionUID = 1L;

	ThirteenthToolAction(MainWindow owner, String name) {
		super(owner, name, null);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		PlaybackClock clock = clock();
		if (clock == null)
			return;
		SliderSpinnerPanel speed = owner.timerFrame.valueSpinner;
		// Speed doubles from 1 through 2, 4, 8 and so on; at or past the maximum it goes back to
		// 1.
		speed.setSliderValue(clock.getSpeed() >= speed.getMaximum() ? 1 : clock.getSpeed() * 2);
	}
}
