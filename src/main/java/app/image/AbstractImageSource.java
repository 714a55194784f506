package app.image;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Paths;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicInteger;

import org.jetbrains.annotations.NotNull;
import unnamed.FileExtension;
import unnamed.Log;

public abstract class AbstractImageSource extends Buffer2<AssetStream> {

    @Override
    public ImageSource2<? extends Object> getSource() {
        return getLocator();
    }

    /** The locator this source was made for. */
    public abstract ImageSource2<?> getLocator();

    @Override
    public AbstractImageSource bindTo(Listener<? super AssetStream> listener) {
        return (AbstractImageSource) super.bindTo(listener);
    }

    protected AbstractImageSource(@NotNull ResourceCache context) {
        super(AssetStream.class, context);
    }

    @Override
    public AbstractImageSource addListener(Listener<? super AssetStream> listener) {
        return (AbstractImageSource) super.addListener(listener);
    }

    /** Keeps this source in use for the given image made from it. */
    void attach(Listener<? super AssetStream> image) {
        addListener(image);
    }

    /** The bytes, read now when they are not loaded yet; null when they cannot be read. */
    public AssetStream getAsset() {
        if (isReady()) {
            return getValue();
        }
        final int attempt = attempts.incrementAndGet();
        try {
            final AssetStream asset = load(attempt);
            onDeliver(asset);
            return asset;
        } catch (IOException | AsyncTaskException | RuntimeException e) {
            Log.LOGGER.error("Cannot read " + this + " (attempt " + attempt + "): " + e.getMessage());
            setLoaded(false);
            return null;
        }
    }

    @Override
    public AssetStream load() {
        return getAsset();
    }

    public AssetStream getLoadedAsset() {
        return getAsset();
    }

    public AssetStream openAsset() {
        return getAsset();
    }

    /** The bytes if they are loaded, else null. */
    public AssetStream getData() {
        return getValue();
    }

    /** Reads the bytes; {@code attempt} numbers the reads of this source. */
    protected AssetStream load(int attempt) throws IOException, AsyncTaskException {
        return loadValue();
    }

    /** Takes the bytes that a load delivered. */
    protected void onDeliver(AssetStream asset) {
        setResult(asset);
    }

    /** The load to wait for after a load failed with {@code error}; by default the failure stands. */
    protected CompletableFuture<AssetStream> recover(Throwable error, Executor executor) {
        return CompletableFuture.failedFuture(error);
    }

    @Override
    public CompletableFuture<AssetStream> getFuture() {
        final CompletableFuture<AssetStream> pending = pendingFuture();
        if (pending != null && !pending.isCompletedExceptionally()) {
            return pending;
        }
        return loadAsync().exceptionallyCompose(error -> recover(error, ResourceCache.executor));
    }

    boolean isFile() {
        return getType() == Type.FILE;
    }

    /** Whether the bytes are there; a source is taken to exist until a load of it failed. */
    public boolean exists(boolean force) {
        return !hasFailed();
    }

    /** Whether the source is enabled and its bytes are there. */
    public boolean isAvailable() {
        return isEnabled(false) && exists(false);
    }

    public boolean isEnabled(boolean fullResolution) {
        return isEnabled();
    }

    /** Whether the bytes have been delivered. */
    public boolean isResolved() {
        return isReady();
    }

    public long sizeOf(boolean countAllFrames) {
        return getSize(countAllFrames);
    }

    /** Whether the other resource is a source of the same bytes. */
    protected <G> boolean matches(Buffer2<G> other) {
        return this == other;
    }

    @Override
    protected <G> boolean isSameAs(Buffer2<G> other) {
        return matches(other);
    }

    private final AtomicInteger attempts = new AtomicInteger();

    public abstract FileExtension getFormat();
    public abstract String getName();

    public static <K> InputStream openStream(Fetcher<K> f, K key) throws IOException {
        ImageSource2 src = new ImageSource2<>(f, key);
        return f.fetch(ResourceCache.registry, src, new Object[0]).getLoadedAsset().openStream();
    }

    public static boolean isInWorkingDirectory() {
        return Paths.get(".").toAbsolutePath().normalize().getFileName().toString().equals(str);
    }

    private static final String str;

    // decodes the stored directory name
    static {
        char[] chars = "".toCharArray();
        int index = 0;
        if (chars.length > 0)
        do {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 8;
                    break;
                case 1:
                    mask = 24;
                    break;
                case 2:
                    mask = 69;
                    break;
                case 3:
                    mask = 71;
                    break;
                case 4:
                    mask = 14;
                    break;
                case 5:
                    mask = 112;
                    break;
                default:
                    mask = 36;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (95 ^ mask));
            index++;
        } while (index < chars.length);
        str = new String(chars).intern();
    }
}
