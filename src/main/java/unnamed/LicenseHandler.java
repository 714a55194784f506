/*
 * Decides whether the running application holds a usable licence and answers licence questions
 * through one of two backends: License4J, reached via a LicenseManager, or Cryptlex, reached via a
 * CryptlexClient. The type field picks the backend. Constructors set it, or initLicense reads it
 * from a licence-type file in the data directory. Later calls such as activate, setEdition and
 * setLicense can switch it. Nearly every query switches on type and falls back to an empty, false,
 * null or UNDEFINED answer when the backend or its licence is absent. A static debug flag makes
 * several methods skip their early returns and run later branches as well.
 */
package unnamed;

import com.license4j.ActivationStatus;
import com.license4j.License;
import com.license4j.LicenseKey;
import com.license4j.LicenseText;
import com.license4j.LicenseValidator;
import com.license4j.ValidationStatus;

import org.jetbrains.annotations.NotNull;

import java.awt.Component;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.io.FileUtils;

/**
 * Consolidates license management (License4J and Cryptlex) in one place, away from the application itself.
 */
public class LicenseHandler {

    /**
     * Supplies the application name, data path and domain used to build licence file paths and
     * check the domain.
     */
    private AppContext2 context;
    /**
     * Created once per handler from the edition passed to the constructor, so it is never null
     * after construction, even when the Cryptlex backend is in use.
     */
    private LicenseManager manager;
    /**
     * The client for Cryptlex activations
     */
    private CryptlexClient client;
    /**
     * Starts as UNDEFINED and selects which backend every query consults; while it stays UNDEFINED
     * most queries return their empty or false default.
     */
    private ItemType type = ItemType.UNDEFINED;
    /**
     * Static, so one setting is shared by every handler; when true, methods that would return
     * after their first matching branch go on to the following branches.
     */
    private static boolean debugMode = false;
    /**
     * Text table read by fixed index throughout the class, for log messages, file suffixes, URLs
     * and a date pattern.
     */
    private static final String[] strings;

    static {
        // decodes the obfuscated string table
        String[] decoded = new String[24];
        // Counts filled table entries; each decoded chunk takes the next slot.
        int count = 0;
        String blob = "";
        int blobLength = "".length();
        setDebugMode(false);
        // Length of the first chunk; later chunk lengths are read from the character just before
        // each chunk.
        char chunkLength = '\n';
        // Starts at -1 because it is incremented before each substring, so every chunk begins one
        // character after its length character.
        int position = -1;
        // Combined by XOR with the per-position mask to give the value each character is XORed
        // with; the second blob uses its own key.
        int key = 66;
        boolean secondBlob = false;
        // Prefilling with empty strings makes slots that no chunk reaches read as "" instead of
        // null.
        java.util.Arrays.fill(decoded, "");
        // Guards the loop so it only runs when the first blob has content.
        if (blob.length() > 0)
        while (true) {
            position++;
            char[] chars = blob.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                // The mask cycles through seven values by the character's position within the
                // chunk, so position 7 reuses the mask of position 0.
                switch (index % 7) {
                    case 0:
                        mask = 59;
                        break;
                    case 1:
                        mask = 75;
                        break;
                    case 2:
                        mask = 107;
                        break;
                    case 3:
                        mask = 124;
                        break;
                    case 4:
                        mask = 10;
                        break;
                    case 5:
                        mask = 85;
                        break;
                    default:
                        mask = 110;
                        break;
                }
                // XOR is its own inverse, so applying the same key and mask sequence again would
                // restore the input characters.
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            // Moves past the chunk; if more data remains, the character at the new position gives
            // the next chunk length and the loop carries on.
            if ((position += chunkLength) < blobLength) {
                chunkLength = blob.charAt(position);
                continue;
            }
            // The loop stops once both blobs are consumed; the first time the end is reached, the
            // state below switches to the second blob.
            if (secondBlob) {
                break;
            }
            // Resets every loop variable for the second blob: new data, length, first chunk
            // length, start position and key.
            blob = "";
            blobLength = "".length();
            chunkLength = '&';
            position = -1;
            key = 115;
            secondBlob = true;
        }
        // Assigned only after the whole table is built, so the final static field never holds a
        // partly filled array.
        strings = decoded;
    }

    /**
     * Full load: runs initLicense, which decides the backend from the stored licence-type file, a
     * cached licence or a hosted trial.
     */
    public LicenseHandler(AppContext2 context, Product edition) {
        this(context, edition, true);
    }

