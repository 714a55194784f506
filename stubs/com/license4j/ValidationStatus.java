// Stand-in for the license4j licensing library, which no registry here serves:
// the outcome of a licence validation. The stand-in validator only ever answers LICENSE_INVALID.
package com.license4j;

public enum ValidationStatus {
    LICENSE_VALID,
    LICENSE_INVALID,
    LICENSE_EXPIRED,
    LICENSE_MAINTENANCE_EXPIRED
}
