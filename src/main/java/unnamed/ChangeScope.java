package unnamed;

/** How far a change reaches. */
public enum ChangeScope {
    /** The change concerns the whole model, not only the one item. */
    globally
}