    /**
     * Sets up the handler with a hosted Cryptlex activation.
     */
    public LicenseHandler(AppContext2 context, Product edition, String activation) {
        // Skips initLicense and forces the Cryptlex backend with the hosted client.
        this(context, edition, false);
        this.type = ItemType.CRYPTLEX;
        client = CryptlexClient.HOSTED;
        // HOSTED is a static member, so handlers that choose it share the same client object and
        // its initialised state.
        client.init(activation, true);
        // With type already CRYPTLEX, this only turns off the client's automatic refresh; see
        // deactivate.
        deactivate(false);
    }

    /**
     * Always licenses the MYSURVEYAPPLICATION product, and uses the on-premise Cryptlex client
     * initialised with the second argument false.
     */
    public LicenseHandler(AppContext2 context, String activation) {
        this(context, Product.MYSURVEYAPPLICATION, false);
        this.type = ItemType.CRYPTLEX;
        client = CryptlexClient.ON_PREMISE;
        client.init(activation, false);
        deactivate(false);
    }

    /**
     * When fullLoad is false, type stays UNDEFINED until a caller sets it or validate defaults it
     * to LICENSE4J.
     */
    public LicenseHandler(AppContext2 context, Product edition, boolean fullLoad) {
        this.context = context;
        this.manager = new LicenseManager(edition);
        if (fullLoad) {
            initLicense(edition);
        }
    }

    /**
     * For Cryptlex, the result is the client's licence validity, checked after any prompt and
     * refresh; every other type is turned into LICENSE4J and left to the manager's own validation.
     */
    public boolean validate(boolean withGui) {
        Log.LOGGER.info(strings[21], type);
        if (type == ItemType.CRYPTLEX) {
            if (client == null) {
                // Creates a hosted client on demand, so a Cryptlex handler without one can still
                // be validated.
                client = CryptlexClient.HOSTED;
                client.init("", false);
            }
            // The prompt is shown before the validity check, so a licence entered in the prompt
            // counts toward the result.
            if (withGui) {
                ActivationPrompt.show(null, context);
            }
            // Refreshes only a valid licence; refresh follows its CRYPTLEX branch here because
            // type is CRYPTLEX.
            if (client.isValidLicense()) {
                refresh();
            }
            return client.isValidLicense();
        } else {
            // An UNDEFINED handler becomes LICENSE4J at this point, so validation can change which
            // backend later queries use.
            type = ItemType.LICENSE4J;
        }
        if (manager.validateLicense(context, withGui)) {
            return true;
        }
        return false;
    }

    /**
     * Order of precedence: licence-type file first, then a cached License4J licence, then a hosted
     * trial for MYSURVEYAPPLICATION only; the final step keeps any other product on License4J.
     */
    private void initLicense(Product edition) {
        type = ItemType.UNDEFINED;
        boolean debug = isDebugMode();
        String appName = context.getAppName();
        Log.LOGGER.debug(strings[15] + appName);
        File file = context.getDataPath().resolve(appName + strings[23]).toFile();
        type = readLicenseType(file);

        // The label lets the cached-licence case leave the block early, skipping the hosted trial
        // check.
        main:
        if (type == ItemType.UNDEFINED) {
            if (manager.hasCachedLicense(context)) {
                this.type = ItemType.LICENSE4J;
                // In debug mode the trial check still runs and can override the LICENSE4J type
                // with CRYPTLEX.
                if (!debug) {
                    break main;
                }
            }
            // Only MYSURVEYAPPLICATION may fall back to a hosted Cryptlex trial; this contacts the
            // hosted client through checkHostedTrial.
            if (edition == Product.MYSURVEYAPPLICATION && checkHostedTrial()) {
                this.type = ItemType.CRYPTLEX;
            }
        }
        
        // Any defined type for another product becomes LICENSE4J, even one read from the file as
        // CRYPTLEX; UNDEFINED is left alone.
        if (edition != Product.MYSURVEYAPPLICATION && type != ItemType.UNDEFINED) {
            type = ItemType.LICENSE4J;
        }
    }

    /**
     * Initialises the shared hosted client with no activation and reports only whether it is
     * available.
     */
    private boolean checkHostedTrial() {
        CryptlexClient hosted = CryptlexClient.HOSTED;
        hosted.init(null, false);
        return hosted.isAvailable();
    }

    /**
     * A missing file or a read failure both give UNDEFINED; read errors are logged and not
     * rethrown.
     */
    private ItemType readLicenseType(File licenseFile) {
        try {
            if (licenseFile.exists()) {
                String string = FileUtils.readFileToString(licenseFile);
                String option = stripHeader(string);
                return ItemType.fromName(option);
            }
        } catch (IOException ex) {
            Log.LOGGER.error(Log.stackTrace(ex));
        }
        return ItemType.UNDEFINED;
    }

