/*
 * Activates a license through license4j on a background thread, then on the event thread stores
 * the outcome in the settings and hides the progress dialog. done reads the lic field set by
 * doInBackground, so that call must already have run.
 */
package unnamed;

import com.license4j.ActivationStatus;
import com.license4j.License;
import com.license4j.LicenseValidator;

import javax.swing.SwingWorker;

class LicenseActivationWorker extends SwingWorker {
    final LicenseManager2 settings;
    private final ProgressDialog dialog;
    License lic;
    LicenseActivationWorker(LicenseManager2 cfg, ProgressDialog pd){
        super();
        settings = cfg;
        dialog = pd;
    }

    @Override
    protected void done() {
        final boolean standard = LicenseHandler.isProduction();
        // Only a completed activation changes the settings: the license string is saved, and the
        // count is 1 for a production build with license text and 3 otherwise.
        if (lic.getActivationStatus() == ActivationStatus.ACTIVATION_COMPLETED) {
            settings.setCode(lic.getLicenseString());
            if (lic.getLicenseText() != null) {
                settings.setCount(1);
                if (!standard)
                    settings.setCount(3);
            } else {
                settings.setCount(3);
            }
        }
        dialog.setVisible(false);
    }

    @Override
    protected License doInBackground() {
        lic = LicenseValidator.autoActivate(settings.loadLicense(true), settings.customerName);
        return lic;
    }
}
