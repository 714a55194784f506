package unnamed;

import app.image.ResourceCache;
import app.image.TextureResource;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

/**
 * View of a flat (equirectangular) panorama cut into a grid of tiles, and the defaults
 * the tiled views share: how many tiles are drawn at once, the samples of the 3D view and the size of exports.
 * Each static pair is read with a flag: {@code false} for the first value, {@code true} for the second.
 */
public class ScaleDefaults extends Config4 {

    /** Texture drawn on tiles while tile debugging is on: a grey checker board. */
    public static final TextureResource debugStyle = ResourceCache.registry.toTexture(checkerImage(64, 8));

    /**
     * Tint of tiles while tile debugging is on, as the values a tile's colour is set from: red, green, blue,
     * opacity and level (see {@link FadingShape} colour setting).
     */
    public static final float[] DEBUG = { 1f, 0.4f, 0.4f, 1f, 1f };

    /**
     * These statics are volatile so every view sees the latest value without locking. Each setter
     * is a single write.
     */
    private static volatile int sampleCount = 4;
    private static volatile int filterLevel = 8;
    private static volatile int exportWidth = 1920;
    private static volatile int exportHeight = 1080;
    private static volatile int edgeTiles = 16;
    private static volatile int centerTiles = 32;

    /** The tiles by column, then row. */
    private FadingShape[][] layers = new FadingShape[0][];

    public ScaleDefaults(Item2 model, AudioDevice renderer) {
        super(model, renderer, new TiledPlacer(renderer));
    }

    /** Multisample count ({@code false}) or anisotropic filter level ({@code true}) of new 3D views. */
    public static int get(boolean filter) {
        return filter ? filterLevel : sampleCount;
    }

    public static void set(boolean filter, int value) {
        // Zero is allowed here, while negative values throw. This differs from setSize, which
        // clamps instead.
        if (value < 0) throw new IllegalArgumentException(String.valueOf(value));
        if (filter) filterLevel = value;
        else sampleCount = value;
    }

    /** Default width ({@code false}) or height ({@code true}) of exported pictures, in pixels. */
    public static int getSize(boolean height) {
        return height ? exportHeight : exportWidth;
    }

    public static void setSize(boolean height, int value) {
        // The value is clamped into 1..MAX_SIZE rather than rejected. For example, 0 becomes 1.
        int size = Math.max(1, Math.min(Config4.MAX_SIZE, value));
        if (height) exportHeight = size;
        else exportWidth = size;
    }

    /** The most tiles shown at once, for a view pinned to an edge or for the central view. */
    public static int sizeFor(boolean pinned) {
        return pinned ? edgeTiles : centerTiles;
    }

    /** The texture file the panorama is read from. */
    public FileHandler getRenderer() {
        return getItem().getFileHandler();
    }

    /** The tiles by column (left to right), then row (top to bottom). */
    public FadingShape[][] layers() {
        return layers;
    }

    /** Whether the panorama covers the whole sphere: it is twice as wide as it is high. */
    public boolean isFullSphere() {
        FileHandler file = getRenderer();
        // A 4096 × 2048 file counts as a full sphere. A missing file does not.
        return file != null && file.getWidth() == 2 * file.getHeight();
    }

    /**
     * Cuts the panorama into a grid of {@code 2 * rows} columns by {@code rows} rows of tiles.
     *
     * @param rows   number of rows of tiles
     * @param radius radius of the sphere the tiles lie on
     * @param format the format of the images shown on the tiles
     */
    public synchronized void buildLayers(int rows, float radius, ImageFormat2 format) {
        FileHandler file = getRenderer();
        // The grid has 2 * rows columns by rows rows. For example, rows 4 gives 8 × 4 = 32 tiles,
        // and rows 0 gives an empty grid.
        FadingShape[][] built = new FadingShape[2 * rows][rows];
        for (int x = 0; x < 2 * rows; x++) {
            for (int z = 0; z < rows; z++) {
                TextPatch tile = TextPatch.create(this, x, z, rows, radius, format, file);
                built[x][z] = tile;
                addTile(tile);
            }
        }
        // layers is assigned only after the loop, so a partly built grid is never stored in it.
        layers = built;
    }

    private static BufferedImage checkerImage(int size, int cells) {
        BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        // 64 / 8 gives cells of 8 pixels. If the size is not a multiple of cells, the remainder is
        // left unpainted.
        int cell = size / cells;
        for (int y = 0; y < cells; y++) {
            for (int x = 0; x < cells; x++) {
                // The parity of x + y alternates the two greys in both directions.
                g.setColor((x + y) % 2 == 0 ? Color.DARK_GRAY : Color.LIGHT_GRAY);
                g.fillRect(x * cell, y * cell, cell, cell);
            }
        }
        // The image's graphics context is released once drawing is done.
        g.dispose();
        return image;
    }
}
