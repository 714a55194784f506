/*
 * Deactivates the license through license4j on a background thread. On the event thread it clears
 * the stored code and sets the count to 0 if deactivation completed, and hides the progress dialog
 * either way. done reads the lic field set by doInBackground.
 */
package unnamed;

import com.license4j.ActivationStatus;
import com.license4j.License;
import com.license4j.LicenseValidator;

import javax.swing.SwingWorker;

class LicenseDeactivationWorker extends SwingWorker {
    final LicenseManager2 settings;
    private final ProgressDialog dialog;
    License lic;
    LicenseDeactivationWorker(LicenseManager2 cfg, ProgressDialog pd){
        super();
        settings = cfg;
        dialog = pd;
    }

    @Override
    protected void done() {
        if (lic.getActivationStatus() == ActivationStatus.DEACTIVATION_COMPLETED) {
            settings.setCode(null);
            settings.setCount(0);
        }
        dialog.setVisible(false);
    }

    @Override
    protected License doInBackground() {
        lic = LicenseValidator.autoDeactivate(settings.loadLicense(false), settings.customerEmail);
        return lic;
    }
}
