// Stand-in for the license4j licensing library, which no registry here serves:
// the outcome of changing a licence to a new key. The stand-in never completes a modification.
package com.license4j;

public enum ModificationStatus {
    MODIFICATION_COMPLETED,
    MODIFICATION_COMPLETED_PREVIOUSLY,
    MODIFICATION_SERVER_CONNECTION_ERROR
}
