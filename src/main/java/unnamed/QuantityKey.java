package unnamed;

/** The quantities reported for pipe pieces: the list of elbows, radius, diameter, length and volume. */
public enum QuantityKey implements Key {
    /**
     * The kind tells how each value is read: a length, a volume or a list.
     */
    LIST_ELBOWS(Model.GENERIC_LIST),
    RADIUS(Model.LENGTH),
    DIAMETER(Model.LENGTH),
    LENGTH(Model.LENGTH),
    VOLUME(Model.VOLUME);

    private final Model kind;

    QuantityKey(Model kind) {
        this.kind = kind;
    }

    @Override
    public Model getKind() {
        return kind;
    }
}
