package unnamed;

/** The properties and operations of a property node: its paths, its parent, name display, links and removal. */
public enum Action2 implements Key {
    /** Read only: the names of the path to the collection's root. */
    PATH_NAME(Model.STRING),
    /** Read only: the type names of the path to the collection's root. */
    PATH_TYPE(Model.STRING),
    /** Read only: the parent node. */
    PARENT(Model.UNKNOWN),
    /** Whether the node's name is shown. */
    SHOWNAME(Model.BOOLEAN),
    /**
     * An operation, like REMOVE: of the button kind rather than a stored value.
     */
    LOCALIZE(Model.BUTTON),
    /**
     * Also an operation of the button kind.
     */
    FOLLOW_LINK(Model.BUTTON),
    /** Operation: removes the node. */
    REMOVE(Model.BUTTON);

    private final Model kind;

    Action2(Model kind) {
        this.kind = kind;
    }

    @Override
    public Model getKind() {
        return kind;
    }
}
