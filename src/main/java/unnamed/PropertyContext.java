package unnamed;

/** Where a licence keeps a named value (its metadata): the product, the licence, the activation or the trial. */
public enum PropertyContext {
    /**
     * Each constant names a place a value is kept, not a key.
     */
    PRODUCT,
    LICENSE,
    ACTIVATION,
    TRIAL
}
