/*
 * Represents one image tile described by a TileProjection, with its path resolved against a
 * BaseCalibration. The constructor gets Settings from the calibration and uses them to create a
 * primary and a backup ImageSource, and it registers this tile as a listener on both. loadAsync
 * chains the futures of whichever sources are ready into the caller's callback. When only the
 * primary is ready, it also writes a downscaled copy of that image and refreshes the backup.
 * render builds the backup tiles first at slightly lower precision, then the primary tiles.
 */
package unnamed;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import app.image.Buffer2;
import app.image.Fetcher;
import app.image.ImageSource;
import app.image.ImageSource2;
import app.image.Listener;
import app.image.ResourceCache;
import app.image.SourceKind;

import app.math.PointD2;
import app.math.PointD3;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.CompletableFuture;
import java.util.function.Function;

import org.jogamp.java3d.Canvas3D;
import org.jogamp.vecmath.Point3i;

public class ImageTile implements Listener<Image> {
    public static final int MAX_DIMENSION = 2048;
    /**
     * Entries are read only by index: 0 starts the empty-path error in resolveSource, 1 and 3 are
     * subfolder names under the session directory, and 2 is the render error message.
     */
    private static final java.lang.String[] strings;
    static {
        // Decodes the string table from two blocks of length-prefixed segments
        String[] decoded = new String[4];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        char segmentLength = '.';
        int pos = -1;
        int key = 17;
        boolean lastBlock = false;
        java.util.Arrays.fill(decoded, "");
        if (data.length() > 0)
        while (true) {
            pos++;
            char[] chars = data.substring(pos, pos + segmentLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 96;
                        break;
                    case 1:
                        mask = 122;
                        break;
                    case 2:
                        mask = 57;
                        break;
                    case 3:
                        mask = 68;
                        break;
                    case 4:
                        mask = 103;
                        break;
                    case 5:
                        mask = 35;
                        break;
                    default:
                        mask = 29;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            pos += segmentLength;
            if (pos < dataLength) {
                segmentLength = data.charAt(pos);
            } else if (!lastBlock) {
                data = "";
                dataLength = data.length();
                segmentLength = (char) 19;
                pos = -1;
                key = 54;
                lastBlock = true;
            } else {
                break;
            }
        }
        strings = decoded;
    }
    /**
     * The longest side, in pixels, of a written thumbnail; an image whose width and height are
     * both at or below this is never resized.
     */
    private static final int THUMBNAIL_SIZE = 1024;

    private TileProjection source;
    private final Path path;
    @NotNull
    private final ImageSource primaryImage;
    @NotNull
    private final ImageSource backupImage;
    private BaseCalibration context;
    private ObjectProperties state;
    private Dimension size;
    /**
     * loadAsync sets this flag and reset clears it; matches returns it to the image sources
     * without looking at which buffer asks.
     */
    private boolean loading;

    public Path getPath() {
        return path;
    }

    public ObjectProperties getState() {
        return state;
    }

    public ImageSource getPrimaryImage() {
        return primaryImage;
    }

    public ImageSource getBackupImage() {
        return backupImage;
    }

    public boolean isPrimaryLoaded() {
        return (boolean) CollectionUtils.mapOr(primaryImage, Buffer2::isReady, false);
    }
    /**
     * True if either source has loaded, so a tile whose backup has loaded still counts as loaded
     * even when its primary has not.
     */
    public boolean isLoaded() {
        return (boolean) CollectionUtils.mapOr(primaryImage, Buffer2::isLoaded, false)
                || (boolean) CollectionUtils.mapOr(backupImage, Buffer2::isLoaded, false);
    }

    public int getMaxWidth() {
        // 512 is the fallback that mapOr gets when the primary width cannot be read; getMaxHeight
        // uses the same fallback.
        return CollectionUtils.mapOr(primaryImage, ImageSource::getWidth, 512);
    }

    public int getMaxHeight() {
        return CollectionUtils.mapOr(primaryImage, ImageSource::getHeight, 512);
    }

    public double getScale() {
        return CollectionUtils.mapOr(source, TileProjection::getScale, 1D);
    }

    public ImageTile(BaseCalibration context, TileProjection src) {
        Counter[] counters = BaseCalibration.loadCounters();
        this.state = new ObjectProperties();
        this.source = src;
        this.context = context;
        // The path is set before the provider is asked for a size, because sizeOf takes the path
        // as its key.
        this.path = pathFor(source, this.context);
        final Settings provider = findProvider();
        // Without Settings, both sources become the default instance, this tile is not registered
        // as their listener, and size stays null.
        if (provider != null) {
            size = provider.sizeOf(path);
            primaryImage = provider.createSource(this, false);
            primaryImage.addListener(this);
            backupImage = provider.createSource(this, true);
            backupImage.addListener(this);
        } else {
            primaryImage = ImageSource.getDefaultInstance();
            backupImage = ImageSource.getDefaultInstance();
        }
    }

    @Nullable
    private Settings findProvider() {
        return CollectionUtils.mapOr(context, BaseCalibration::getOwnSettings, null);
    }

    public static Path pathFor(TileProjection source, BaseCalibration context) {
        // A null source gives a null path instead of an exception.
        return source != null ? source.resolveAbsolutePath(context) : null;
    }

    public ImageSource2<?> resolveSource(boolean useExisting) {
        Counter[] counters = BaseCalibration.loadCounters();
        Path path = useExisting ? findExistingPath() : getPath();
        // When loadCounters returns non-null, the tile's own path replaces the existing-file
        // lookup whatever useExisting is.
        if (counters != null) {
            path = getPath();
        }
        // A null or empty path is logged, and the result is a DEFAULT-fetcher source that carries
        // the message instead of a path.
        if (CollectionUtils.isNullOrEmpty(path)) {
            final String msg = new StringBuilder(strings[0]).append(useExisting).toString();
            Log.LOGGER.error(msg);
            return new ImageSource2<>(Fetcher.DEFAULT, msg);
        }
        // An absolute path is opened as a generic source; a relative one is paired with the
        // calibration's Settings, which are null when there is no context.
        if (path.isAbsolute()) {
            return new ImageSource2<>(SourceKind.GENERIC, path);
        }
        return new ImageSource2<>(getProvider(), path);
    }

    public BaseCalibration getContext() {
        return context;
    }

    public Settings getProvider() {
        return getContext() == null ? null : getContext().getOwnSettings();
    }

    /**
     * Loads the backup and primary images, passing each loaded image to the callback.
     *
     * @param c - Callback
     * @return CompletableFuture<Boolean>
     */
    public CompletableFuture<Boolean> loadAsync(@Nullable Function<BufferedImage, Boolean> c) {
        loading = true;
        // Starting from a completed false future makes the result false when neither source is
        // ready.
        CompletableFuture<Boolean> fut = CompletableFuture.completedFuture(false);
        // This is read once before chaining, so the primary step knows whether the backup image
        // was already passed to the callback.
        final boolean consumeBackup = backupImage.isReady();
        if (consumeBackup) {
            // The callback runs asynchronously on the backup image, and its result becomes the
            // chain's value.
            fut = backupImage.getFuture().thenApplyAsync(c);
        }
        if (primaryImage.isReady()) {
            // This step runs after the backup step, so the callback sees the backup image before
            // the primary one; the step then yields true.
            fut = fut.thenApply(aBoolean -> {
                final BufferedImage img = primaryImage.getImage();
                c.apply(img);
                // With no ready backup, the primary image is downscaled into a thumbnail and the
                // backup source is refreshed.
                if (!consumeBackup) {
                    processImage(img, c);
                }
                return true;
            });
        }
        // Any failure in the chain is logged, and the result becomes false.
        return fut.exceptionally(th -> {
            Log.LOGGER.error(Log.describe(th));
            return false;
        });
    }

    private void processImage(BufferedImage img, @Nullable Function<BufferedImage, Boolean> c) {
        Counter[] counters = BaseCalibration.loadCounters();
        boolean srcAlpha = true;
        // Alpha is assumed when the primary source has no path; with a path, the format decides,
        // unless loadCounters returns non-null.
        Path path2 = primaryImage.getPath();
        if (path2 != null) {
            srcAlpha = ImageFormat.forPath(path2).hasAlpha();
            if (counters != null) {
                srcAlpha = true;
            }
        }
        // A null directory makes writeThumbnail place the file in a subfolder of the session
        // directory.
        writeThumbnail(img, null, srcAlpha);
        backupImage.refresh();
        // This future is not returned, so the future from loadAsync completes without waiting for
        // it.
        backupImage.getFuture().thenApply(c);
    }

    @Nullable
    public File createThumbnail(Path src) {
        // Only the dimensions are read first; the full image is loaded only when a side exceeds
        // 1024, and the thumbnail is written next to the source file.
        final Point3i dim = ColorUtil.imageSize(src.toFile());
        final int thumbSize = THUMBNAIL_SIZE;
        if (dim.x > thumbSize || dim.y > thumbSize) {
            final BufferedImage image = ResourceCache.registry.loadPath(src).getImage();
            boolean srcAlpha = ImageFormat.forPath(src).hasAlpha();
            return writeThumbnail(image, src.getParent(), srcAlpha);
        }
        return null;
    }

    @Nullable
    private File writeThumbnail(BufferedImage image, Path projectDir, boolean srcAlpha) {
        if (image == null) {
            return null;
        }
        final int w = image.getWidth(), h = image.getHeight();
        final int thumbSize = THUMBNAIL_SIZE;
        // Scales so the longer side becomes 1024 and keeps the aspect ratio: 4096x2048 gives max
        // 4096, width (4096/4096)*1024=1024 and height (2048/4096)*1024=512.
        if (w > thumbSize || h > thumbSize) {
            final int max = Math.max(w, h);
            final BufferedImage destination = ColorUtil.resize(image, (int) ((w / (float) max) * thumbSize), (int) ((h / (float) max) * thumbSize));

            // Without a given directory, the session directory plus a fixed subfolder is used and
            // created if needed.
            if (projectDir == null) {
                projectDir = Paths.get(Session2.forContext((Object) this.context).getDirectory(), strings[1]);
                FileUtil.ensureDirectory(projectDir);
            }

            String fileName = source.getBaseName();
            // Sources with alpha get a name from ColorUtil.thumbnailName; others keep the base
            // name. In both cases the image format is taken from the chosen file name.
            if (srcAlpha) {
                fileName = ColorUtil.thumbnailName(source.getBaseName());
            }
            final File pngFile = projectDir.resolve(fileName).toFile();
            ColorUtil.write(destination, pngFile, ImageFormat.formatOf(fileName));
            return pngFile;
        }
        return null;
    }

    @Nullable
    public Path findExistingPath() {
        final String fileName = source.getBaseName();
        if (fileName == null) {
            return null;
        }
        // Looks first in the calibration directory and returns that path only if the file exists
        // there.
        final Path p = context.getDirectory().resolve(fileName);
        if (p.toFile().exists()) {
            return p;
        }
        final String dataDir = Session2.forContext((Object) context).getDirectory();
        if (dataDir == null) {
            return null;
        }
        // As a fallback, returns the path in the session data folder without checking that the
        // file exists; it gives null when the base name or the session directory is null.
        return Paths.get(dataDir, strings[3], source.getBaseName());
    }

    @Override
    public boolean matches(final Buffer2<? extends Image> source) {
        return loading;
    }

    public void reset() {
        loading = false;
    }

    @NotNull
    public static PointD3 createViewOn(final double x, final double y, final double z, @NotNull final TileProjection sphere) {
        // The depth argument overwrites the y component of the projected point, so the result
        // carries depth in y.
        final PointD3 p = sphere.toScreen(x, y);
        p.y = z;
        return p;
    }

    /** Corner of a tile quad: pixel (x, y) of the picture, at the given depth in front of its plane. */
    @NotNull
    public static PointD3 toPoint(final double x, final double y, final double depth, @NotNull final TileProjection sphere) {
        return createViewOn(x, y, depth, sphere);
    }

    public PointD3 createView(final double x, final double y, final double z) {
        return createViewOn(x, y, z, source);
    }

    @NotNull
    public PointD2 convertPoint(PointD3 v, TileProjection sphere) {
        // The projection's matrix is updated before converting, so toLocal works from its current
        // state.
        sphere.updateMatrix(false);
        return sphere.toLocal(v);
    }

    public void render(final TiledImageGroup g, final double maxPrecision, final Canvas3D canvas) {
        try {
            // Backup tiles are built first, with the size from Settings and precision lowered by
            // 0.1 (2.0 becomes 1.9). Primary tiles follow at full precision with no size. A
            // failure in either call is logged and stops the rest.
            g.buildTiles(true, backupImage, canvas, maxPrecision - 0.1D, source, size);
            g.buildTiles(false, primaryImage, canvas, maxPrecision, source, null);
        } catch (final Exception ex) {
            Log.LOGGER.error(strings[2]);
            Log.LOGGER.error(Log.describe(ex));
        }
    }

    public String getName() {
        return source.getNote();
    }
}
