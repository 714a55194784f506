package unnamed;

/** The properties of a polygon item: its vertices, their number, its area and its parts. */
public enum ItemKey implements Key {
    VERTEX_TABLE(Model.VERTEX_LIST),
    NUM_POINTS(Model.INTEGER),
    AREA(Model.SURFACE),
    COMPONENTS(Model.INTEGER);

    /**
     * The value model given with each constant, returned by getKind.
     */
    private final Model kind;

    ItemKey(Model kind) {
        this.kind = kind;
    }

    @Override
    public Model getKind() {
        return kind;
    }
}
