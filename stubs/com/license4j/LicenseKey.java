// Stand-in for the license4j licensing library, which no registry here serves:
// the licence key a licence was checked with.
package com.license4j;

public class LicenseKey {
    private final String theKey;

    LicenseKey(String theKey) {
        this.theKey = theKey;
    }

    public String getTheKey() {
        return theKey;
    }
}
