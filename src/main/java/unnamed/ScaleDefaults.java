package unnamed;

import app.image.ResourceCache;
import app.image.TextureResource;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

/**
 * View of a flat (equirectangular) panorama cut into tiles at several levels of detail, and the defaults
 * the tiled views share: how many tiles are drawn at once, the samples of the 3D view and the size of exports.
 * Each static pair is read with a flag: {@code false} for the first value, {@code true} for the second.
 */
public class ScaleDefaults extends Config4 {

    /** Texture drawn on tiles while tile debugging is on: a grey checker board. */
    public static final TextureResource debugStyle = ResourceCache.registry.toTexture(checkerImage(64, 8));

    /** Texture defaults used while tile debugging is on. */
    public static final TextureResource DEBUG = debugStyle;

    private static volatile int sampleCount = 4;
    private static volatile int filterLevel = 8;
    private static volatile int exportWidth = 1920;
    private static volatile int exportHeight = 1080;
    private static volatile int edgeTiles = 16;
    private static volatile int centerTiles = 32;

    /** The tiles, one row of tiles per level of detail, the coarsest first. */
    private FadingShape[][] layers = new FadingShape[0][];

    public ScaleDefaults(Item2 model, AudioDevice renderer) {
        super(model, renderer, new TiledPlacer(renderer));
    }

    /** Multisample count ({@code false}) or anisotropic filter level ({@code true}) of new 3D views. */
    public static int get(boolean filter) {
        return filter ? filterLevel : sampleCount;
    }

    public static void set(boolean filter, int value) {
        if (value < 0) throw new IllegalArgumentException(String.valueOf(value));
        if (filter) filterLevel = value;
        else sampleCount = value;
    }

    /** Default width ({@code false}) or height ({@code true}) of exported pictures, in pixels. */
    public static int getSize(boolean height) {
        return height ? exportHeight : exportWidth;
    }

    public static void setSize(boolean height, int value) {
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

    /** The tiles by level of detail. */
    public FadingShape[][] layers() {
        return layers;
    }

    /**
     * Cuts the panorama into tiles: level {@code l} has {@code 2^l} rows of twice as many columns.
     *
     * @param levels number of levels of detail
     * @param radius radius of the sphere the tiles lie on
     * @param format the format of the images shown on the tiles
     */
    public synchronized void buildLayers(int levels, float radius, ImageFormat2 format) {
        FileHandler file = getRenderer();
        FadingShape[][] built = new FadingShape[levels][];
        for (int level = 0; level < levels; level++) {
            int rows = 1 << level;
            List<FadingShape> row = new ArrayList<>();
            for (int z = 0; z < rows; z++) {
                for (int x = 0; x < 2 * rows; x++) {
                    TextPatch tile = TextPatch.create(this, x, z, rows, radius, format, file);
                    row.add(tile);
                    addTile(tile);
                }
            }
            built[level] = row.toArray(new FadingShape[0]);
        }
        layers = built;
    }

    private static BufferedImage checkerImage(int size, int cells) {
        BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        int cell = size / cells;
        for (int y = 0; y < cells; y++) {
            for (int x = 0; x < cells; x++) {
                g.setColor((x + y) % 2 == 0 ? Color.DARK_GRAY : Color.LIGHT_GRAY);
                g.fillRect(x * cell, y * cell, cell, cell);
            }
        }
        g.dispose();
        return image;
    }
}
