package unnamed;

import com.license4j.ActivationStatus;
import com.license4j.License;

import javax.swing.SwingWorker;

/**
 * Deactivates the licence of the {@link LicenseDialog} in the background (it is given back to the
 * licence service by the deactivation worker of {@link LicenseManager2}), then shows the licence
 * state in the dialog, with the service's answer when it did not take the licence back.
 */
class OfflineTask extends SwingWorker<String, Void> {
	private final LicenseDialog dialog;

	OfflineTask(LicenseDialog dialog) {
		this.dialog = dialog;
	}

	/** The service's answer when it did not take the licence back, else null. */
	@Override
	protected String doInBackground() {
		LicenseHandler handler = dialog.licenseManager;
		License license = handler.getManager().getLicense();
		// For other licence kinds, or with no licence loaded, the handler deactivates locally and
		// no answer is shown.
		if (handler.getType() != ItemType.LICENSE4J || license == null) {
			handler.deactivateLicense();
			return null;
		}
		License deactivated = new LicenseManager2(license.getLicenseString(), handler.getProduct()).enterLicenseKey();
		// Any status but DEACTIVATION_COMPLETED counts as refused; a null result gives "" so it is
		// still reported as refused, not as success.
		if (deactivated == null || deactivated.getActivationStatus() != ActivationStatus.DEACTIVATION_COMPLETED)
			return deactivated == null ? "" : String.valueOf(deactivated.getActivationStatus());
		// Only a confirmed deactivation replaces the handler's licence.
		handler.setLicense(deactivated, LicenseManager2.readLicenseType(deactivated));
		return null;
	}

	@Override
	protected void done() {
		String refusal = null;
		try {
			// On an exception it is logged, the refusal stays null and the label shows blank, as
			// on success.
			refusal = get();
		} catch (Exception e) {
			Log.LOGGER.error(Log.describe(e));
		}
		dialog.statusLabel.setText(refusal == null ? " " : refusal);
		dialog.refreshView();
	}
}
