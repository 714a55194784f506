package unnamed;

/**
 * The kinds of requests on shared entries that are reported to the user.
 */
public enum RequestType {
    /**
     * The constant names become text wherever a constant is turned into a String.
     */
    CREATION,
    MODIFICATION,
    DELETION,
    REFUSAL_IS_SENT,
    FINALIZE_VALIDATION,
    FINALIZE_REFUSAL
}
