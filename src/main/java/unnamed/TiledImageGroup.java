package unnamed;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import app.image.ImageSource;
import app.image.IntTuple4;
import app.image.ResourceCache;
import app.image.TextureResource;

import java.awt.Dimension;
import java.awt.image.BufferedImage;

import org.jogamp.java3d.BranchGroup;
import org.jogamp.java3d.Canvas3D;
import org.jogamp.java3d.GeometryArray;
import org.jogamp.java3d.QuadArray;
import org.jogamp.vecmath.TexCoord2f;

/**
 * Image tiled.
 */
public class TiledImageGroup extends BranchGroup {
    /**
     * Busy in use.
     */
    protected boolean busyPrimary;
    protected boolean busySecondary;

    /**
     * Checks the channels.
     *
     * @return True if busy else false.
     */
    public boolean isPrimaryBusy() {
        return this.busyPrimary;
    }

    /**
     * Checks the channels.
     *
     * @return True if busy else false.
     */
    public boolean isSecondaryBusy() {
        return this.busySecondary;
    }

    /**
     * Can start.
     *
     * @param primary Which channel to check.
     * @return True if ready to build
     */
    protected boolean canStart(boolean primary) {

        if (primary == true && this.busyPrimary == true) {
            return false;
        }

        if (primary == false && this.busySecondary == true) {
            return false;
        }

        return true;
    }

    /**
     * Builds the textured tiles of the image and attaches them to this group.
     *
     * @param primary   Which channel to use.
     * @param sprite    The image to texture.
     * @param canvas    Canvas the tiles are drawn on.
     * @param vertRatio Passed on to the point mapping.
     * @param config    Maps image positions to 3D points.
     * @param window    Optional target width; defaults to the image width.
     * @return The tile group, or null if there is nothing to build.
     */
    public @Nullable
    BranchGroup buildTiles(boolean primary,
                           @NotNull ImageSource sprite, @NotNull Canvas3D canvas, double vertRatio, final TileProjection config,
                           @Nullable Dimension window) {

        // channel already busy
        if (this.canStart(primary) == false) {

            // cancel if no more valid
            if (sprite.isInvalid() == true) {
                return null;
            }
        } else {

            // mark the channel busy
            if (primary) {
                this.busyPrimary = true;
            } else {
                this.busySecondary = true;
            }
        }

        // make this tile group
        final int gridSize = 2048;
        final BranchGroup t
            = new BranchGroup();

        t.setCapability(BranchGroup.ALLOW_DETACH);
        t.setCapability(BranchGroup.ALLOW_CHILDREN_EXTEND);

        // get the image
        final BufferedImage src
            = sprite.getImage();

        if (src == null) {
            Log.LOGGER.error(messages[1]);
            return null;
        }

        final int gridWidth = (window != null ? window.width : src.getWidth());

        final int srcWidth = src.getWidth();
        final int srcHeight = src.getHeight();

        // ratio is for buffer to screen unit size
        final double ratio = gridWidth / (double) srcWidth;

        // distribute packed images on a mesh
        final double divW = srcWidth / (double) (gridSize);
        final double divH = srcHeight / (double) (gridSize);

        // tile mesh
        final int meshW = (int) Math.ceil(divW);
        final int meshH = (int) Math.ceil(divH);

        try {
            for (int x = 0; x < meshW; x++) {

                // source position / size
                final int sx = (x * gridSize);
                final int sw = (x < meshW - 1) ? gridSize : (srcWidth - (x * gridSize));

                // target position / size
                final double cx = (sx * ratio);

                for (int y = 0; y < meshH; y++) {

                    // source position / size
                    final int sy = (y * gridSize);
                    final int sh = (y < meshH - 1) ? gridSize : (srcHeight - (y * gridSize));

                    // target position / size
                    final double cy = (sy * ratio);

                    final double tw = (sw * ratio);
                    final double th = (sh * ratio);

                    QuadArray quad = new QuadArray(4,
                                                   GeometryArray.COORDINATES
                                                       | GeometryArray.NORMALS
                                                       | GeometryArray.TEXTURE_COORDINATE_2);

                    quad.setCoordinate(3, ImageTile.toPoint(cx,
                                                            cy,
                                                            vertRatio,
                                                            config));
                    quad.setCoordinate(2, ImageTile.toPoint(cx + tw,
                                                            cy,
                                                            vertRatio,
                                                            config));
                    quad.setCoordinate(1, ImageTile.toPoint(cx + tw,
                                                            cy + th,
                                                            vertRatio,
                                                            config));
                    quad.setCoordinate(0, ImageTile.toPoint(cx,
                                                            cy + th,
                                                            vertRatio,
                                                            config));

                    quad.setTextureCoordinate(0, 3,
                                              new TexCoord2f(0f, 1f));
                    quad.setTextureCoordinate(0, 2,
                                              new TexCoord2f(1f, 1f));
                    quad.setTextureCoordinate(0, 1,
                                              new TexCoord2f(1f, 0f));
                    quad.setTextureCoordinate(0, 0,
                                              new TexCoord2f(0f, 0f));

                    // texture for this part of the image
                    final IntTuple4 bounds = new IntTuple4(sx, sy, sw, sh);
                    final TextureResource image = ResourceCache.
                        registry.
                        loadTexture(sprite, bounds);

                    final TextureShape shape = new TextureShape(quad,
                                                                image,
                                                                canvas);

                    t.addChild(shape);
                }
            }
        } catch (Exception ex) {
            Log.LOGGER.error(messages[0]);
            Log.LOGGER.error(Log.describe(ex));
        }

        this.addChild(t);

        return t;
    }

    //<editor-fold defaultstate="collapsed" desc="Generated Code">
    private static final String[] messages;

    // decodes the log messages; every chunk after the first starts with its length
    static {
        String arg = "";
        String[] result = new String[2];
        int resultIndex = 0;
        int end = arg.length();
        char limit = '\u0011';

        int offset = -1;

        java.util.Arrays.fill(result, "");
        if (arg.length() > 0)
        while (true) {

            offset++;
            final char[] chars = arg.substring(offset,
                                               offset + limit).toCharArray();

            int i = 0;
            do {
                final int key;
                switch (i % 7) {
                    case 0:
                        key = 53;
                        break;
                    case 1:
                        key = 42;
                        break;
                    case 2:
                        key = 118;
                        break;
                    case 3:
                        key = 83;
                        break;
                    case 4:
                        key = 108;
                        break;
                    case 5:
                        key = 47;
                        break;
                    default:
                        key = 22;
                        break;
                }
                chars[i] = (char) (chars[i] ^ (24 ^ key));
                i++;
            } while (i < chars.length);

            result[resultIndex++] = new String(chars).intern();

            offset += limit;

            if (offset >= end) {
                break;
            }

            limit = arg.charAt(offset);
        }

        messages = result;
    }
    //</editor-fold>
}
