package unnamed;

/**
 * The order in which the nodes of a tree are walked: the tree's own order, depth first (a node
 * before its children, each subtree in turn), breadth first (by distance from the root), or level
 * by level (all nodes of one depth handed over before the next depth starts).
 */
public enum Mode {
    /**
     * Keeps whatever order the tree itself gives its nodes.
     */
    DEFAULT,
    DEPTH_FIRST,
    BREADTH_FIRST,
    LEVEL_BY_LEVEL
}
