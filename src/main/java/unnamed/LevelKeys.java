package unnamed;

/** The properties of a level node. */
public enum LevelKeys implements Key {
    /** The level (storey) number the node stands on. */
    LEVEL(Model.INTEGER);

    /**
     * The model of the property's value.
     */
    private final Model kind;

    LevelKeys(Model kind) {
        this.kind = kind;
    }

    @Override
    public Model getKind() {
        return kind;
    }
}
