package unnamed;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The part of a file holding the heavy data: the image layers. It has no data of its own; the layers are
 * the children of its tree node.
 */
public class LayerContext extends FileNode {

    /** The layers of a context, as seen through its tree node. */
    public final class Layers {

        private Layers() {
        }

        /** Adds a layer as a new child of the context. */
        public void add(@NotNull Layer layer) {
            HierarchyNode root = getRoot();
            // Layers can only be added once the context is held by a tree node.
            if (root == null) throw new IllegalStateException("layer context is not in a tree");
            root.addPayload(layer);
        }

        /** Adds a layer unless it is in the context already. */
        public void register(@NotNull Layer layer) {
            // A layer counts as present only when its node is a direct child of the context's
            // node; a layer in another context or deeper in the tree is added again.
            if (layer.getOwner() == null || layer.getOwner().getParent() != getRoot()) add(layer);
        }

        /** The first layer of the given class, searching the whole context. */
        @Nullable
        public <T extends Layer> T find(@NotNull Class<T> type) {
            HierarchyNode root = getRoot();
            if (root == null) return null;
            // Depth-first, so the first match in that order wins; subclasses of the type match
            // too. Nothing found gives null, since casting null is allowed.
            FileNode found = root.findDescendantPayload(node -> type.isInstance(node.getPayload()), SearchMode.DFS);
            return type.cast(found);
        }
    }

    /**
     * Bound to this context; a copy gets a view of its own.
     */
    private final Layers layers = new Layers();

    public LayerContext() {
        super();
    }

    public LayerContext(@NotNull LayerContext source) {
        super(source);
    }

    @Override
    public LayerContext copy() {
        return new LayerContext(this);
    }

    @Override
    public @NotNull NodeType getType() {
        return NodeType.ALLNODE_HEAVY_DATA;
    }

    /** The tree node holding this one; the layers are its children. */
    @Nullable
    public HierarchyNode getRoot() {
        return getOwner();
    }

    public Layers getLayers() {
        return layers;
    }
}
