package unnamed;

/** The measures of a closed shape shown as properties: its surface area (read only) and its volume. */
public enum ShapeMeasure implements Key {
    /**
     * Each constant carries the kind of its value.
     */
    AREA(Model.SURFACE),
    VOLUME(Model.VOLUME);

    private final Model kind;

    ShapeMeasure(Model kind) {
        this.kind = kind;
    }

    @Override
    public Model getKind() {
        return kind;
    }
}
