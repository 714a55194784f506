// Stand-in for the program's client of Cryptlex licensing (LexActivator for hosted licences,
// LexFloatClient for on-premise floating licences), outside code that no registry here serves.
// The stand-in has no licence server and no keys, so it always refuses: no licence is ever
// valid, no activation ever completes, no feature is granted.
package unnamed;

import java.net.URL;
import java.nio.file.Path;
import java.util.Date;

public enum CryptlexClient {
    /** Licences hosted by Cryptlex. */
    HOSTED,
    /** Floating licences from a licence server on the premises. */
    ON_PREMISE;

    private static final String REFUSED = "No Cryptlex licence service available";

    private String activation = "";
    private String status = "Not initialised";

    /** Sets the client up for the given activation data; no licence service answers. */
    public void init(String activation, boolean trial) {
        this.activation = activation == null ? "" : activation;
        status = REFUSED;
        Log.LOGGER.info(name() + ": " + REFUSED);
    }

    public boolean isAvailable() {
        return false;
    }

    public boolean isValidLicense() {
        return false;
    }

    public boolean isActive() {
        return false;
    }

    public boolean isOnPremise() {
        return this == ON_PREMISE;
    }

    /** Tries the key; the activation never completes. */
    public void activate(String key) {
        status = REFUSED;
        Log.LOGGER.warn(name() + ": activation refused, " + REFUSED);
    }

    /** Reads an offline activation response; it is refused. */
    public void loadFile(Path file) {
        status = REFUSED;
        Log.LOGGER.warn(name() + ": offline response " + file + " refused, " + REFUSED);
    }

    public void refreshLicense() {
        status = REFUSED;
    }

    public void setAutoRefresh(boolean enabled) {
        Log.LOGGER.debug(name() + ": no licence to refresh");
    }

    public void release() {
        activation = "";
        status = "Released";
    }

    public void reset() {
        release();
    }

    public Edition getEditionState() {
        return Edition.UNDEFINED;
    }

    public String getStatusText() {
        return status;
    }

    public String getActivationStatusText() {
        return status;
    }

    public String getRegisteredName() {
        return "";
    }

    public String getLicenseText() {
        return "";
    }

    public String getLicenseId() {
        return "";
    }

    public String getLicenseKey() {
        return "";
    }

    public Date getExpiryDate() {
        return null;
    }

    public String getPropertyValue(PropertyKey key) {
        return "";
    }

    public String getValueFor(String key, PropertyContext context) {
        return "";
    }

    public String getActivationRequestText() {
        return "";
    }

    public String getDeactivationRequestText() {
        return "";
    }

    /** No licence service, so no address of one. */
    public URL getUrl(boolean increment) {
        return null;
    }

    public boolean hasFeature(String name, int value) {
        return false;
    }

    public boolean setFeature(String name, int value) {
        return false;
    }

    public int getFeatureValue(String name) {
        return -1;
    }

    public UsageLicenseMeter getUsageMeter(String name) {
        return null;
    }
}
