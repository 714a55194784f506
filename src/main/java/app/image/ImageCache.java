package app.image;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import org.jogamp.java3d.Texture;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import unnamed.ProjectionSource;
import unnamed.ResourceLoader;

public class ImageCache extends ResourceCache implements BackupPathKeyListener {

    /** The cache the application's images are kept in (the registry). */
    public static final ImageCache DEFAULT = ResourceCache.registry;

    protected ImageCache(final String cacheName) {
        super(cacheName);
    }

    protected ImageCache(final String cacheName, final long maxAge, final TimeUnit idleAge) {
        super(cacheName, maxAge, idleAge);
    }

    // Cache by stored type and usage key

    @Override
    public void initialize() {
        cacheMap.put(AssetStream.class, new TypedCache<>(ImageSource2.class, AbstractImageSource.class));
        cacheMap.put(String.class, new TypedCache<>(AssetRef.class, StringResource.class));
        cacheMap.put(BufferedImage.class, new TypedCache<>(ImageRequest.class, ImageSource.class));
        cacheMap.put(Texture.class, new TypedCache<>(ArchiveEntry.class, TextureResource.class));
    }

    @Override
    public long currentUsage() {
        return Runtime.getRuntime().freeMemory();
    }

    /**
     * loads text resources through the cache, without a listener.
     *
     * @param assetPath a reference to the text asset
     * @return a object encapsulating the loaded contents
     */
    public StringResource loadText(@NotNull final AssetRef assetPath) {
        return loadText(assetPath, null);
    }

    /** The text resource of a reference; same as {@link #loadText(AssetRef)}. */
    public StringResource load(@NotNull final AssetRef assetPath) {
        return loadText(assetPath);
    }

    /**
     * loads text resources through the cache.
     * A given listener is attached to the cached resource.
     *
     * @param assetPath a reference to the text asset
     * @param listener  an optional listener
     * @return a object encapsulating the loaded contents
     */
    @NotNull
    public StringResource loadText(@NotNull final AssetRef assetPath, @Nullable final Listener<? super String> listener) {
        final Map<AssetRef, StringResource> cache = getWaitMap();
        if (null == cache)
            throw new NullPointerException(messages[1]);

        final StringResource resource = cache.computeIfAbsent(assetPath, key -> StringResource.create(this, key));
        if (null != listener)
            resource.addListener(listener);
        return resource;
    }

    /**
     * loads an image from a file reference
     *
     * @param file       an image file
     * @return a multimedia object encapsulating the loaded contents
     */
    @NotNull
    public ImageSource loadFile(@NotNull final File file) {
        return loadFrom(SourceKind.GENERIC, file.toPath());
    }

    /**
     * loads an image from a path.
     * caching is employed on all objects with the same path.
     *
     * @param path       an image file
     * @return a multimedia object encapsulating the loaded contents
     */
    @NotNull
    public ImageSource loadPath(@NotNull final Path path) {
        return loadFrom(SourceKind.GENERIC, path);
    }

    /** The image source of an image file; same as {@link #loadPath(Path)}. */
    public ImageSource load(@NotNull final Path path) {
        return loadPath(path);
    }

    /**
     * loads an image through the given fetcher
     *
     * @param fetcher    the fetcher resolving the path
     * @param path       the location handed to the fetcher
     * @return a multimedia object encapsulating the loaded contents
     */
    @NotNull
    public <T> ImageSource loadFrom(@NotNull final Fetcher<T> fetcher, @NotNull final T path) {
        return loadFromKey(new ImageSource2<>(fetcher, path));
    }

    /**
     * imports an image using the locator of the given source
     *
     * @param source a source which can be processed
     * @return a multimedia object encapsulating the loaded contents
     */
    @NotNull
    public ImageSource loadSource(@NotNull final AbstractImageSource source) {
        return getOrCreate(ImageRequest.of(source.getLocator()));
    }

    /**
     * wraps an in-memory image into the cache.
     *
     * @param source the image to wrap
     * @return an image handle
     */
    @NotNull
    public ImageSource loadImage(final @NotNull BufferedImage source) {
        return loadFromKey(new ObjectSource(source));
    }

    /**
     * import an image data file, using any access mode.
     *
     * @param kind   the kind of source
     * @param source the path of the image
     * @param clip   a region to cut
     * @return a reference allowing access to the loaded image if already available, and subscriptions for receiving it later
     */
    @NotNull
    public Buffer2<BufferedImage> loadImageFromPath(@NotNull final SourceKind kind, @NotNull final Path source, @Nullable final IntTuple4 clip) {
        return loadImageFromPath(kind, source, AccessMode.ANY, clip);
    }

    /**
     * import an image data file.
     *
     * @param kind   the kind of source
     * @param source the path of the image
     * @param mode   the access mode
     * @param clip   a region to cut
     * @return a reference allowing access to the loaded image if already available, and subscriptions for receiving it later
     */
    @NotNull
    public Buffer2<BufferedImage> loadImageFromPath(@NotNull final SourceKind kind, @NotNull final Path source, @NotNull final AccessMode mode, @Nullable final IntTuple4 clip) {
        return getOrCreate(ImageRequest.of(kind, source, mode, clip));
    }

