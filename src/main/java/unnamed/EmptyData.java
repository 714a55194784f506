package unnamed;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** The table of contents of a file: a node without data of its own, whose children list the file's entries. */
public class EmptyData extends FileNode {

    public EmptyData() {
        super();
    }

    public EmptyData(@NotNull EmptyData source) {
        super(source);
    }

    @Override
    public EmptyData copy() {
        // Copies go through the copy constructor, so a copy is again a table-of-contents node.
        return new EmptyData(this);
    }

    @Override
    public @NotNull NodeType getType() {
        return NodeType.TOC;
    }

    /** The tree node holding this one; the entries are its children. */
    @Nullable
    public HierarchyNode getRoot() {
        // The owner is the root; null when this node has not been put in a tree.
        return getOwner();
    }
}
