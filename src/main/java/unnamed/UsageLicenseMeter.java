/*
 * Extends UsageMeter with a gross use count, set directly or copied field by field from a
 * LexActivator or LexFloatClient meter attribute.
 */
package unnamed;

import com.cryptlex.lexactivator.LicenseMeterAttribute;
import com.cryptlex.lexfloatclient.HostLicenseMeterAttribute;

public class UsageLicenseMeter extends UsageMeter {
    private int grossUses;

    public UsageLicenseMeter(String name, int totalUses, int allowedUses, int grossUses) {
        super(name, totalUses, allowedUses);
        this.grossUses = grossUses;
    }
    public UsageLicenseMeter(LicenseMeterAttribute attr) {
        this(attr.name, attr.totalUses, attr.allowedUses, attr.grossUses);
    }
    public UsageLicenseMeter(HostLicenseMeterAttribute attr) {
        this(attr.name, attr.totalUses, attr.allowedUses, attr.grossUses);
    }

    public int getGrossUses() {
        return grossUses;
    }

    /**
     * Static, so a single value is shared by every meter and is set or read without an instance.
     */
    private static String lastKey;
    public static void setLastKey(String lastKey) {
        UsageLicenseMeter.lastKey = lastKey;
    }
    public static String getLastKey() {
        return lastKey;
    }

    static {
        if (getLastKey() != null) {
            setLastKey("");
        }
    }

}
