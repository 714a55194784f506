// Stand-in for the license4j licensing library, which no registry here serves:
// checks, activates and changes licences. The stand-in has no licence server and no keys,
// so it refuses every time: no licence validates, no activation or modification completes.
package com.license4j;

import java.net.InetAddress;
import java.util.Date;

public final class LicenseValidator {
    private LicenseValidator() {
    }

    private static License refused(String licenseString, String key) {
        return new License(licenseString, key, ValidationStatus.LICENSE_INVALID,
                ActivationStatus.ACTIVATION_SERVER_CONNECTION_ERROR, null);
    }

    /** Checks a licence offline against the product's public key. */
    public static License validate(String license, String publicKey, String productId, String productName,
            String productVersion, Date currentDate, Date productVersionDate) {
        return refused(license, null);
    }

    /** Checks out a floating licence from the server at the given address. */
    public static License validate(String publicKey, String productId, String productName, String productVersion,
            Date currentDate, Date productVersionDate, InetAddress server, int port, Object licenseTextHandler,
            DefaultFloatingLicenseInvalidHandlerImpl invalidHandler,
            DefaultFloatingLicenseServerConnectionErrorHandlerImpl connectionErrorHandler) {
        if (connectionErrorHandler != null) {
            connectionErrorHandler.handle();
        }
        return refused(null, null);
    }

    /** Checks a licence key against the product's key rules. */
    public static License validate(String licenseKey, String publicKey, String productId, String productName,
            String productVersion, int counter) {
        return refused(null, licenseKey);
    }

    /** Checks a licence and its key online, re-checking periodically. */
    public static License validate(String license, String publicKey, String productId, String productName,
            String productVersion, Date currentDate, Date productVersionDate, String licenseKey,
            DefaultOnlineLicenseKeyCheckTimerHandlerImpl timerHandler) {
        if (timerHandler != null) {
            timerHandler.handle();
        }
        return refused(license, licenseKey);
    }

    public static License autoActivate(License license) {
        return autoActivate(license, null);
    }

    /** Activation needs the licence server, which the stand-in never reaches. */
    public static License autoActivate(License license, String user) {
        return moved(license, ActivationStatus.ACTIVATION_SERVER_CONNECTION_ERROR, null);
    }

    public static License autoDeactivate(License license) {
        return autoDeactivate(license, null);
    }

    public static License autoDeactivate(License license, String user) {
        return moved(license, ActivationStatus.ACTIVATION_SERVER_CONNECTION_ERROR, null);
    }

    public static License modifyLicense(License license, String serial, String newLicenseKey) {
        return moved(license, license == null ? ActivationStatus.ACTIVATION_SERVER_CONNECTION_ERROR
                : license.getActivationStatus(), ModificationStatus.MODIFICATION_SERVER_CONNECTION_ERROR);
    }

    private static License moved(License license, ActivationStatus activation, ModificationStatus modification) {
        String text = license == null ? null : license.getLicenseString();
        String key = license == null || license.getLicenseKey() == null ? null : license.getLicenseKey().getTheKey();
        return new License(text, key, ValidationStatus.LICENSE_INVALID, activation, modification);
    }
}