    /**
     * Content with the expected header yields the text four characters past the last marker; other
     * content is returned whole, and null gives "".
     */
    private String stripHeader(String content) {
        boolean debug = isDebugMode();
        String option = "";
        if (content == null) {
            return "";
        }
        // Only content starting with this prefix is treated as having a header.
        if (content.startsWith(strings[9])) {
            // If the marker is absent, lastIndexOf gives -1 and the text from index 3 is taken.
            int indexOf = content.lastIndexOf(strings[1]);
            // Example: marker at index 10 in 14-character content gives 14 <= 14, so "" is
            // returned; in 20-character content the text from index 14 is returned.
            if (content.length() <= indexOf + 4) {
                return option;
            }
            option = content.substring(indexOf + 4);
            // In debug mode the stripped text is discarded and the whole content is returned
            // instead.
            if (!debug) {
                return option;
            }
        }
        option = content;
        return option;
    }

    /**
     * Only says that a licence is present: a loaded License4J licence, or a Cryptlex client that
     * is active or holds a valid licence. It does not verify it.
     */
    public boolean hasLicense() {
        switch (type) {
            case LICENSE4J:
                if (manager.getLicense() != null) {
                    return true;
                }
                break;
            case CRYPTLEX:
                if (client != null) {
                    // Either check is enough, so this is looser than isValid, which for Cryptlex
                    // asks only isActive.
                    if (client.isActive() || client.isValidLicense()) {
                        return true;
                    }
                }
                break;
        }
        return false;
    }

    /**
     * For License4J only the LICENSE_VALID status counts; for Cryptlex the client's active state
     * is used.
     */
    public boolean isValid() {
        switch (type) {
            case LICENSE4J:
                License license
                        = manager.getLicense();
                if (license == null) {
                    break;
                }
                if (license.getValidationStatus() == ValidationStatus.LICENSE_VALID) {
                    return true;
                }
                break;
            // With a null client, control leaves the switch and false is returned.
            case CRYPTLEX:
                if (client != null) {
                    return client.isActive();
                }
        }
        return false;
    }

    /**
     * For Cryptlex, activation is judged by licence validity, the reverse of the pairing used in
     * isValid.
     */
    public boolean isActivated() {
        switch (type) {
            case LICENSE4J:
                License license = manager.getLicense();
                if (license == null) {
                    break;
                }
                ActivationStatus activationStatus = license.getActivationStatus();
                // A licence that needs no activation counts as activated here.
                if (activationStatus == ActivationStatus.ACTIVATION_COMPLETED
                        || activationStatus == ActivationStatus.ACTIVATION_NOT_REQUIRED) {
                    return true;
                }
                break;
            case CRYPTLEX:
                if (client != null) {
                    return client.isValidLicense();
                }
        }
        return false;
    }

    public Product getProduct() {
        return manager.getEdition();
    }

    public LicenseManager getManager() {
        return manager;
    }

    /**
     * Uses the manager's active state for License4J; compare hasValidEdition and
     * getPendingEdition, which read other manager states.
     */
    public Edition getEdition() {
        switch (type) {
            case LICENSE4J:
                return manager.getActiveState();
            case CRYPTLEX:
                if (client != null) {
                    return client.getEditionState();
                }
                break;
        }
        return Edition.UNDEFINED;
    }

    /**
     * Never null: an UNDEFINED or Cryptlex handler without a client gives "", and Cryptlex returns
     * the registered name instead of an edition code.
     */
    @NotNull
    public String getEditionCode() {
        String id = "";
        // Reads the active edition, so callers that write files with this code must set the active
        // state first, as loadLicenseFile does.
        if (type == ItemType.LICENSE4J) {
            id = getEdition().getCode();
        } else {
            if (client != null) {
                id = client.getRegisteredName();
            }
        }
        return id;
    }

    /**
     * For License4J the manager's registered name is returned; for any other type the client's
     * licence text, or "" without a client.
     */
    public String getLicenseString() {
        if (type == ItemType.LICENSE4J) {
            return manager.getRegisteredName();
        }
        if (client != null) {
            return client.getLicenseText();
        }
        return "";
    }

    /**
     * Only License4J has an activation code, the manager's source path; other types give "".
     */
    public String getActivationCode() {
        if (type == ItemType.LICENSE4J) {
            return manager.getSourcePath();
        }
        return "";
    }

    /**
     * Delegates to the manager's date-checked flag whatever the backend.
     */
    public boolean needsActivation() {
        if (manager != null) {
            return manager.isDateChecked();
        }
        return false;
    }

