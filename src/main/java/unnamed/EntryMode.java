package unnamed;

/** How entries are taken into a project (or a filter group); stored by its ordinal. */
public enum EntryMode {
    /** No mode of its own (a group then follows the project). */
    NONE("None"),
    /** Entries are taken as they are. */
    AS_IS("As is");

    private final String label;

    EntryMode(String label) {
        this.label = label;
    }

    /** The name the mode is listed under. */
    public String getLabel() {
        return label;
    }
}
