package unnamed;

/** How entries are taken into a project (or a filter group); stored by its ordinal. */
public enum EntryMode {
    /** Entries are taken as they are. */
    AS_IS,
    /** No mode of its own (a group then follows the project). */
    NONE
}
