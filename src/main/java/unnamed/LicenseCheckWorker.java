/*
 * Validates the product license on a background thread, choosing one of four license4j validation
 * calls by a mode number. doInBackground picks the key and mode from the settings and builds the
 * call from product fields and shared constants. It returns the License, or null when the mode is
 * unknown or the server host cannot be resolved; done only logs a message. Messages come from the
 * strings table filled by the static block.
 */
package unnamed;

import com.license4j.DefaultFloatingLicenseInvalidHandlerImpl;
import com.license4j.DefaultFloatingLicenseServerConnectionErrorHandlerImpl;
import com.license4j.DefaultOnlineLicenseKeyCheckTimerHandlerImpl;
import com.license4j.License;
import com.license4j.LicenseValidator;

import java.net.InetAddress;
import java.net.UnknownHostException;

import javax.swing.SwingWorker;

class LicenseCheckWorker extends SwingWorker<License, Integer> {
    final LicenseManager2 settings;
    /**
     * When true, any stored code is ignored and the name and mode from the settings are used.
     */
    private final boolean forceRefresh;
    LicenseCheckWorker(LicenseManager2 cfg, boolean refresh){
        super();
        settings = cfg;
        forceRefresh = refresh;
    }
    
    @Override
    protected void done() {
        Log.LOGGER.info(strings[4]);
    }
    
    @Override
    protected License doInBackground() {
        License lic = null;
        String code;
        int mode;
        final boolean standard = LicenseHandler.isProduction();
        // A stored code without a forced refresh is used with mode 1 only in production builds;
        // every other case takes the code from settings.name and the mode from settings.mode. For
        // example, a stored code with refresh false in a non-production build still falls through
        // to name and mode.
        chosen: {
            if ((settings.code != null) && !forceRefresh) {
                code = settings.code;
                mode = 1;
                if (standard) {
                    break chosen;
                }
            }
            code = settings.name;
            mode = settings.mode;
        }
        switch (mode) {
            // Mode 1 passes the key with product fields A, B, D and E, the build date and F.
            case 1:
                lic = LicenseValidator.validate(
                    code,
                    settings.product.productA,
                    settings.product.productB,
                    settings.product.productD,
                    settings.product.productE,
                    LicenseManager2.buildDate,
                    settings.product.productF
                );
                break;
            // Mode 2 uses no key. It resolves settings.description to a host address and passes it
            // with settings.index, plus handlers built from two table messages, one for an invalid
            // license and one for a server connection error.
            case 2:
                try {
                    lic = LicenseValidator.validate(
                       settings.product.productA,
                       settings.product.productB,
                       settings.product.productD,
                       settings.product.productE,
                       LicenseManager2.buildDate,
                       settings.product.productF,
                       InetAddress.getByName(settings.description),
                       settings.index,
                       null,
                       new DefaultFloatingLicenseInvalidHandlerImpl(strings[0], true),
                       new DefaultFloatingLicenseServerConnectionErrorHandlerImpl(strings[2], true)
                    );
                } catch (UnknownHostException ex) {
                    // An unresolvable host is logged and lic stays null, so null is returned.
                    Log.LOGGER.error(Log.describe(ex));
                }
                break;
            // Mode 3 uses product fields A, C, G and H with the shared counter in place of the
            // build date.
            case 3:
                lic = LicenseValidator.validate(
                    code,
                    settings.product.productA,
                    settings.product.productC,
                    settings.product.productG,
                    settings.product.productH,
                    LicenseManager2.sharedCounter
                );
                break;
            // Mode 4 adds settings.productKey and a timer handler for online key checks, built
            // from a table message.
            case 4:
                lic = LicenseValidator.validate(
                    code,
                    settings.product.productA,
                    settings.product.productB,
                    settings.product.productD,
                    settings.product.productE,
                    LicenseManager2.buildDate,
                    settings.product.productF,
                    settings.productKey,
                    new DefaultOnlineLicenseKeyCheckTimerHandlerImpl(strings[3], false)
                );
                break;
            default:
                // Any other mode is logged with its value, and null is returned.
                Log.LOGGER.error(strings[1], mode);
               break;
        }
        return lic;
    }

    /**
     * Five entries, filled once by the static block and indexed 0 to 4 above.
     */
    private static final String[] strings;

    // decodes the string table
    static {
        // Each chunk's length comes from the char just before it. Its chars are XORed with key ^
        // mask, where the mask cycles through seven values by position, and the result is interned
        // into the next slot.
        String[] decoded = new String[5];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = ',';
        int offset = -1;
        java.util.Arrays.fill(decoded, "");
        outer:
        while (true) {
            if (packed.length() == 0) { strings = decoded; break; }
            int key = 52;
            offset++;
            String chunk = packed.substring(offset, offset + chunkLength);
            int pass = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                int index = 0;
                do {
                    int mask;
                    switch (index % 7) {
                        case 0:
                            mask = 48;
                            break;
                        case 1:
                            mask = 109;
                            break;
                        case 2:
                            mask = 108;
                            break;
                        case 3:
                            mask = 111;
                            break;
                        case 4:
                            mask = 119;
                            break;
                        case 5:
                            mask = 53;
                            break;
                        default:
                            mask = 99;
                            break;
                    }
                    chars[index] = (char) (chars[index] ^ (key ^ mask));
                    index++;
                } while (index < chars.length);
                String value = new String(chars).intern();
                // Pass -1 reads the first packed string, then either moves to its next chunk or
                // switches to the second string with a new key and length. Pass 0 stops once its
                // string runs out.
                switch (pass) {
                    case 0:
                        decoded[count++] = value;
                        if ((offset += chunkLength) < packedLength) {
                            chunkLength = packed.charAt(offset);
                            break;
                        }
                        strings = decoded;
                        break outer;
                    default:
                        decoded[count++] = value;
                        if ((offset += chunkLength) < packedLength) {
                            chunkLength = packed.charAt(offset);
                            continue outer;
                        }
                        packed = "";
                        packedLength = "".length();
                        chunkLength = '\u001b';
                        offset = -1;
                        break;
                }
                key = 121;
                offset++;
                chunk = packed.substring(offset, offset + chunkLength);
                pass = 0;
            }
        }
    }
}
