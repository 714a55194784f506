package unnamed;

import com.license4j.License;
import com.license4j.LicenseText;

import java.util.Date;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javax.swing.SwingWorker;

public class LicenseManager2{

    private static final int DEFAULT_TIMEOUT_SECONDS = 5;
    private static final int RETRY_LOG_THRESHOLD = 3;

    Product product = Product.MYSURVEYAPPLICATION;

    private Edition licenseType = Edition.UNDEFINED;

    static final Date buildDate;

    public static int sharedCounter;

    public static final int FLAG_ONE = 1;
    public static final int FLAG_TWO = 2;

    public static final int FLAG_THREE = 3;
    public static final int FLAG_FOUR = 4;

    int mode = 0;
    String name;
    private int count = 0;
    String code;
    String description;
    int index = 0;

    String customerName = null;
    String customerEmail = null;
    String productKey = null;
    String serialNumber = null;

    public static final String featureName;

    private static final String[] strings;

    // Decodes the packed string table: chunks are length-prefixed and XOR-masked
    static {
        String[] decoded = new String[15];
        int decodedCount = 0;
        String packed = "";
        int packedLength = packed.length();
        char chunkLength = '\u0005';
        int position = -1;
        int key = 2;
        boolean secondBlock = false;
        java.util.Arrays.fill(decoded, "");
        if (packed.length() > 0)
        while (true) {
            position++;
            char[] chars = packed.substring(position, position + chunkLength).toCharArray();
            int charIndex = 0;
            do {
                int mask;
                switch (charIndex % 7) {
                    case 0:
                        mask = 2;
                        break;
                    case 1:
                        mask = 45;
                        break;
                    case 2:
                        mask = 12;
                        break;
                    case 3:
                        mask = 11;
                        break;
                    case 4:
                        mask = 77;
                        break;
                    case 5:
                        mask = 37;
                        break;
                    default:
                        mask = 27;
                        break;
                }
                chars[charIndex] = (char) (chars[charIndex] ^ (key ^ mask));
                charIndex++;
            } while (charIndex < chars.length);
            decoded[decodedCount++] = new String(chars).intern();
            if ((position += chunkLength) < packedLength) {
                chunkLength = packed.charAt(position);
                continue;
            }
            if (secondBlock) {
                break;
            }
            secondBlock = true;
            packed = "";
            packedLength = packed.length();
            chunkLength = '-';
            position = -1;
            key = 119;
        }
        strings = decoded;
        featureName = strings[6];
        buildDate = null;
        sharedCounter = 0;
    }

    public LicenseManager2(String s, int d) {
        this(s, d, 0, null);
    }

    public LicenseManager2(String n, int t, int i, Product product) {
        this(null, null);
        name = n;
        mode = t;
        this.product = (product == null ? Product.MYSURVEYAPPLICATION : product);
    }

    public LicenseManager2(String url, Product product) {
        this.product = (product == null ? Product.MYSURVEYAPPLICATION : product);
        code = url;
        mode = 1;
    }

    public LicenseManager2() {
        this(null, null);
    }

    /**
     * Loads the license in a background worker with the default timeout of 3 seconds.
     * <p>
     * <b>Timeout Behavior:</b>
     * On timeout the wait is retried with a timeout multiplied by the attempt number.
     * The background worker is not cancelled on timeout.
     *
     * @return the License object, null on error or timeout
     * @see #loadLicense(boolean)
     * @see #loadLicense(int)
     * @see #loadLicenseAsync(boolean, int)
     */
    public License loadLicense() {
        return loadLicense(false);
    }

    /**
     * Loads the license in a background worker with the default timeout of 3 seconds.
     * <p>
     * <b>Timeout Behavior:</b>
     * On timeout the wait is retried with a timeout multiplied by the attempt number.
     * The background worker is not cancelled on timeout.
     *
     * @param grabLicense passed on to the license check worker
     * @return the License object, null on error or timeout
     * @see #loadLicense()
     * @see #loadLicenseAsync(boolean, int)
     */
    public License loadLicense(boolean grabLicense) {
        return loadLicenseAsync(grabLicense, RETRY_LOG_THRESHOLD);
    }

    /**
     * Loads the license in a background worker with a custom timeout.
     * <p>
     * <b>Timeout Behavior:</b>
     * On timeout the wait is retried with a timeout multiplied by the attempt number.
     * The background worker is not cancelled on timeout.
     *
     * @param timeoutSeconds seconds to wait for the first attempt
     * @return the License object, null on error or timeout
     * @see #loadLicense()
     * @see #loadLicense(boolean)
     * @see #loadLicenseAsync(boolean, int)
     */
    public License loadLicense(int timeoutSeconds) {
        return loadLicenseAsync(false, timeoutSeconds);
    }

