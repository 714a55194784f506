package unnamed;

/** The measured sizes of a scene object, read only: its dimensions along the three axes. */
public enum DimensionKind implements Key {
    /**
     * Read with the DISPLACEMENT3 kind of model.
     */
    DIMENSIONS(Model.DISPLACEMENT3);

    private final Model kind;

    DimensionKind(Model kind) {
        this.kind = kind;
    }

    @Override
    public Model getKind() {
        return kind;
    }
}
