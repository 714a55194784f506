/*
 * A view layer that, unlike CubemapLayer, accepts any tile and tolerates a null item or tile:
 * isReady then returns false and getFileHandler returns null. Attaching creates a child ViewLayer
 * with the same tile, registers it in the context's layers and links it back to this layer.
 */
package unnamed;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ViewLayer extends Layer {

    public ViewLayer(@Nullable SizedImageFormat tile, @Nullable Layer parent) {
        // The short form starts at offset 0 with size 0.
        this(tile, parent, 0, 0);
    }

    public ViewLayer(@Nullable SizedImageFormat tile, @Nullable Layer parent, long offset, long size) {
        super(tile, parent, offset, size);
    }

    public ViewLayer(@NotNull ViewLayer source) {
        super(source);
    }

    @Override
    public ViewLayer copy() {
        return new ViewLayer(this);
    }

    @Override
    public boolean isReady() {
        Item item = getItem();
        SizedImageFormat tile = getTile();
        return (
                item != null
                && tile != null
                && item.isUsable()
                && tile.isMipmapMulti()
        );
    }

    @Override
    public @NotNull NodeType getType() {
        return NodeType.VIEW;
    }

    @Override
    public Layer attachTo(LayerContext context) {
        this.attached = new ViewLayer(getTile(), this);
        // Same steps as CubemapLayer.attachTo, except that the child goes in through register
        // rather than add.
        context.getLayers().register(attached);
        attached.setSourceLayer(this);
        return attached;
    }

    @Override
    public BindingFactory getFactory() {
        return getItem();
    }

    @Override
    public FileHandler getFileHandler() {
        Item item = getItem();
        return item == null ? null
                            : item.getFileHandler();
    }

}
