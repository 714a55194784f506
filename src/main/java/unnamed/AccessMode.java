package unnamed;

/** Whether a property or control can be seen and edited. */
public enum AccessMode {
    ENABLED,
    READ_ONLY,
    DISABLED,
    /**
     * Neither seen nor edited.
     */
    HIDDEN
}
