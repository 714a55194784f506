package unnamed;

/** Whether changes to shared files need to be validated before they are passed on. */
public enum ValidationMode {
    /** Changes are passed on as they are. */
    DEFAULT,
    /** Changes may be validated or refused by a reviewer. */
    VALIDATION,
    /** Every change has to be validated. */
    MANDATORYVALIDATION;

    /** Whether changes go through validation. */
    public boolean isValidationEnabled() {
        // Both validating modes count as enabled; only DEFAULT turns validation off.
        return this != DEFAULT;
    }
}
