package unnamed;

/** What a line of a tag import file does to its tag; the operations are applied in this order. */
public enum ImportOperation {
    /** Takes the file off the tag. */
    REMOVE,
    /** Puts the file under the tag, making the tag if there is none. */
    ADD
}
