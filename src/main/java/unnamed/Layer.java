package unnamed;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import app.image.ImageRequest;
import app.image.ImageSource;
import app.image.ImageSource2;
import app.image.ResourceCache;

/**
 * A layer of pictures stored in a file: the tiles of one format (and size) of a texture. A layer can be
 * attached to another file's layer context; the copy made there remembers the layer it came from.
 */
public abstract class Layer extends FileNode {
    /**
     * Format and size of the layer's tiles; may be null, and then getExtension falls back to
     * FileExtension.DEFAULT.
     */
    @Nullable
    private final SizedImageFormat tile;
    /** The layer this one was derived from, e.g. the next finer level. */
    @Nullable
    private final Layer parent;
    /** The copy of this layer attached to another context, if any. */
    @Nullable
    protected Layer attached;
    /**
     * Carried over by the copy constructor, unlike attached, which a copy starts without.
     */
    @Nullable
    private Layer sourceLayer;

    /** The editing switches of a layer. */
    public static class EditOptions {
        /** Whether dragging keeps the proportions of what is dragged. */
        public boolean keepRatio;
    }

    /** Whether the layer's items are painted plainly, without their outlines and guides. */
    public boolean simplified;
    public EditOptions options = new EditOptions();
    /**
     * One current layer for the whole program, not one per context.
     */
    private static Layer current;

    /** The layer being edited; null when none is. */
    public static Layer current() {
        return current;
    }

    public static void setCurrent(@Nullable Layer layer) {
        current = layer;
    }

    protected Layer(@Nullable SizedImageFormat tile, @Nullable Layer parent) {
        this(tile, parent, 0, 0);
    }

    /**
     * The node spans offset to offset + size; the two-argument constructor gives an empty span at
     * 0.
     */
    protected Layer(@Nullable SizedImageFormat tile, @Nullable Layer parent, long offset, long size) {
        super(offset, offset + size);
        this.tile = tile;
        this.parent = parent;
    }

    /**
     * The tile format is copied so the copy does not share it with the source; parent and source
     * layer are shared.
     */
    protected Layer(@NotNull Layer source) {
        super(source);
        this.tile = source.tile == null ? null : new SizedImageFormat(source.tile);
        this.parent = source.parent;
        this.sourceLayer = source.sourceLayer;
    }

    @Override
    public abstract Layer copy();

    /** Whether the layer's pictures can be shown. */
    public abstract boolean isReady();

    /** Adds a copy of this layer to a context and returns the copy. */
    public abstract Layer attachTo(LayerContext context);

    /** Where the layer's values are read and stored. */
    public abstract BindingFactory getFactory();

    /** The texture the layer's pictures belong to. */
    @Nullable
    public abstract BaseTexture getFileHandler();

    @Nullable
    public SizedImageFormat getTile() {
        return tile;
    }

    @Nullable
    public Layer getParentLayer() {
        return parent;
    }

    @Nullable
    public Layer getSourceLayer() {
        return sourceLayer;
    }

    public void setSourceLayer(@Nullable Layer sourceLayer) {
        this.sourceLayer = sourceLayer;
    }

    /** The item whose file holds the layer: the item of the texture at the root of the tree. */
    @Nullable
    public Item getItem() {
        // Each link may be missing, so a layer that is not in a tree, or whose root has no
        // texture, gives null.
        HierarchyNode owner = getOwner();
        RootData root = owner == null ? null : owner.getRootPayload();
        BaseTexture texture = root == null ? null : root.getTexture();
        return texture == null ? null : texture.getConfig();
    }

    /** The kind of file the layer's pictures are stored as: PNG for formats with depth or alpha, JPEG otherwise. */
    @NotNull
    public FileExtension getExtension() {
        if (tile == null) return FileExtension.DEFAULT;
        return tile.isColor() ? new AppResources("jpg") : AppResources.defaultAlpha;
    }

    /** The picture of one tile of the layer, read through the layer's texture. */
    @Nullable
    public ImageSource resolve(@NotNull SizedImageFormat tile) {
        BaseTexture texture = getFileHandler();
        // Null without a texture; otherwise the picture is looked up in the shared ResourceCache
        // registry by a request made of the texture and the tile.
        return texture == null ? null : ResourceCache.registry.get(ImageRequest.of(new ImageSource2<ImageFormat2>(texture, tile)));
    }
}
