package unnamed;

import annotations.NotNull2;
import annotations.Nullable2;

/** The table of contents of a file: a node without data of its own, whose children list the file's entries. */
public class EmptyData extends FileNode {

    public EmptyData() {
        super();
    }

    public EmptyData(@NotNull2 EmptyData source) {
        super(source);
    }

    @Override
    public EmptyData copy() {
        return new EmptyData(this);
    }

    @Override
    public @NotNull2 NodeType getType() {
        return NodeType.TOC;
    }

    /** The tree node holding this one; the entries are its children. */
    @Nullable2
    public HierarchyNode getRoot() {
        return getOwner();
    }
}
