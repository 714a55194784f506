package unnamed;

import annotations.NotNull2;
import annotations.Nullable2;

public class ViewLayer extends Layer {

    public ViewLayer(@Nullable2 SizedImageFormat tile, @Nullable2 Layer parent) {
        this(tile, parent, 0, 0);
    }

    public ViewLayer(@Nullable2 SizedImageFormat tile, @Nullable2 Layer parent, long offset, long size) {
        super(tile, parent, offset, size);
    }

    public ViewLayer(@NotNull2 ViewLayer source) {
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
    public @NotNull2 NodeType getType() {
        return NodeType.VIEW;
    }

    @Override
    public Layer attachTo(LayerContext context) {
        this.attached = new ViewLayer(getTile(), this);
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
