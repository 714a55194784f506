package unnamed;

import javax.swing.JDialog;

/**
 * Opens an {@link ItemEditPanel} on its own (the panel's stand-alone start): through its editor, the
 * {@link ButtonDialog} of a main window, on a new item of the scene.
 */
class PanelLauncher implements Runnable {
	@Override
	public void run() {
		try {
			AbstractUi ui = new AbstractUi();
			MainWindow window = new MainWindow(ui, ui.getIconSettings());
			ui.setMainWindow(window);
			SceneNode2 item = new SceneNode2("", null);
			new Booking().addRecord(item);
			ButtonDialog dialog = new ButtonDialog(window, item);
			// Closing the dialog disposes it.
			dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
			dialog.setVisible(true);
		} catch (Exception e) {
			// Any failure is logged only at debug level, and no dialog shows.
			Log.LOGGER.debug(Log.describe(e));
		}
	}
}
