// Stand-in for the license4j licensing library, which no registry here serves:
// what to do when the periodic online key check fails.
package com.license4j;

public class DefaultOnlineLicenseKeyCheckTimerHandlerImpl {
    private final String message;
    private final boolean report;

    public DefaultOnlineLicenseKeyCheckTimerHandlerImpl(String message, boolean report) {
        this.message = message;
        this.report = report;
    }

    void handle() {
        if (report && message != null) {
            System.err.println(message);
        }
    }
}
