package unnamed;

/** Where a tree search looks: the direct children only, the whole subtree depth first, or the ancestors. */
public enum SearchMode {
    CHILD_DIRECT,
    DFS,
    ANCESTOR
}
