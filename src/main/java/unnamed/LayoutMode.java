package unnamed;

/** How the blocks of a node file are laid out on disk. */
public enum LayoutMode {
    /** Not chosen yet. */
    UNDEFINED,
    /** All nodes in one level of files. */
    FLAT,
    /** Files grouped by depth of the node. */
    VERTICALLY,
    /** Files grouped by the siblings' index. */
    HORIZONTALLY,
    /** Blocks appended to files up to a size limit. */
    SIZE_LIMIT
}