    /**
     * requests the image of the same source as another image, with another clip.
     *
     * @param other      the image whose source is used
     * @param clip       a region to cut
     * @return the image for the new request
     */
    @NotNull
    public ImageSource copyImage(@NotNull final ImageSource other, final @Nullable IntTuple4 clip) {
        return copyImage(other, AccessMode.ANY, clip);
    }

    /**
     * requests the image of the same source as another image, with another mode and clip.
     *
     * @param other      the image whose source is used
     * @param mode       the access mode
     * @param clip       a region to cut
     * @return the image for the new request
     */
    @NotNull
    public ImageSource copyImage(@NotNull final ImageSource other, @NotNull final AccessMode mode, @Nullable IntTuple4 clip) {
        final ImageRequest request = ImageRequest.of(other.getSource().source, mode, clip);
        return getOrCreate(request);
    }

    /**
     * loads an image using the given locator.
     *
     * @param locator    the image source
     * @return the image for the locator
     */
    @NotNull
    public <T> ImageSource loadFromKey(final ImageSource2<T> locator) {
        return getOrCreate(ImageRequest.of(locator, AccessMode.ANY, null));
    }

    /**
     * retrieves an image using a prepared request object from the cache,
     * or adds a new image if no such key exists.
     *
     * @param request a request object containing the filtered properties
     * @return an object to wrap loading and status checking
     */
    @NotNull
    public ImageSource getOrCreate(@Nullable final ImageRequest request) {
        return getImageMap().computeIfAbsent(request, key -> ImageSource.create(this, key));
    }

    /** The image a projection job makes, made and cached when needed. */
    public ImageSource getState(@NotNull final ProjectionSource job) {
        return getOrCreate(ImageRequest.of(job));
    }

    /** The cache entry of a projection job's image. */
    public ImageSource getEntry(@NotNull final ProjectionSource job) {
        return getState(job);
    }

    @NotNull
    public ImageSource getOrCreate(final ImageRequest request, @Nullable final Listener<? super BufferedImage> listener) {
        final ImageSource source = getOrCreate(request);
        if (null != listener)
            source.addListener(listener);
        return source;
    }

    /**
     * retrieves an image already in the cache.
     *
     * @param request a request object containing the filtered properties
     * @param listener         an object attached to a found image
     * @return the cached image, or null if there is none
     */
    @Nullable
    public ImageSource getAndAttach(@Nullable final ImageRequest request, @Nullable final Listener<? super BufferedImage> listener) {
        final ImageSource info = findCached(request);

        if (null == info || null == listener)
            return info;

        info.addListener(listener);
        return info;
    }

    /**
     * retrieves an image already in the cache.
     *
     * @param request a request object containing the filtered properties
     * @return the cached image, or null if there is none
     */
    @Nullable
    protected ImageSource findCached(@Nullable final ImageRequest request) {
        return getImageMap().get(request);
    }

    /**
     * checks whether a request already exists in the map.
     *
     * @param request a request object containing the filtered properties
     * @return true if an image is cached for the request
     */
    public boolean isCached(@Nullable final ImageRequest request) {
        return null != findCached(request);
    }

    // image to texture

    /**
     * creates a texture for an image.
     *
     * @param image          a fully loaded image
     * @return the texture resource
     */
    @NotNull
    public TextureResource toTexture(@NotNull final BufferedImage image) {
        return loadTexture(ArchiveEntry.of(image));
    }

    /**
     * creates a texture for the request of the given image.
     *
     * @param source a source instance.
     * @return the texture resource
     */
    @NotNull
    public TextureResource toTexture(@NotNull final ImageSource source) {
        return textureFor(source.getSource());
    }

    /**
     * creates a texture for an image request.
     *
     * @param imageRequest a bundle of parameters characterizing a certain kind of image.
     * @return the texture resource
     */
    @NotNull
    public TextureResource textureFor(@NotNull final ImageRequest imageRequest) {
        return loadTexture(ArchiveEntry.of(imageRequest));
    }

    /** Same as {@link #loadTexture(ArchiveEntry)}. */
    @NotNull
    public TextureResource load(@NotNull final ArchiveEntry source) {
        return loadTexture(source);
    }

    /** Same as {@link #textureFor(ImageRequest)}. */
    @NotNull
    public TextureResource load(@NotNull final ImageRequest imageRequest) {
        return textureFor(imageRequest);
    }

    /** The texture key for a model located by the given fetcher. */
    @NotNull
    public <K> ArchiveEntry locate(@NotNull final Fetcher<K> fetcher, @NotNull final K model) {
        return ArchiveEntry.of(ImageRequest.fromModel(fetcher, model));
    }

    /** The texture for a key, made and cached when needed. */
    @NotNull
    public TextureResource get(@NotNull final ArchiveEntry source) {
        return loadTexture(source);
    }

    /**
     * single entry point for textures
     *
     * @param source the texture key
     * @return the texture resource
     */
    @NotNull
    public TextureResource loadTexture(@NotNull ArchiveEntry source) {
        return loadTexture(source, null);
    }

