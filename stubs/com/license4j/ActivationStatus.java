// Stand-in for the license4j licensing library, which no registry here serves:
// the state of a licence's online activation. The stand-in never reaches an activation server.
package com.license4j;

public enum ActivationStatus {
    ACTIVATION_COMPLETED,
    ACTIVATION_NOT_REQUIRED,
    ACTIVATION_SERVER_CONNECTION_ERROR,
    ACTIVATION_NOT_FOUND_ON_SERVER,
    DEACTIVATION_COMPLETED
}
