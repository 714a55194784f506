// Stand-in for Cryptlex's LexFloatClient library, which no registry here serves:
// the usage counts of one licence meter.
package com.cryptlex.lexfloatclient;

public class HostLicenseMeterAttribute {
    public final String name;
    public final int allowedUses;
    public final int totalUses;
    public final int grossUses;

    public HostLicenseMeterAttribute(String name, int allowedUses, int totalUses, int grossUses) {
        this.name = name;
        this.allowedUses = allowedUses;
        this.totalUses = totalUses;
        this.grossUses = grossUses;
    }
}
