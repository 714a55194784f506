package unnamed;

import javax.swing.SwingWorker;

/**
 * Deactivates the licence of the {@link LicenseDialog} in the background (it is given back to the
 * licence service), then shows the licence state in the dialog.
 */
class OfflineTask extends SwingWorker<Void, Void> {
	private final LicenseDialog dialog;

	OfflineTask(LicenseDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	protected Void doInBackground() {
		dialog.licenseManager.deactivateLicense();
		return null;
	}

	@Override
	protected void done() {
		try {
			get();
		} catch (Exception e) {
			Log.LOGGER.error(Log.describe(e));
		}
		dialog.statusLabel.setText(" ");
		dialog.refreshView();
	}
}