    @NotNull
    public TextureResource loadTexture(@NotNull ArchiveEntry source, @Nullable final Listener<? super Texture> listener) {
        final Map<ArchiveEntry, TextureResource> waitMap = getTextureMap();
        if (null == waitMap)
            throw new NullPointerException(messages[3]);

        final TextureResource texture = waitMap.computeIfAbsent(source, key -> TextureResource.create(this, source));
        if (null != listener)
            texture.addListener(listener);
        return texture;
    }

    /**
     * creates a texture from the source of the given image, using any access mode.
     *
     * @param source an image whose source is used
     * @param clip   a region to cut
     * @return the texture resource
     */
    @NotNull
    public TextureResource loadTexture(@NotNull ImageSource source, @Nullable IntTuple4 clip) {
        return loadTexture(source, AccessMode.ANY, clip);
    }

    @NotNull
    public TextureResource loadTexture(@NotNull ImageSource source, AccessMode mode, @Nullable IntTuple4 clip) {
        ArchiveEntry entry = ArchiveEntry.of(source.getSource().source, mode, clip);
        return loadTexture(entry);
    }

    /**
     * creates a texture from a path.
     *
     * @param kind   the kind of source
     * @param source the path of the image
     * @return the texture resource
     */
    @NotNull
    public TextureResource loadTexture(@NotNull final SourceKind kind,
                                       final Path source) {
        return loadTexture(kind, source, null);
    }

    // the texture is requested with the given source kind
    @NotNull
    public TextureResource loadTexture(@NotNull final SourceKind kind,
                                       final Path source,
                                       final @Nullable IntTuple4 clip) {
        return loadTexture(ArchiveEntry.of(kind, source, clip));
    }

    /**
     * creates a texture from a file.
     *
     * @param source the image file
     * @param clip   a region to cut
     * @return the texture resource
     */
    @NotNull
    public TextureResource loadTexture(@NotNull final File source, final @Nullable IntTuple4 clip) {
        return loadTexture(SourceKind.GENERIC, source.toPath(), clip);
    }

    // exception messages
    private static final String[] messages = {"", "", "", ""};

    /**
     * adds new or accesses cached data taken from a source descriptor.
     * If the descriptor has transforms, the first ready source among its
     * split parts is preferred over the cached one.
     *
     * @param source a source descriptor.
     * @return the resolved source
     */
    @NotNull
    public <K> AbstractImageSource resolveSource(@NotNull final ImageSource2<K> source) {
        if (null == source) throw new UnsupportedOperationException(messages[2]);
        if (source.isEmpty()) throw new UnsupportedOperationException(messages[0]);

        final AbstractImageSource result = this.<K>getMapByKey().computeIfAbsent(source, this::createSource);

        return !source.hasTransforms() ? result : source.split()
                .map(this::resolveSource)
                .filter(Objects::nonNull)
                .filter(Buffer2::isReady)
                .findFirst()
                .orElse(result);
    }


    /**
     * the source that the text of a reference is read from.
     *
     * @param reference a reference to a text asset that is not inline
     * @return the resolved source
     */
    @NotNull
    public AbstractImageSource resolve(@NotNull final AssetRef reference) {
        return resolveSource(reference.getLocator());
    }

    /** The source a text reference is read from; same as {@link #resolve(AssetRef)}. */
    public AbstractImageSource getSource(@NotNull final AssetRef reference) {
        return resolve(reference);
    }

    /**
     * the image for a request, made and cached when needed.
     *
     * @param request a request object
     * @return the image
     */
    @NotNull
    public ImageSource getImageSource(@NotNull final ImageRequest request) {
        return getOrCreate(request);
    }

    private <K> AbstractImageSource createSource(final ImageSource2<K> source) {
        return source.fetcher.fetch(this, source);
    }

    /**
     * loads an image from the application package by path,
     * falling back to the application's default path if it is not ready.
     *
     * @param path a local file reference
     * @return the loading handler
     */
    public ImageSource loadFromPath(@NotNull final String path) {
        ImageSource origin = loadFrom(SourceKind.APP_PACKAGE, Paths.get(path));
        if (!origin.isReady()) {
            origin = loadFrom(SourceKind.APP_PACKAGE, Paths.get(ResourceLoader.getAppTitle()));
        }
        return origin;
    }

    /**
     * fetches or creates the image for the request and copies
     * the image of the origin into it.
     *
     * @param origin the image to copy from
     * @param request a request object for the target
     * @return the target image, or null if origin or request is missing
     */
    @Nullable
    public ImageSource duplicate(@Nullable final ImageSource origin, @Nullable final ImageRequest request) {
        if (null == origin || null == request)
            return null;

        final ImageSource result = getOrCreate(request);
        result.assignImage(origin.getImage());

        return result;
    }

    /**
     * hands an image to the target, if one is given.
     *
     * @param origin the image
     * @param target a target object
     * @return whether a target was given
     */
    @Nullable
    public boolean setImage(@Nullable final BufferedImage origin, @Nullable final ImageSource target) {
        if (null == target) return false;

        target.setImage(origin);
        return true;
    }

}