    /**
     * Starts the license check worker and waits for its result.
     * <p>
     * <b>Timeout Behavior:</b>
     * On timeout the wait is retried with a timeout multiplied by the attempt number.
     * The background worker is not cancelled on timeout.
     *
     * @param grabLicense      passed on to the license check worker
     * @param timeoutSeconds   seconds to wait for the first attempt
     * @return the License object, null on error or timeout
     */
    public License loadLicenseAsync(boolean grabLicense, int timeoutSeconds) {
        SwingWorker<License, Integer> worker =
                new LicenseCheckWorker(this, grabLicense);
        worker.execute();
        return waitForLicense(worker, timeoutSeconds);
    }

    /**
     * Waits for license loading completion with timeout handling and retry logic.
     *
     * @param worker the SwingWorker to execute license loading
     * @return the License object, null on timeout or error
     */
    private License waitForLicense(SwingWorker<License, Integer> worker, int timeoutSeconds) {
        return waitForLicenseWithRetry(worker, timeoutSeconds, 1);
    }

    /**
     * Recursive helper for waitForLicense that performs retry logic with extended timeouts.
     * After more than 5 attempts it gives up, unless debug mode is on.
     *
     * @param worker         the SwingWorker to execute license loading
     * @param currentAttempt the current retry attempt (starts at 1)
     * @return the License object, null on timeout or error
     */
    private License waitForLicenseWithRetry(SwingWorker<License, Integer> worker, int timeoutSeconds, int currentAttempt) {
        boolean debug = LicenseHandler.isDebugMode();
        License result = null;
        try {
            if (worker == null) {
                Log.LOGGER.error(strings[12]);
            } else {

                int adjustedTimeout = timeoutSeconds;
                TimeUnit timeUnit = TimeUnit.SECONDS;

                if (currentAttempt > 1) {
                    adjustedTimeout = timeoutSeconds * currentAttempt;
                    Log.LOGGER.info(strings[3],currentAttempt,adjustedTimeout,timeUnit);
                }

                result = worker.get(adjustedTimeout, timeUnit);
            }

        } catch (InterruptedException e) {
            Log.LOGGER.error(strings[10]);
            Log.LOGGER.error(e);
            Thread.currentThread().interrupt();
        } catch (ExecutionException e) {
            Log.LOGGER.error(strings[13]);
            Log.LOGGER.error(e);
        } catch (TimeoutException e) {

            if (currentAttempt > DEFAULT_TIMEOUT_SECONDS)
            {
                Log.LOGGER.error(strings[4]);
                Log.LOGGER.error(e);
                if (debug == false) return result;
            }

            Log.LOGGER.warn(strings[14]);
            currentAttempt++;
            result = waitForLicenseWithRetry(worker, timeoutSeconds, currentAttempt);
        }

        return result;
    }

    /**
     * Runs the license activation worker while a modal progress dialog is shown.
     *
     * @return the License object delivered by the worker, null on error
     */
    public License chooseLicenseFile() {
        License result = null;

        ProgressDialog progressDialog = new ProgressDialog(null, true);

        SwingWorker<License, Integer> worker =
                new LicenseActivationWorker(this, progressDialog);
        worker.execute();

        progressDialog.setVisible(true); // Blocks while the modal dialog is shown

        try {
            result = worker.get();
        } catch (InterruptedException e) {
            Log.LOGGER.error(e);
            Thread.currentThread().interrupt();
        } catch (ExecutionException e) {
            Log.LOGGER.error(e);
        }

        return result;
    }

    /**
     * Runs the license deactivation worker while a modal progress dialog is shown.
     *
     * @return the License object delivered by the worker, null on error
     */
    public License enterLicenseKey() {
        License result = null;

        ProgressDialog progressDialog = new ProgressDialog(null, true);

        SwingWorker<License, Integer> worker =
                new LicenseDeactivationWorker(this, progressDialog);
        worker.execute();

        progressDialog.setVisible(true); // Blocks while the modal dialog is shown

        try {
            result = worker.get();
        } catch (InterruptedException e) {
            Log.LOGGER.error(e);
            Thread.currentThread().interrupt();
        } catch (ExecutionException e) {
            Log.LOGGER.error(e);
        }

        return result;
    }

    /**
     * Runs the license modification worker for the given key while a modal
     * progress dialog is shown.
     *
     * @param licenseKey the license key passed to the worker
     * @return the License object delivered by the worker, null on error
     */
    public License activateLicense(String licenseKey) {
        License result = null;

        ProgressDialog progressDialog = new ProgressDialog(null, true);

        SwingWorker<License, Integer> worker =
                new LicenseModificationWorker(this, progressDialog, licenseKey);
        worker.execute();

        progressDialog.setVisible(true); // Blocks while the modal dialog is shown

        try {
            result = worker.get();
        } catch (InterruptedException e) {
            Log.LOGGER.error(e);
            Thread.currentThread().interrupt();
        } catch (ExecutionException e) {
            Log.LOGGER.error(e);
        }

        return result;
    }

