package unnamed;

import com.license4j.License;

import javax.swing.SwingWorker;

/**
 * Activates the licence of the {@link LicenseDialog} online in the background (the activation
 * worker of {@link LicenseManager2}), checks it with the licence service, then shows the outcome in
 * the dialog. Only a licence the service confirms counts as activated.
 */
class OnlineTask extends SwingWorker<Boolean, Void> {
	private final LicenseDialog dialog;

	OnlineTask(LicenseDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	protected Boolean doInBackground() {
		LicenseHandler handler = dialog.licenseManager;
		License license = handler.getManager().getLicense();
		if (handler.getType() == ItemType.LICENSE4J && license != null) {
			License activated = new LicenseManager2(license.getLicenseString(), handler.getProduct()).chooseLicenseFile();
			// Only a completed activation replaces the handler's licence; otherwise the old one is
			// validated.
			if (activated != null && activated.isActivationCompleted())
				handler.setLicense(activated, LicenseManager2.readLicenseType(activated));
		}
		// Validation runs in every case, also for other licence kinds.
		return handler.validate(false);
	}

	@Override
	protected void done() {
		boolean valid = false;
		try {
			// A null result or an exception counts as not valid, and the handler's validation
			// status is shown.
			valid = Boolean.TRUE.equals(get());
		} catch (Exception e) {
			Log.LOGGER.error(Log.describe(e));
		}
		dialog.statusLabel.setText(valid ? " " : dialog.licenseManager.getValidationStatus());
		dialog.refreshView();
	}
}
