package unnamed;

import javax.swing.JFrame;

/** Opens an {@link ItemEditPanel} on its own in a frame (the panel's stand-alone start). */
class PanelLauncher implements Runnable {
	@Override
	public void run() {
		try {
			JFrame frame = new JFrame();
			frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
			frame.getContentPane().add(new ItemEditPanel(null, null));
			frame.pack();
			frame.setVisible(true);
		} catch (Exception e) {
			Log.LOGGER.debug(Log.describe(e));
		}
	}
}
