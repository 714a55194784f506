package unnamed;

import javax.swing.JFrame;
import javax.swing.WindowConstants;

/** Shows a {@link SettingsPanel5} in a frame of its own (the panel's stand-alone start). */
class MainFrameRunner implements Runnable {

	@Override
	public void run() {
		// Any failure is logged only at debug level, and then no frame shows.
		try {
			JFrame frame = new JFrame();
			frame.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
			frame.setContentPane(new SettingsPanel5());
			frame.pack();
			frame.setLocationRelativeTo(null);
			frame.setVisible(true);
		} catch (Exception e) {
			Log.LOGGER.debug(Log.describe(e));
		}
	}
}
