package unnamed;

/** What a dialog is opened for: picking files to open or save, or editing freely, importing or exporting. */
public enum DialogMode {
    OPEN_ONE,
    OPEN_MULTIPLE,
    SAVE_ONE,
    FREE,
    IMPORT,
    EXPORT;

    /**
     * Stored as given, not copied; null until set.
     */
    private static Counter[] counters;

    public static Counter[] getCounters() {
        return counters;
    }

    public static void setCounters(Counter[] values) {
        counters = values;
    }

    /** Whether the dialog picks a file to write. */
    public boolean isSave() {
        // EXPORT counts along with SAVE_ONE; IMPORT and FREE do not.
        return this == SAVE_ONE || this == EXPORT;
    }

    /** Whether the dialog may pick several files. */
    public boolean isMultiple() {
        return this == OPEN_MULTIPLE;
    }
}
