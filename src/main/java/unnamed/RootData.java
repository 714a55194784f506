package unnamed;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.File;

/**
 * The root of a file's node tree. It knows the file the tree was read from and the texture the file
 * belongs to, and finds (or adds) the table of contents and the layer context under it.
 */
public class RootData extends FileNode {
    @Nullable
    private File file;
    @Nullable
    private BaseTexture texture;

    public RootData() {
        super();
    }

    public RootData(@NotNull RootData source) {
        super(source);
        // The copy shares the same File and texture objects as the source.
        this.file = source.file;
        this.texture = source.texture;
    }

    @Override
    public RootData copy() {
        return new RootData(this);
    }

    @Override
    public @NotNull NodeType getType() {
        return NodeType.ROOT;
    }

    @Override
    @Nullable
    public File getFile() {
        return file;
    }

    @Override
    @Nullable
    public File getRawFile() {
        // Gives the same file as getFile here.
        return file;
    }

    @Override
    public boolean isAvailable() {
        // Available only when the file is set and is an existing regular file; a directory does
        // not count.
        return file != null && file.isFile();
    }

    public void setFile(@Nullable File file) {
        this.file = file;
    }

    @Nullable
    public BaseTexture getTexture() {
        return texture;
    }

    public void setTexture(@Nullable BaseTexture texture) {
        this.texture = texture;
    }

    @Override
    @Nullable
    public BindingFactory getStore() {
        // The texture serves as the store; this is null when no texture is set.
        return texture;
    }

    /** Adds a node (e.g. a locator's) under the root. */
    public boolean attach(@NotNull HierarchyNode node) {
        HierarchyNode root = getOwner();
        // False when the root has no owner node or when addChild gives back null.
        return root != null && root.addChild(node) != null;
    }

    /** Whether the file holds one picture only: no view layers with levels of detail. */
    public boolean isSinglePage() {
        HierarchyNode root = getOwner();
        // A root without an owner counts as a single page. Otherwise, any VIEW or VIEW_CUBEMAP
        // node found depth-first below it rules that out.
        return root == null
            || root.findOfType(NodeType.VIEW, SearchMode.DFS) == null
            && root.findOfType(NodeType.VIEW_CUBEMAP, SearchMode.DFS) == null;
    }

    /** The table of contents under a root node, added when missing. */
    @NotNull
    public static EmptyData emptyData(@NotNull HierarchyNode root) {
        // The cast expects the TOC node's payload to be an EmptyData; any other payload throws
        // ClassCastException.
        return (EmptyData) root.findOrCreateOfType(NodeType.TOC, SearchMode.CHILD_DIRECT).getPayload();
    }

    /** The node of the layer context under a root node, added when missing. */
    @NotNull
    public static HierarchyNode layerNode(@NotNull HierarchyNode root) {
        // Only direct children are searched, so a deeper node of this type is not found and a new
        // one is added.
        return root.findOrCreateOfType(NodeType.ALLNODE_HEAVY_DATA, SearchMode.CHILD_DIRECT);
    }
}
