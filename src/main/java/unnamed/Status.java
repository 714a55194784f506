package unnamed;

/** The state a model event reports; not known until someone sets it. */
public enum Status {
    /**
     * This is the sole constant, so every status holds this value.
     */
    UNKNOWN
}
