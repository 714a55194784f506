package unnamed;

import annotations.NotNull2;
import annotations.Nullable2;

import java.io.File;

/**
 * The root of a file's node tree. It knows the file the tree was read from and the texture the file
 * belongs to, and finds (or adds) the table of contents and the layer context under it.
 */
public class RootData extends FileNode {
    @Nullable2
    private File file;
    @Nullable2
    private BaseTexture texture;

    public RootData() {
        super();
    }

    public RootData(@NotNull2 RootData source) {
        super(source);
        this.file = source.file;
        this.texture = source.texture;
    }

    @Override
    public RootData copy() {
        return new RootData(this);
    }

    @Override
    public @NotNull2 NodeType getType() {
        return NodeType.ROOT;
    }

    @Override
    @Nullable2
    public File getFile() {
        return file;
    }

    @Override
    @Nullable2
    public File getRawFile() {
        return file;
    }

    @Override
    public boolean isAvailable() {
        return file != null && file.isFile();
    }

    public void setFile(@Nullable2 File file) {
        this.file = file;
    }

    @Nullable2
    public BaseTexture getTexture() {
        return texture;
    }

    public void setTexture(@Nullable2 BaseTexture texture) {
        this.texture = texture;
    }

    @Override
    @Nullable2
    public BindingFactory getStore() {
        return texture;
    }

    /** Adds a node (e.g. a locator's) under the root. */
    public boolean attach(@NotNull2 HierarchyNode node) {
        HierarchyNode root = getOwner();
        return root != null && root.addChild(node) != null;
    }

    /** Whether the file holds one picture only: no view layers with levels of detail. */
    public boolean isSinglePage() {
        HierarchyNode root = getOwner();
        return root == null
            || root.findOfType(NodeType.VIEW, SearchMode.DFS) == null
            && root.findOfType(NodeType.VIEW_CUBEMAP, SearchMode.DFS) == null;
    }

    /** The table of contents under a root node, added when missing. */
    @NotNull2
    public static EmptyData emptyData(@NotNull2 HierarchyNode root) {
        return (EmptyData) root.findOrCreateOfType(NodeType.TOC, SearchMode.CHILD_DIRECT).getPayload();
    }

    /** The node of the layer context under a root node, added when missing. */
    @NotNull2
    public static HierarchyNode layerNode(@NotNull2 HierarchyNode root) {
        return root.findOrCreateOfType(NodeType.ALLNODE_HEAVY_DATA, SearchMode.CHILD_DIRECT);
    }
}
