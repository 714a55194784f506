// Stand-in for the license4j licensing library, which no registry here serves:
// what to do when the floating licence server rejects this machine.
package com.license4j;

public class DefaultFloatingLicenseInvalidHandlerImpl {
    private final String message;
    private final boolean report;

    public DefaultFloatingLicenseInvalidHandlerImpl(String message, boolean report) {
        this.message = message;
        this.report = report;
    }

    void handle() {
        if (report && message != null) {
            System.err.println(message);
        }
    }
}
