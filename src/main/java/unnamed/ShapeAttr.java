package unnamed;

/** The properties of a wall drawn up from a polygon: its height, areas, volume and the vertices of its top. */
public enum ShapeAttr implements Key {
    /**
     * Each constant carries the kind of its value; both areas are surfaces.
     */
    HEIGHT(Model.LENGTH),
    AREA(Model.SURFACE),
    AREAUV(Model.SURFACE),
    VOLUME(Model.VOLUME),
    TOP_VERTEX_TABLE(Model.VERTEX_LIST);

    private final Model kind;

    ShapeAttr(Model kind) {
        this.kind = kind;
    }

    @Override
    public Model getKind() {
        return kind;
    }
}
