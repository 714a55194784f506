package unnamed;

/** Whether the data of a node was checked against its stored checksum, and with what result. */
public enum ChecksumStatus {
    /** The node has no checksum. */
    NONE,
    /** There is a checksum, not checked yet. */
    UNTESTED,
    /**
     * The data matched its stored checksum.
     */
    PASSED,
    /**
     * The data did not match its stored checksum.
     */
    FAILED
}
