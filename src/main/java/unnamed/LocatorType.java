package unnamed;

/** The layout in which a point file stores its points: the current octree layout or the older one. */
public enum LocatorType {
    OCTREE,
    OCTREE_LEGACY
}
