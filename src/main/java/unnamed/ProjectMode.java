package unnamed;

/** The mode a project is in; stored by its ordinal. */
public enum ProjectMode {
    /** Being designed: its settings may still change. */
    DESIGN("Design"),
    /** Compiled into a patch, ready to publish. */
    COMPILED("Compiled"),
    /** Published to its directory. */
    PUBLISHED("Published");

    /**
     * The ordinal is what gets stored, so add new modes last and never reorder them.
     */
    private final String label;

    ProjectMode(String label) {
        this.label = label;
    }

    /** The name the stage is shown under. */
    public String getLabel() {
        return label;
    }
}
