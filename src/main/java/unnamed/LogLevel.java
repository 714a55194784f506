package unnamed;

/**
 * The levels of the lines in a report ({@link StringListStore}); each level keeps its lines
 * under its own key.
 */
public enum LogLevel {
    INFO,
    ERROR;

    /**
     * Computed once for each constant, so all three getters return the same string.
     */
    private final String key = new LevelKey(name()).toString();

    /** The key of the report's list for this level. */
    public String getKey() {
        return key;
    }

    /** Same as {@link #getKey()}. */
    public String value() {
        return key;
    }

    /** Same as {@link #getKey()}. */
    public String getLevel() {
        return key;
    }
}
