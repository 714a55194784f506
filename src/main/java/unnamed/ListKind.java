package unnamed;

/** Which list of points a value holds. */
public enum ListKind {
    /** All the points, not only a part of them. */
    FULL_LIST,
    /** The index of a point to select. */
    SELECT_INDEX
}