    /**
     * Gives the License4J validation status name, or the Cryptlex client's status text; "" when
     * nothing is loaded.
     */
    public String getValidationStatus() {
        String s = "";
        switch (type) {
            case LICENSE4J:
                License license = manager.getLicense();
                if (license == null) {
                    break;
                }
                ValidationStatus validationStatus = license.getValidationStatus();
                if (validationStatus == null) {
                    break;
                }
                s = validationStatus.toString();
                break;
            case CRYPTLEX:
                if (client != null) {
                    return client.getStatusText();
                }
        }
        return s;
    }

    /**
     * Same pattern as getValidationStatus, but for activation status.
     */
    public String getActivationStatusText() {
        String s = "";
        switch (type) {
            case LICENSE4J:
                License license = manager.getLicense();
                if (license == null) {
                    break;
                }
                ActivationStatus activationStatus = license.getActivationStatus();
                if (activationStatus == null) {
                    break;
                }
                s = activationStatus.toString();
                break;
            case CRYPTLEX:
                if (client != null) {
                    return client.getActivationStatusText();
                }
        }
        return s;
    }

    /**
     * Null means no expiry date is known; isExpired and getExpiryDateText both treat null as "no
     * expiry".
     */
    public Date getExpiryDate() {
        switch (type) {
            case LICENSE4J:
                LicenseText licenseText2 = getLicenseText2();
                if (licenseText2 == null) {
                    break;
                }
                return licenseText2.getLicenseExpireDate();
            case CRYPTLEX:
                if (client != null) {
                    return client.getExpiryDate();
                }
        }
        return null;
    }

    /**
     * Null when no License4J licence is loaded; callers must check before reading dates or IDs.
     */
    private LicenseText getLicenseText2() {
        if (manager.getLicense() == null) {
            return null;
        }
        return manager.getLicense().getLicenseText();
    }

    /**
     * Returns "" when no date is known; the pattern comes from the string table.
     */
    public String getExpiryDateText() {
        String s = "";
        Date expiryDate = getExpiryDate();
        if (expiryDate == null) {
            return s;
        }
        // A new formatter per call, because SimpleDateFormat is not thread-safe and must not be
        // shared.
        SimpleDateFormat format = new SimpleDateFormat(strings[7]);
        return format.format(expiryDate);
    }

    /**
     * A licence with no known expiry date never counts as expired.
     */
    public boolean isExpired() {
        Date expiryDate = getExpiryDate();
        if (expiryDate == null) {
            return false;
        }
        return expiryDate.before(new Date());

    }

    /**
     * Runs all four checks even after one fails, so every failing check gets its own warning.
     */
    public boolean verifyLicense() {
        boolean valid = isValid();
        if (!valid) {
            Log.LOGGER.warn(strings[3]);
        }
        // Either a completed activation or a licence that needs none passes.
        boolean activated = isActivated() || isActivationNotRequired();
        if (!activated) {
            Log.LOGGER.warn(strings[13]);
        }
        // Holds true when the licence has not expired.
        boolean expired = !isExpired();
        if (!expired) {
            Log.LOGGER.warn(strings[10]);
        }
        // Uses the static domain rule against the context's domain; passes automatically unless
        // domain tying is enabled.
        boolean allowedDomain = isDomainAllowed(context.getDomain());
        if (!allowedDomain) {
            Log.LOGGER.warn(strings[11]);
        }

        // The licence passes only when all four checks pass.
        return valid && activated && expired && allowedDomain;
    }

    /**
     * License4J IDs are numeric and turned into text; "" when nothing is loaded.
     */
    public String getLicenseId() {
        switch (type) {
            case LICENSE4J:
                LicenseText licenseText2 = getLicenseText2();
                if (licenseText2 == null) {
                    break;
                }
                return Long.toString(licenseText2.getLicenseID());
            case CRYPTLEX:
                if (client != null) {
                    return client.getLicenseId();
                }
        }
        return "";
    }

    /**
     * For License4J, the manager's licence key text; for Cryptlex, the client's licence key, the
     * same value getLicenseKey returns.
     */
    public String getActivationId() {
        switch (type) {
            case LICENSE4J:
                return manager.getLicenseKeyText();
            case CRYPTLEX:
                if (client != null) {
                    return client.getLicenseKey();
                }
        }
        return "";
    }

    /**
     * Reads per-licence user or property data from whichever backend is active; "" otherwise.
     */
    public String getPropertyValue(PropertyKey key) {
        switch (type) {
            case LICENSE4J:
                return manager.getUserInfo(key);
            case CRYPTLEX:
                if (client != null) {
                    return client.getPropertyValue(key);
                }
        }
        return "";
    }

