package unnamed;

/**
 * Switches of the settings panel of an object: whether a colour given to it is passed on to its
 * group (propagate) and whether it is drawn transparent.
 */
public enum Option implements Key {
    PROPAGATE,
    TRANPARENCY,
    /** The list of the assembly an object belongs to; its observers refresh when it is told to change. */
    LIST_ASSEMBLY;

    @Override
    public Model getKind() {
        // Every switch, LIST_ASSEMBLY included, is of kind BOOLEAN.
        return Model.BOOLEAN;
    }
}
