// Stand-in for Cryptlex's LexActivator library, which no registry here serves:
// the usage counts of one licence meter.
package com.cryptlex.lexactivator;

public class LicenseMeterAttribute {
    public final String name;
    public final int allowedUses;
    public final int totalUses;
    public final int grossUses;

    public LicenseMeterAttribute(String name, int allowedUses, int totalUses, int grossUses) {
        this.name = name;
        this.allowedUses = allowedUses;
        this.totalUses = totalUses;
        this.grossUses = grossUses;
    }
}