    /**
     * Re-applies License4J features under the manager's strict flag, or asks the Cryptlex client
     * to refresh; does nothing for UNDEFINED.
     */
    private void refresh() {
        boolean debug = isDebugMode();
        if (type == ItemType.LICENSE4J) {
            License license = manager.getLicense();
            if (license != null) {
                LicenseManager2.applyAllFeatures(license, manager.strict);
                // Since type holds only one value, the debug fall-through reaches the next branch
                // only to find its type test false.
                if (!debug) {
                    return;
                }
            }
        }
        if (type == ItemType.CRYPTLEX) {
            if (client != null) {
                client.refreshLicense();
                if (!debug) {
                    return;
                }
            }
        }
    }

    /**
     * True only for a License4J licence whose status is ACTIVATION_NOT_REQUIRED; Cryptlex always
     * gives false.
     */
    public boolean isActivationNotRequired() {
        if (type == ItemType.LICENSE4J) {
            License license = manager.getLicense();
            if (license == null) {
                return false;
            }
            if (license.getActivationStatus() == ActivationStatus.ACTIVATION_NOT_REQUIRED) {
                return true;
            }
        }
        return false;
    }

    /** Whether a licence is held and passes the full check (valid, activated, not expired, domain allowed). */
    public boolean isActive() {
        return hasLicense() && verifyLicense();
    }

    /**
     * Only License4J editions count; checks the manager's current state and needs a loaded
     * licence.
     */
    public boolean hasValidEdition() {
        if (type != ItemType.LICENSE4J) {
            return false;
        }
        if (manager.getLicense() != null && Edition.isValid(manager.getCurrentState())) {
            return true;
        }
        return false;
    }

    /**
     * The readOnly argument does not affect the result. License4J uses the manager's backup file;
     * every other type uses a file in the data directory named from the application name.
     */
    public File getLicenseFile(boolean readOnly) {

        if (type == ItemType.LICENSE4J) {
            return manager.getBackupLicenseFile();
        } else {
            String appName = context.getAppName();
            return context.getDataPath().resolve(appName + strings[0])
                    .toFile();
        }

    }

    /**
     * Non-License4J types use the same data-directory file that initLicense reads the licence type
     * from.
     */
    public File getActivationFile() {
        if (type == ItemType.LICENSE4J) {
            return manager.getMainLicenseFile();
        } else {
            String appName = context.getAppName();
            return context.getDataPath().resolve(appName + strings[23]).toFile();
        }
    }

    /**
     * The backend is chosen by the activation code itself, and type is switched before any file
     * path is looked up, so the paths match the new backend.
     */
    public boolean activate(String activationCode) {
        // A code that maps to neither backend leaves type unchanged and returns false.
        ItemType newType = ItemType.fromName(activationCode);
        if (newType == ItemType.LICENSE4J) {
            // Setting type first makes getActivationFile return the manager's main licence file
            // below.
            this.type = newType;
            if (getActivationFile() == null) {
                manager.prepareLicenseFiles(null, this.context);
            }
            License held = manager.getLicense();
            // With no licence held, the code is loaded as a licence string; otherwise the held
            // licence is activated with the code.
            License newLicense = held == null ? manager.loadLicenseFromString(activationCode)
                    : new LicenseManager2(held.getLicenseString(), getProduct()).activateLicense(activationCode);
            // Nothing is stored or written unless the resulting licence validates.
            if (newLicense.getValidationStatus() == ValidationStatus.LICENSE_VALID) {
                manager.setLicense(newLicense);
                Edition licenseType = LicenseManager2.readLicenseType(newLicense);
                Log.LOGGER.info(licenseType);
                // Saves the edition code and activation code in the activation file, then removes
                // the backup file so only one stored form remains.
                manager.writeLicenseFile(getActivationFile(), getEditionCode(), activationCode);
                FileUtils.deleteQuietly(getLicenseFile(false));
                return true;
            }
        } else if (newType == ItemType.CRYPTLEX) {
            this.type = newType;
            // An on-premise client is released and dropped so that activation always goes through
            // the hosted client.
            if (client == CryptlexClient.ON_PREMISE) {
                client.release();
                client = null;
            }
            if (client == null) {
                client = CryptlexClient.HOSTED;
                client.init("", false);
            }
            client.activate(activationCode);
            if (client.isActive()) {
                // After a successful Cryptlex activation both data-directory files are deleted;
                // with them gone, initLicense reads UNDEFINED on the next full load.
                FileUtils.deleteQuietly(getLicenseFile(false));
                FileUtils.deleteQuietly(getActivationFile());
                return true;
            }
        }
        return false;
    }