    public Edition getLicenseType() {
        return(licenseType);
    }

    public void setLicenseType(Edition rhs) {
        licenseType = rhs;
    }

    public int getMode() {
        return(mode);
    }

    public void setMode(int m) {
        mode = m;
    }

    public String getName() {
        return(name);
    }

    public void setName(String rhs) {
        name = rhs;
        setCount(0);
        setCode(null);
    }

    public String getCode() {
        return(code);
    }

    public void setCode(String rhs) {
        code = rhs;
    }

    public String getDescription() {
        return(description);
    }

    public void setDescription(String s) {
        description = s;
    }

    public int getIndex() {
        return(index);
    }

    public void setIndex(int i) {
        index = i;
    }

    public String getSerialNumber() {
        return(serialNumber);
    }

    public void setSerialNumber(String s) {
        serialNumber = s;
    }

    public int getCount() {
        return(count);
    }

    public void setCount(int i) {
        count = i;
    }

    public static Edition readLicenseType(License license) {
        Edition result = null;
        Edition licenseType = null;
        String lt = null;

        if (license != null && license.getLicenseText() != null) {
            LicenseText lText = license.getLicenseText();
            lt = lText.getCustomSignedFeature(strings[7]);

            if (lt == null) {
                lt = (license.getLicenseText()).getCustomUnsignedFeature(strings[6]);
            }

            if (lt != null) {
                licenseType = Edition.fromString(lt, true);
            }

            if (licenseType == null) {
                licenseType = Edition.UNDEFINED;
                Log.LOGGER.info(strings[2], licenseType.getName());
            }

            result = licenseType;
        }
        return result;
    }

    public static void applyDetectionFlags(License license) {
        boolean debug = LicenseHandler.isDebugMode();
        int counter = 0;
        String signedFeatureValue = null;

        if (license == null) return;

        do {

            counter += 1;
            if (license.getLicenseText() != null || debug == true) {

                LicenseText lText = license.getLicenseText();
                String customSignedFeatureKey = strings[8] + counter;
                signedFeatureValue = lText.getCustomSignedFeature(customSignedFeatureKey);

                if (signedFeatureValue != null) {
                    if (signedFeatureValue.equals(Feature2.PLATINE_DETECTION.getName())) {
                        Feature2.PLATINE_DETECTION.setEnabled(true);
                        Log.LOGGER.info(strings[11], Feature2.PLATINE_DETECTION);
                    }
                }
            }
        } while (signedFeatureValue != null);
    }

    public static void applyAllFeatures(License license, boolean log) {
        if (license == null) return;

        applyDetectionFlags(license);

        for (Feature2 feature : Feature2.values()) {
            applyFeature(license, feature, log);

            if (log) {
                if (feature.isEnabled()) Log.LOGGER.debug(strings[1], feature.getName());
            }
        }
    }

    public static void applyFeature(License license, Feature2 feature, boolean log) {
        boolean debug = LicenseHandler.isDebugMode();
        if (license.getLicenseText() == null) {
            return;
        }

        String keyNoSpaces = feature.getName().replace(" ", "");

        String value = license.getLicenseText().getCustomSignedFeature(keyNoSpaces);

        if (value == null) {
            value = (license.getLicenseText()).getCustomUnsignedFeature(keyNoSpaces);
        }

        if (value == null) {
            return;
        }

        if (value.equals(strings[0])) {
            feature.setEnabled(false);
            if (debug) {
            } else {
                return;
            }
        }

        feature.setEnabled(true);
        if (log) {
            Log.LOGGER.info(strings[5], feature.getName());
        }

        if (feature == Feature2.TieToDomain) {
            FeatureSwitches.setLabel(value.toLowerCase());
        }
    }

    /**
     * Retrieves the value of a custom signed feature from the license text,
     * falling back to the unsigned feature of the same name.
     *
     * @param license     the processed License object
     * @param featureName the name of the feature to check; spaces are removed
     * @return the feature value, or null if the license has none
     */
    public static String getFeatureValue(License license, String featureName) {
        if (license.getLicenseText() != null) {
            String keyNoSpaces = featureName.replace(" ", "");
            String value = license.getLicenseText().getCustomSignedFeature(keyNoSpaces);

            if (value == null) {
                value = (license.getLicenseText()).getCustomUnsignedFeature(keyNoSpaces);
            }

            Log.LOGGER.debug(strings[9], featureName);

            if (value != null) {
                return(value);
            }
        }
        return(null);
    }

}
