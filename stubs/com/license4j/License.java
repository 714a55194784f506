// Stand-in for the license4j licensing library, which no registry here serves:
// the result of checking a licence, as the stand-in LicenseValidator hands it back.
package com.license4j;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class License {
    private final String licenseString;
    private final LicenseKey licenseKey;
    private final ValidationStatus validationStatus;
    private final ActivationStatus activationStatus;
    private final ModificationStatus modificationStatus;

    License(String licenseString, String key, ValidationStatus validation, ActivationStatus activation,
            ModificationStatus modification) {
        this.licenseString = licenseString;
        this.licenseKey = key == null ? null : new LicenseKey(key);
        this.validationStatus = validation;
        this.activationStatus = activation;
        this.modificationStatus = modification;
    }

    public String getLicenseString() {
        return licenseString;
    }

    public LicenseKey getLicenseKey() {
        return licenseKey;
    }

    /** The stand-in accepts no licence, so there is never any licence text. */
    public LicenseText getLicenseText() {
        return null;
    }

    public ValidationStatus getValidationStatus() {
        return validationStatus;
    }

    public ActivationStatus getActivationStatus() {
        return activationStatus;
    }

    public ModificationStatus getModificationStatus() {
        return modificationStatus;
    }

    public boolean isActivationCompleted() {
        return activationStatus == ActivationStatus.ACTIVATION_COMPLETED;
    }

    public boolean isActivationRequired() {
        return activationStatus != ActivationStatus.ACTIVATION_NOT_REQUIRED;
    }

    /** Days left to activate before the given date; none once it has passed or when no date is set. */
    public int getLicenseActivationDaysRemaining(Date activationExpiryDate) {
        if (activationExpiryDate == null || isActivationCompleted()) {
            return 0;
        }
        long millis = activationExpiryDate.getTime() - System.currentTimeMillis();
        return (int) Math.max(0, TimeUnit.MILLISECONDS.toDays(millis));
    }

    public String getManualActivationRequestString() {
        return requestString("activate");
    }

    public String getManualDeactivationRequestString() {
        return requestString("deactivate");
    }

    private String requestString(String action) {
        String text = action + "\n" + HardwareID.getHardwareIDFromHostName() + "\n"
                + (licenseKey != null ? licenseKey.getTheKey() : licenseString);
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }
}