    /**
     * Despite its name, this sets Cryptlex auto-refresh to the given value, or runs the manager's
     * automatic activation for License4J; UNDEFINED only logs an error.
     */
    public void deactivate(boolean persistent) {
        boolean debug = isDebugMode();
        if (type == ItemType.CRYPTLEX) {
            if (client == null) {
                return;
            }
            // The constructors pass false here, so a new Cryptlex handler starts with auto-refresh
            // off.
            client.setAutoRefresh(persistent);
            if (!debug) {
                return;
            }
        }
        // In debug mode the Cryptlex path falls through this test to the error log below.
        if (type == ItemType.LICENSE4J) {
            manager.autoActivateLicense();
            if (!debug) {
                return;
            }
        }
        // Reached normally only for UNDEFINED, or in debug mode after a matching branch.
        Log.LOGGER.error(strings[16] + type);
    }

    /**
     * Releases the Cryptlex client, or deactivates the License4J licence online and, on success,
     * clears the stored backup file and reloads.
     */
    public void deactivateLicense() {
        boolean debug = isDebugMode();
        if (type == ItemType.CRYPTLEX) {
            if (client == null) {
                return;
            }
            client.release();
            if (!debug) {
                return;
            }
        }
        if (type == ItemType.LICENSE4J) {
            License license = manager.getLicense();
            if (license != null) {
                // Asks the License4J validator to deactivate; the handler's stored licence is
                // unchanged until the status check passes.
                License deactivatedLicense = LicenseValidator.autoDeactivate(license);
                ActivationStatus status = deactivatedLicense.getActivationStatus();
                Log.LOGGER.info(strings[5] + status.toString());
                // isActivated still reads the old licence here, since setLicense comes after, so a
                // licence that was not activated is cleared too.
                if (status == ActivationStatus.DEACTIVATION_COMPLETED || !isActivated()) {
                    manager.setLicense(deactivatedLicense);
                    File licenseFile = manager.getBackupLicenseFile();
                    boolean success = FileUtils.deleteQuietly(licenseFile);
                    if (!success) {
                        Log.LOGGER.error(strings[12] + licenseFile.toString());
                    }
                    // Reloads with no parent component, so any dialog the manager shows has no
                    // owner window.
                    manager.loadLicense((Component) null);
                }
            }
        }
    }

    public String getDaysRemaining(Date activationExpiryDate) {
        if (manager != null) {
            License license = manager.getLicense();
            if (license != null) {
                license.getLicenseActivationDaysRemaining(activationExpiryDate);
            }
        }
        return null;
    }

    /**
     *  String code used for a request for activation
     */
    public String getActivationRequest() {
        String s = "";
        switch (type) {
            case LICENSE4J:
                License license = manager.getLicense();
                if (license != null) {
                    s = license.getManualActivationRequestString();
                }
                break;
            case CRYPTLEX:
                return client != null ? client.getActivationRequestText() : "";
            // Only UNDEFINED gets here; it logs an error and returns "".
            default:
                Log.LOGGER.error(strings[20] + type);
        }
        return s;
    }

    /**
     * Reads the License4J licence whatever the type, so a Cryptlex handler reports only a
     * License4J connection error that was left in the manager.
     */
    public boolean isConnectionError() {
        License license = manager.getLicense();
        if (license == null) {
            return false;
        }
        if (license.getActivationStatus() == ActivationStatus.ACTIVATION_SERVER_CONNECTION_ERROR) {
            return true;
        }
        return false;
    }

