// Stand-in for the license4j licensing library, which no registry here serves:
// what to do when the floating licence server cannot be reached.
package com.license4j;

public class DefaultFloatingLicenseServerConnectionErrorHandlerImpl {
    private final String message;
    private final boolean report;

    public DefaultFloatingLicenseServerConnectionErrorHandlerImpl(String message, boolean report) {
        this.message = message;
        this.report = report;
    }

    void handle() {
        if (report && message != null) {
            System.err.println(message);
        }
    }
}
