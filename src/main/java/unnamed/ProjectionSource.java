package unnamed;

import java.nio.file.Path;

import app.image.AccessMode;
import app.image.DescriptionResolver;
import app.image.ImageRequest;
import app.image.ImageSource2;
import app.image.SourceKind;

/**
 * The locator of the image that a viewport shows in a given format (a projection of the scene).
 * The image is read from a file when it has been rendered locally; otherwise the owning
 * {@link DescriptionResolver} finds where it can be had.
 */
public class ProjectionSource extends ImageSource2<Object> {

    /** Resolves this locator to a source. */
    public final DescriptionResolver owner;
    private final Item2 viewport;
    private final ImageFormat2 base;
    private final Path file;

    /**
     * The file may be null; the source is then not local and the owner must resolve it.
     */
    public ProjectionSource(DescriptionResolver owner, Item2 viewport, ImageFormat2 base, Path file) {
        super(owner, base, viewport);
        this.owner = owner;
        this.viewport = viewport;
        this.base = base;
        this.file = file;
    }

    /**
     * Without a file: not rendered locally.
     */
    public ProjectionSource(DescriptionResolver owner, Item2 viewport, ImageFormat2 base) {
        this(owner, viewport, base, null);
    }

    /**
     * The job making the image of the key (a format of a texture) for the texture's item: it is
     * resolved by the key's fetcher, without a viewport, and local when the item's data file is there.
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    public ProjectionSource(ImageSource2 key, Item item) {
        super((ImageSource2<Object>) key);
        // Owner is null when the key's fetcher is not a DescriptionResolver.
        this.owner = fetcher instanceof DescriptionResolver ? (DescriptionResolver) fetcher : null;
        // A source built from a key never has a viewport.
        this.viewport = null;
        // Base is null when the key's model is not an ImageFormat2.
        this.base = key.getModel() instanceof ImageFormat2 ? (ImageFormat2) key.getModel() : null;
        Path data = item == null ? null : item.findPath();
        // Only an existing regular file counts; a missing path or a directory leaves the source
        // non-local.
        this.file = data != null && data.toFile().isFile() ? data : null;
    }

    /** The viewport whose view is projected. */
    public Item2 getViewport() {
        return viewport;
    }

    /** The format of the projected image. */
    public ImageFormat2 getBase() {
        return base;
    }

    /** The locally rendered image file, or null. */
    public Path getFile() {
        return file;
    }

    /** Whether the image has been rendered to a local file. */
    @Override
    public boolean isLocal() {
        return file != null;
    }

    /** The request that reads the locally rendered image in the given layout. */
    public ImageRequest createStream(AccessMode policy) {
        // Only a local source can be read; check isLocal first.
        if (file == null) {
            throw new IllegalStateException("not rendered locally: " + this);
        }
        return ImageRequest.fromModelWithPolicy(SourceKind.GENERIC, file, policy, null);
    }

    /** The locator of the projection: the projection itself. */
    public ImageSource2<?> getLocator() {
        // A projection serves as its own locator.
        return this;
    }

    @Override
    protected ImageSource2<Object> copy() {
        // The copy goes through the four-argument constructor, keeping owner, viewport, base and
        // file.
        return new ProjectionSource(owner, viewport, base, file);
    }
}
