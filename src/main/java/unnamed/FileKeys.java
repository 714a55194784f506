package unnamed;

/** The properties of a node read from a file. */
public enum FileKeys implements Key {
    /** Read only: the name of the file the node was read from. */
    INFILENAME(Model.PATH);

    private final Model kind;

    /**
     * Each key fixes the kind of value it holds; INFILENAME holds a path.
     */
    FileKeys(Model kind) {
        this.kind = kind;
    }

    @Override
    public Model getKind() {
        return kind;
    }
}
