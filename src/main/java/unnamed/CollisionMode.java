package unnamed;

/** How a clipping / filter item acts on the points it contains. */
public enum CollisionMode {
    /** the item does not clip */
    NONE,
    /** only the points inside the item are kept */
    ISOLATE,
    /** the points inside the item are removed */
    EXCLUDE
}