    /**
     * Counts both a finished deactivation and a licence the server no longer knows as deactivated;
     * Cryptlex always gives false.
     */
    public boolean isDeactivated() {
        if (type == ItemType.LICENSE4J) {
            License license = manager.getLicense();
            if (license != null) {
                Log.LOGGER.debug(strings[22] + license.getActivationStatus().toString());
                if (license.getActivationStatus() == ActivationStatus.DEACTIVATION_COMPLETED
                        || license.getActivationStatus() == ActivationStatus.ACTIVATION_NOT_FOUND_ON_SERVER) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Picks the manual activation or deactivation request text for offline exchange.
     */
    public String getRequestString(boolean activation) {
        if (activation) {
            return getActivationRequest();
        }
        return getDeactivationRequest();
    }

    /**
     * Mirrors getActivationRequest; UNDEFINED logs an error and gives "".
     */
    private String getDeactivationRequest() {
        String s = "";
        switch (type) {
            case LICENSE4J:
                License license = manager.getLicense();
                if (license != null) {
                    s = license.getManualDeactivationRequestString();
                }
                break;
            case CRYPTLEX:
                return client != null ? client.getDeactivationRequestText() : "";
            default:
                Log.LOGGER.error(strings[8] + type);
        }
        return s;
    }

    /**
     * Returns the raw License4J key text when a key exists, or the Cryptlex licence key; ""
     * otherwise.
     */
    public String getLicenseKey() {
        switch (type) {
            case LICENSE4J:
                License license = manager.getLicense();
                if (license == null) {
                    break;
                }
                LicenseKey lk = license.getLicenseKey();
                if (lk == null) {
                    break;
                }
                return lk.getTheKey();
            case CRYPTLEX:
                if (client != null) {
                    return client.getLicenseKey();
                }
        }
        return "";
    }

    public String getProductName() {
        if (manager.getEdition() == null) {
            return "";
        }
        return manager.getEdition().toString();
    }

    /**
     * Imports a licence file into the active backend. Cryptlex loads only an existing file;
     * License4J parses the file's content and stores the resulting licence.
     */
    public void loadLicenseFile(File np) {
        boolean debug
                = isDebugMode();
        // A Cryptlex handler with no client skips this block and then returns at the type check
        // below.
        if (type == ItemType.CRYPTLEX && client != null) {
            if (np != null && np.exists()) {
                client.loadFile(np.toPath());

                // In debug mode control continues, but the type check below still returns for
                // Cryptlex.
                if (!debug) {
                    return;
                }
            } else {
                return;
            }
        }
        // UNDEFINED does nothing; a file is never loaded without a chosen backend.
        if (type != ItemType.LICENSE4J) {
            return;
        }
        try {
            String content = FileUtils.readFileToString(np);
            // The file content is parsed as a licence for this handler's product.
            LicenseManager2 m = new LicenseManager2(
                    content,
                    getProduct());
            License license = m.loadLicense();
            ActivationStatus activationStatus = license.getActivationStatus();
            // The licence is stored whatever its status; only a completed activation goes on to
            // persist and apply it.
            manager.setLicense(license);
            if (activationStatus == ActivationStatus.ACTIVATION_COMPLETED) {
                Edition licenseType
                        = LicenseManager2.readLicenseType(license);

                // Set before writing, because getEditionCode reads the active state to get the
                // code written to the backup file.
                manager.setActiveState(licenseType);
                manager.writeLicenseFile(manager.getBackupLicenseFile(), getEditionCode(), license.getLicenseString());
                LicenseManager2.applyAllFeatures(license, manager.strict);
            }
        } catch (IOException ex) {
            Log.LOGGER.error(Log.stackTrace(ex));
        }
    }

    /**
     * Only License4J depends on its directories being ready; other types always count as
     * persisted.
     */
    public boolean isPersisted() {
        if (type == ItemType.LICENSE4J) {
            return manager.isDirectoriesReady();
        }
        return true;
    }

    /**
     * The flag is read when features are applied in refresh and loadLicenseFile.
     */
    public void setStrict(boolean strict) {
        manager.strict = strict;
    }

    /**
     * Uses the manager's plain state for License4J, not the active state used by getEdition.
     */
    public Edition getPendingEdition() {
        switch (type) {
            case LICENSE4J:
                return manager.getState();
            case CRYPTLEX:
                if (client != null) {
                    return client.getEditionState();
                }
        }
        return Edition.UNDEFINED;
    }

    /**
     * An invalid edition leaves everything untouched; a valid one forces License4J and records the
     * edition.
     */
    public void setEdition(Edition s) {
        if (Edition.isValid(s)) {
            // Set before getLicenseFile, so that call returns the manager's backup file; the file
            // stores the edition code with empty licence content.
            type = ItemType.LICENSE4J;
            manager.setActiveState(s);
            manager.writeLicenseFile(getLicenseFile(true), s.getCode(), "");
        }
    }

    /**
     * Forces the License4J backend and passes the licence and edition straight to the manager.
     */
    public void setLicense(License license, Edition editionState) {
        this.type = ItemType.LICENSE4J;
        manager.applyLicense(license, editionState);
    }

    /**
     * An on-premise Cryptlex licence is not accessible; UNDEFINED is never accessible.
     */
    public boolean isAccessible() {
        switch (type) {
            case LICENSE4J:
                return true;
            case CRYPTLEX:
                return !this.isOnPremiseLicense();
        }
        return false;
    }

    public boolean canUse() {
        return isAccessible();
    }

    /**
     * True for License4J and UNDEFINED as well as any non-Cryptlex type.
     */
    public boolean isNotHosted() {
        if (type != ItemType.CRYPTLEX) {
            return true;
        }
        return false;
    }

    public ItemType getType() {
        return type;
    }

    /**
     * Cryptlex and activated License4J licences report activation status; a valid but unactivated
     * licence reports a prefix plus its validation status; anything else gets a looked-up fallback
     * message.
     */
    public String getStatusMessage() {
        if (type == ItemType.CRYPTLEX) {
            return getActivationStatusText();
        }
        if (isActivated()) {
            return getActivationStatusText();
        } else if (isValid()) {
            return strings[18].concat(getValidationStatus());
        }
        return Strings2.lookup(strings[19]);
    }

    /**
     * Only a Cryptlex handler with a client can report an on-premise licence.
     */
    public boolean isOnPremiseLicense() {
        if (type == ItemType.CRYPTLEX) {
            if (client != null) {
                return client.isOnPremise();
            }
        }
        return false;
    }

    /**
     * The on-premise check above ensures client is non-null before reset is called.
     */
    public void resetOnPremise() {
        if (isOnPremiseLicense()) {
            client.reset();
        }
    }

    /**
     * Looks up a Cryptlex property value within the given context; other types give "".
     */
    public String getValueFor(String key, PropertyContext propertyContext) {
        if (type == ItemType.CRYPTLEX) {
            return client.getValueFor(key, propertyContext);
        }
        return "";
    }

    /**
     * Cryptlex asks its client for the URL; other types use one of two fixed URLs picked by
     * increment. Null is returned on failure.
     */
    public URL getUrl(boolean increment) {
        try {
            switch (type) {
                case CRYPTLEX:
                    if (client != null) {
                        return client.getUrl(increment);
                    }
                    // A Cryptlex handler without a client has no URL source.
                    Log.LOGGER.error(strings[14]);
                    return null;
                default:
                    // The URL text comes from the string table; a bad entry is caught below and
                    // gives null.
                    if (increment) {
                        return new URL(strings[2]);
                    }
                    return new URL(strings[4]);
            }
        } catch (MalformedURLException ex) {
            Log.LOGGER.error(Log.stackTrace(ex));
        }
        return null;
    }

    /**
     * Checks the domain against the expected one when the license is tied to a domain.
     */
    public static boolean isDomainAllowed(@NotNull String domain) {
        // With domain tying off, every domain passes, null included.
        if (Feature2.TieToDomain.isEnabled()) {
            if (domain == null) {
                return false;
            }
            // Compared without regard to case, so "ABC" and "abc" match.
            if (!domain.equalsIgnoreCase(FeatureSwitches.getLabel())) {
                Log.LOGGER.info(strings[17]);
                return false;
            }
        }
        return true;
    }

    /**
     * Features exist only for Cryptlex; every other type reports false.
     */
    public boolean hasFeature(String name, int value) {
        if (type == ItemType.CRYPTLEX) {
            if (client != null) {
                return client.hasFeature(name, value);
            }
        }
        return false;
    }

    public boolean setFeature(String name, int value) {
        if (type == ItemType.CRYPTLEX) {
            if (client != null) {
                return client.setFeature(name, value);
            }
        }
        return false;
    }

    public int getFeatureValue(String name) {
        if (type == ItemType.CRYPTLEX) {
            if (client != null) {
                return client.getFeatureValue(name);
            }
        }
        // -1 means no value, for non-Cryptlex types or a missing client.
        return -1;
    }

    /**
     * Null unless a Cryptlex client can supply a usage meter for the name.
     */
    public UsageLicenseMeter getFeature(String name) {
        if (type == ItemType.CRYPTLEX) {
            if (client != null) {
                return client.getUsageMeter(name);
            }
        }
        return null;
    }

    /**
     * Whether a licence is held and validates, so that the run can go on with it.
     */
    public boolean isReady() {
        return hasLicense() && isValid();
    }

    /**
     * Whether the licence held is valid, activated (or needs no activation), not expired and
     * allowed for this domain.
     */
    public boolean isLicensed() {
        return hasLicense() && verifyLicense();
    }

    /**
     * Lets go of the Cryptlex client held for this run, e.g. a floating licence of a server.
     */
    public void release() {
        if (type == ItemType.CRYPTLEX && client != null) {
            client.release();
        }
    }

    /**
     * Sets the flag shared by all handlers; the static initialiser clears it when the class loads.
     */
    public static void setDebugMode(boolean enabled) {
        debugMode = enabled;
    }

    public static boolean isDebugMode() {
        return debugMode;
    }

    /**
     * The inverse of isDebugMode.
     */
    public static boolean isProduction() {
        if (!isDebugMode()) {
            return true;
        }
        return false;
    }
}
