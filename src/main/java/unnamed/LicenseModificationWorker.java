/*
 * Replaces the license key through license4j on a background thread, using the stored license, the
 * serial number and the new key. On the event thread, a modification completed now or previously
 * saves the returned license string with a count of 1; the progress dialog is hidden in every
 * case.
 */
package unnamed;

import com.license4j.License;
import com.license4j.LicenseValidator;
import com.license4j.ModificationStatus;

import javax.swing.SwingWorker;

class LicenseModificationWorker extends SwingWorker {
    final LicenseManager2 settings;
    private final ProgressDialog dialog;
    private final String newLicenseKey;
    License lic;
    LicenseModificationWorker(LicenseManager2 cfg, ProgressDialog pd, String newkey){
        super();
        settings = cfg;
        dialog = pd;
        newLicenseKey = newkey;
    }

    @Override
    protected void done() {
        if (lic.getModificationStatus() == ModificationStatus.MODIFICATION_COMPLETED
                || lic.getModificationStatus() == ModificationStatus.MODIFICATION_COMPLETED_PREVIOUSLY) {
            settings.setCode(lic.getLicenseString());
            settings.setCount(1);
        }
        dialog.setVisible(false);
    }

    @Override
    protected License doInBackground() {
        lic = LicenseValidator.modifyLicense(settings.loadLicense(false), settings.serialNumber, newLicenseKey);
        return lic;
    }
}
