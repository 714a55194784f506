package unnamed;

import javax.swing.JFrame;
import javax.swing.WindowConstants;

/** Shows a {@link SettingsPanel2} over its own box (-1..1 on each axis) in a frame of its own (the panel's stand-alone start). */
class SettingsPanelDemo implements Runnable {

	@Override
	public void run() {
		try {
			JFrame frame = new JFrame();
			frame.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
			frame.setSize(400, 300);
			frame.setLocationRelativeTo(null);
			// The frame is shown before the panel is made and is passed to it as owner.
			frame.setVisible(true);
			SettingsPanel2 panel = new SettingsPanel2(frame, null, false);
			panel.addListener(box -> Log.LOGGER.info("Box: " + box));
			panel.setVisible(true);
		} catch (Exception e) {
			// Any failure is only logged at debug level, and the demo then ends without a panel.
			Log.LOGGER.debug(Log.describe(e));
		}
	}
}
