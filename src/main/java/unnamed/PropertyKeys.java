package unnamed;

/** Keys of the editing state of a bound value (not values of the model itself). */
public enum PropertyKeys implements Key {
    /** Set on the edited object while the user changes a value in its editor. */
    VALUE_KEY(Model.BOOLEAN);

    /**
     * A boolean kind: the key is either set during an edit or not.
     */
    private final Model kind;

    PropertyKeys(Model kind) {
        this.kind = kind;
    }

    @Override
    public Model getKind() {
        return kind;
    }
}
