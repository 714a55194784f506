package unnamed;

/** How the nodes of a point cloud are ordered for loading and drawing. */
public enum SortOrder {
    /** Not ordered. */
    UNSORTED,
    /** Newest node first, then the nearest one. */
    SPATIALLY
}
