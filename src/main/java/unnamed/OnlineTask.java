package unnamed;

import javax.swing.SwingWorker;

/**
 * Checks the licence of the {@link LicenseDialog} with the licence service in the background (the
 * online activation), then shows the outcome in the dialog. Only a licence the service confirms
 * counts as activated.
 */
class OnlineTask extends SwingWorker<Boolean, Void> {
	private final LicenseDialog dialog;

	OnlineTask(LicenseDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	protected Boolean doInBackground() {
		return dialog.licenseManager.validate(false);
	}

	@Override
	protected void done() {
		boolean valid = false;
		try {
			valid = Boolean.TRUE.equals(get());
		} catch (Exception e) {
			Log.LOGGER.error(Log.describe(e));
		}
		dialog.statusLabel.setText(valid ? " " : dialog.licenseManager.getValidationStatus());
		dialog.refreshView();
	}
}
