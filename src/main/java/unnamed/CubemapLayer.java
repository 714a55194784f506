/*
 * A layer that accepts a null tile but rejects a tile with PANORAMIC projection or a set size. It
 * counts as ready once its item is usable and its tile is multi-mipmap. Attaching it creates a
 * child CubemapLayer that shares its tile, adds that child to the context's layers and links it
 * back to this layer. The item serves both as the binding factory and as the source of the cube
 * texture.
 */
package unnamed;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CubemapLayer extends Layer {

    public CubemapLayer(@Nullable SizedImageFormat tile, Layer parent) {
        super(tile, parent);
        // The check runs after super, so a null tile passes. A tile whose projection is PANORAMIC,
        // or whose hasSize() is true, fails with an IllegalArgumentException that carries message.
        if (tile != null && (tile.getProjection() == CubeFace.PANORAMIC || tile.hasSize()))
            throw new IllegalArgumentException(message);
    }

    public CubemapLayer(@NotNull CubemapLayer source) {
        super(source);
    }

    @Override
    public CubemapLayer copy() {
        return new CubemapLayer(this);
    }

    /**
     * Unlike ViewLayer.isReady, neither this method nor isReady checks the tile or the item for
     * null before using them.
     */
    public CubeFace getKind() {
        return getTile().getProjection();
    }

    @Override
    public boolean isReady() {
        return (
                getItem().isUsable()
                && getTile().isMipmapMulti()
        );
    }

    @Override
    public Layer attachTo(LayerContext context) {
        // The child gets this layer as its parent and the same tile. It is stored in attached
        // before it is added to the context, and then setSourceLayer links it back to this layer,
        // so the returned layer holds both links.
        this.attached = new CubemapLayer(getTile(), this);
        context.getLayers().add(attached);
        attached.setSourceLayer(this);
        return attached;
    }

    @Override
    public @NotNull NodeType getType() {
        return NodeType.VIEW_CUBEMAP;
    }

    @Override
    public BindingFactory getFactory() {
        return getItem();
    }

    @Override
    public CubeMapTexture getFileHandler() {
        return getItem().getCubeTexture();
    }

    /**
     * The text of the exception thrown by the constructor; the static block below assigns it.
     */
    private static final String message;

    // Decodes the error message when the class is loaded.
    static {
        char[] buffer = ""
                .toCharArray();
        int remaining = buffer.length;
        int charIndex = 0;
        int key = 89;
        int checkNext;
        if (remaining <= 1) {
            checkNext = 0;
        } else {
            checkNext = 1;
        }
        while (true) {
            if (buffer.length == 0) { message = ""; break; }
            if (checkNext == 0) {
                int xorKey = key;
                int targetIndex = charIndex;
                while (true) {
                    char original = buffer[targetIndex];
                    int mask;
                    switch (charIndex % 7) {
                        case 0:
                            mask = 53;
                            break;
                        case 1:
                            mask = 75;
                            break;
                        case 2:
                            mask = 37;
                            break;
                        case 3:
                            mask = 110;
                            break;
                        case 4:
                            mask = 112;
                            break;
                        case 5:
                            mask = 9;
                            break;
                        default:
                            mask = 36;
                            break;
                    }
                    buffer[targetIndex] = (char) (original ^ (xorKey ^ mask));
                    charIndex++;
                    if (key != 0) {
                        break;
                    }
                    xorKey = key;
                    targetIndex = key;
                }
                checkNext = 1;
                continue;
            }
            if (remaining <= charIndex) {
                message = new String(buffer).intern();
                break;
            }
            checkNext = 0;
        }
    }

}
