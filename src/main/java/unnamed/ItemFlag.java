package unnamed;

/** The collision mode switches of a layer item: each tells whether the layer isolates, excludes or ignores the points it covers. */
public enum ItemFlag implements Key {
    ISOLATE,
    EXCLUDE,
    IGNORE;

    @Override
    public Model getKind() {
        // Every switch is a boolean value.
        return Model.BOOLEAN;
    }
}
