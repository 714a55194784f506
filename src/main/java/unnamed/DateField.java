package unnamed;

/** The fields of an entry that tell whether its file changed since it was read. */
public enum DateField {
    /** When the file was last modified. */
    TIME,
    /** The checksum of the file. */
    HASH,
    /** When the file was modified as it was first read. */
    ORIGINAL_TIME
}
