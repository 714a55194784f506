package app.image;

import java.awt.image.BufferedImage;
import java.nio.file.Path;
import java.util.Objects;

import org.jogamp.java3d.Texture;

/** The key of a texture in the cache: the request of the image that the texture is made of. */
public final class ArchiveEntry extends Key {

    /** The image the texture shows. */
    final ImageRequest location;

    private ArchiveEntry(final ImageRequest location) {
        // A null request throws at once rather than later in equals or hashCode.
        this.location = Objects.requireNonNull(location);
    }

    /** The texture of an image request. */
    public static ArchiveEntry of(final ImageRequest request) {
        return new ArchiveEntry(request);
    }

    /** Same as {@link #of(ImageRequest)}. */
    public static ArchiveEntry fromKey(final ImageRequest request) {
        return of(request);
    }

    /** The texture of an image held in memory. */
    public static ArchiveEntry of(final BufferedImage image) {
        return of(ImageRequest.of(image));
    }

    /** The texture of the image a locator points at, in the given layout and clipped to a region. */
    public static ArchiveEntry of(final ImageSource2<?> locator, final AccessMode mode, final IntTuple4 clip) {
        // Every overload ends in an ImageRequest, and entries are equal exactly when their
        // requests are.
        return of(ImageRequest.fromRequestWithTransformation(locator, mode, clip));
    }

    public static ArchiveEntry of(final ImageSource2<?> locator, final AccessMode mode) {
        // A null clip stands for the whole image.
        return of(locator, mode, null);
    }

    /** The texture of an image file, clipped to a region (null for the whole image). */
    public static ArchiveEntry of(final SourceKind kind, final Path path, final IntTuple4 clip) {
        // Images from files are always kept in their own layout (ANY).
        return of(ImageRequest.fromModelWithPolicy(kind, path, AccessMode.ANY, clip));
    }

    public static ArchiveEntry of(final SourceKind kind, final Path path) {
        return of(kind, path, null);
    }

    /** The texture of an image stored as an entry of a zip archive. */
    public static ArchiveEntry inArchive(final ZipFetcher archive, final Path entry) {
        return of(ImageRequest.fromModel(archive, entry));
    }

    public ImageRequest getLocation() {
        return location;
    }

    @Override
    public Class<?> getType() {
        // The cache value kept under this key is a Texture.
        return Texture.class;
    }

    @Override
    public boolean equals(final Object other) {
        // Two entries for equal requests are the same key and share one cache slot; hashCode
        // follows the same rule.
        return this == other || other instanceof ArchiveEntry && location.equals(((ArchiveEntry) other).location);
    }

    @Override
    public int hashCode() {
        return location.hashCode();
    }

    @Override
    public String toString() {
        return "texture of " + location;
    }
}
