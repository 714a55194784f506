package unnamed;

/** A dialog that a context tells of its actions (see {@link AppContext3#setListener(ActionDialog)}). */
public interface ActionDialog {
}
