package app.image;

import java.awt.image.BufferedImage;
import java.awt.image.DataBuffer;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import unnamed.ImageFormat;
import unnamed.Log;

/**
 * A resource held by a {@link ResourceCache}: its content of type {@code T} is loaded on demand
 * (synchronously with {@link #load()} or on the cache's executor with {@link #loadAsync()}) and
 * kept while listeners are interested in it. A {@link Listener} that no longer
 * {@linkplain Listener#matches matches} the resource is dropped; a resource without listeners
 * is stale and is discarded by the cache once it has not been used for the cache's maximum age.
 *
 * @param <T> the type of the content
 */
public abstract class Buffer2<T> {

    /** Position reached by the table lookups of the obfuscated flow checks; -1 when unused. */
    public static int index;
    /** Names for the flow checks; null in normal runs, which makes the checks take their plain path. */
    private static String[] names;

    public static String[] getNames() {
        return names;
    }

    public static String[] flags() {
        return names;
    }

    public static String[] names() {
        return names;
    }

    public static Object flowState() {
        return names;
    }

    @NotNull
    protected final Class<T> valueType;
    @NotNull
    protected final ResourceCache context;
    /**
     * Copy-on-write, so pruning in isStale and adding in addListener can run from different
     * threads without breaking iteration.
     */
    private final List<Listener<? super T>> listeners = new CopyOnWriteArrayList<>();
    private volatile T value;
    private volatile boolean loaded;
    private volatile boolean failed;
    private volatile boolean enabled = true;
    private volatile boolean expired;
    private volatile boolean registered;
    /**
     * Counts from construction, so a resource that is never used can still expire.
     */
    private volatile long lastAccess = System.currentTimeMillis();
    /**
     * Guarded by this object's lock; every method that reads or writes it is synchronized.
     */
    private CompletableFuture<T> future;

    protected Buffer2(@NotNull final Class<T> valueType, @NotNull final ResourceCache context) {
        this.valueType = valueType;
        this.context = context;
    }

    /** The key or source this resource is loaded from. */
    public abstract Object getSource();

    /** Reads the content; null when there is none. */
    protected abstract T loadValue() throws IOException;

    public ResourceCache getCache() {
        return context;
    }

    // listeners

    /** Adds a listener that keeps this resource in use; returns this resource. */
    public Buffer2<T> addListener(@Nullable final Listener<? super T> listener) {
        // Marks the resource as used before anything else, so expire does not pick it while the
        // listener is being added.
        touch();
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
        // Registers even for a null listener; onRelease clears the flag, so the first listener
        // after a release registers again.
        if (!registered) {
            registered = true;
            registerSelf();
        }
        return this;
    }

    public Buffer2<T> bindTo(@Nullable final Listener<? super T> listener) {
        return addListener(listener);
    }

    public Buffer2<T> withListener(@Nullable final Listener<? super T> listener) {
        return addListener(listener);
    }

    public void removeListener(final Listener<? super T> listener) {
        listeners.remove(listener);
    }

    /** Called when the resource gets its first listener; subclasses link to what they depend on. */
    protected void registerSelf() {
        Log.LOGGER.trace("in use: " + this);
    }

    /** Whether no listener is interested in this resource any more. */
    public boolean isStale() {
        // Pruning is a side effect: asking whether the resource is stale drops every listener that
        // no longer matches.
        listeners.removeIf(listener -> !listener.matches(this));
        return listeners.isEmpty();
    }

    // content

    /** The loaded content, or null while it is not loaded. */
    public T getValue() {
        touch();
        return value;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void setLoaded(final boolean loaded) {
        // Loaded is only set while content is held; setLoaded(true) without content leaves it
        // false and failed unchanged, while setLoaded(false) also marks the load failed.
        this.loaded = loaded && value != null;
        if (!loaded) {
            this.failed = true;
        }
    }

    public boolean isReady() {
        return loaded && value != null;
    }

    public boolean isUsable() {
        return enabled && isReady();
    }

    /** Whether the resource is there and its content can be used. */
    public static boolean isUsable(@Nullable final Buffer2<?> resource) {
        return resource != null && resource.isUsable();
    }

    public boolean isEnabled() {
        return enabled;
    }

    public synchronized void setEnabled(final boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isActive() {
        return enabled && !expired;
    }

    /** Sets the content directly, for resources made from content at hand. */
    protected void setValue(@Nullable final T content) {
        // Warns only when content was held and a different object replaces it; setting the first
        // content or the same instance again is silent.
        warnOnChange(value != null && value != content);
        setResult(content);
    }

    /** Told whether content that was set directly is being replaced by other content. */
    public synchronized void warnOnChange(final boolean flag) {
        if (flag) {
            Log.LOGGER.debug("content replaced: " + this);
        }
    }

    protected synchronized void setResult(@Nullable final T result) {
        this.value = result;
        // Null content counts as a failed load; expired is cleared either way.
        this.loaded = result != null;
        this.failed = result == null;
        this.expired = false;
    }

    // loading

    /** Loads the content now if it is not loaded yet; returns it, or null when it cannot be read. */
    public T load() {
        // Only the check holds the lock; loadValue runs outside it, so a slow read does not block
        // the synchronized methods.
        synchronized (this) {
            if (loaded) {
                touch();
                return value;
            }
        }
        T result;
        try {
            result = loadValue();
        } catch (IOException | RuntimeException e) {
            Log.LOGGER.error("Cannot load " + getClass().getSimpleName() + ": " + e.getMessage());
            result = null;
        }
        // Also runs for null, which is how a failed read sets failed.
        onTextureChanged(result);
        return result;
    }

    /** Takes newly loaded content (for a texture resource: a new texture). */
    protected void onTextureChanged(@Nullable final T content) {
        setResult(content);
    }

    /** The content, loaded now when it is not loaded yet. */
    public T acquire() {
        touch();
        return load();
    }

    /** Gets the content ready: loads it now when {@code solid}, else in the background; returns whether it is ready. */
    public boolean prepare(final boolean solid) {
        if (solid) {
            load();
        } else {
            loadAsync();
        }
        return isReady();
    }

    /** The key this resource is cached under. */
    public Object getKey() {
        return getSource();
    }

    /** The image format the content is read from; UNKNOWN when it is not read from an image file. */
    public ImageFormat getSourceFormat() {
        return ImageFormat.UNKNOWN;
    }

    /** Whether the other resource is made from the same source. */
    protected <G> boolean isSameSource(final Buffer2<G> other) {
        return isSameAs(other);
    }

    /** Loads the content on the cache's executor; the future gives the content (null if it cannot be read). */
    public synchronized CompletableFuture<T> loadAsync() {
        touch();
        if (future == null) {
            // Once made, the same future is returned until clearCache clears it, including one
            // that finished with null.
            future = loaded ? CompletableFuture.completedFuture(value)
                    : CompletableFuture.supplyAsync(this::load, ResourceCache.executor);
        }
        return future;
    }

    /** The load that is running or done, or null when none was started. */
    protected synchronized CompletableFuture<T> pendingFuture() {
        return future;
    }

    /** Whether the last load gave no content. */
    public boolean hasFailed() {
        return failed;
    }

    public CompletableFuture<T> getFuture() {
        return loadAsync();
    }

    public CompletableFuture<T> whenLoaded() {
        return loadAsync();
    }

    public CompletableFuture<T> whenReady() {
        return loadAsync();
    }

    /** Starts loading in the background; returns this resource. */
    public Buffer2<T> request() {
        loadAsync();
        return this;
    }

    /** Drops the content; unless forced, only when nobody is interested in it. Returns whether it was dropped. */
    public synchronized boolean discard(final boolean force) {
        // Without force, only stale resources are dropped; isStale prunes listeners as it checks.
        if (!force && !isStale()) {
            return false;
        }
        // Content goes first, then the release chain runs.
        clearCache();
        release();
        return true;
    }

    /** Drops the content held; subclasses whose content cannot be read again keep it. */
    synchronized void clearCache() {
        value = null;
        loaded = false;
        failed = false;
        future = null;
    }

    /** Called when the content was dropped: frees what the resource holds, then {@link #closeDelegate()}. */
    void release() {
        // Chain order: closeDelegate, unsubscribe, unregister, onRelease. An override that skips
        // super leaves registered set, so no later listener registers the resource again.
        closeDelegate();
    }

    /** Closes what the content was read through, then {@link #unsubscribe()}. */
    void closeDelegate() {
        unsubscribe();
    }

    /** Stops listening to the resources this one is made from, then {@link #unregister()}. */
    protected void unsubscribe() {
        unregister();
    }

    /** Unlinks from what the resource was registered with, then {@link #onRelease()}. */
    protected void unregister() {
        onRelease();
    }

    /** Last step of a release: the next listener registers the resource again. */
    protected void onRelease() {
        registered = false;
    }

    /** Drops the content so that it is read again, at once when {@code reload} is set. */
    public synchronized void invalidate(final boolean reload) {
        // The forced discard clears the future, so loadAsync starts a fresh load instead of
        // handing back the old one.
        discard(true);
        if (reload) {
            loadAsync();
        }
    }

    /** Reads the content again; returns whether it could be read. */
    public boolean refresh(final boolean force) {
        // Unforced, loaded content is kept and counts as read.
        if (!force && loaded) {
            return true;
        }
        discard(true);
        clearCache();
        return load() != null;
    }

    /** Reads the content again. */
    public boolean refresh() {
        return refresh(true);
    }

    /** Drops the content and loads it again. */
    public synchronized CompletableFuture<T> reset() {
        discard(true);
        // The future was cleared by discard, so this is a new load.
        return loadAsync();
    }

    protected <G> boolean isSameAs(final Buffer2<G> other) {
        return this == other;
    }

    // cache upkeep

    protected void touch() {
        lastAccess = System.currentTimeMillis();
    }

    /** Discards the content when the resource was last used before {@code oldestAllowed} and is stale. */
    public void expire(final long oldestAllowed, final long now) {
        // lastAccess later than now counts as recent. Expired stays set until a load or setValue
        // clears it.
        if (lastAccess < oldestAllowed && lastAccess <= now && isStale()) {
            discard(true);
            expired = true;
        }
    }

    public boolean isExpired() {
        return expired;
    }

    public boolean isEvictable() {
        return isStale();
    }

    public boolean isMeasurable() {
        return value != null;
    }

    /** The memory the content takes, as far as it can be told from its type. */
    public long getByteSize(final boolean peak) {
        final Object v = value;
        if (v instanceof BufferedImage) {
            final DataBuffer b = ((BufferedImage) v).getRaster().getDataBuffer();
            // The cast to long comes before multiplying so large images do not overflow int. A
            // 100×100 TYPE_INT_ARGB image gives 10000 × 1 × 32 / 8 = 40000 bytes.
            return (long) b.getSize() * b.getNumBanks() * DataBuffer.getDataTypeSize(b.getDataType()) / 8;
        }
        if (v instanceof CharSequence) {
            // Two bytes per char, so 10 chars give 20.
            return 2L * ((CharSequence) v).length();
        }
        if (v instanceof byte[]) {
            return ((byte[]) v).length;
        }
        // Other content counts as 0; peak is not used here.
        return 0L;
    }

    public long getMemorySize(final boolean peak) {
        return getByteSize(peak);
    }

    /** The size of the content in bytes. */
    public long getSize(final boolean peak) {
        return getByteSize(peak);
    }

    /** The length of the content in bytes, as far as it is known. */
    public long getLength() {
        return getSize(false);
    }

    /** Where the content is kept or read from; in memory unless a subclass tells otherwise. */
    public Type getType() {
        return Type.RAM;
    }

    /** The locator the content is read from; the source unless a subclass tells otherwise. */
    Object getLocator() {
        return getSource();
    }

    /** The cache that holds this resource. */
    public Object getContext() {
        return context;
    }

    @Override
    public String toString() {
        // Loaded is shown before failed when both are set.
        return getClass().getSimpleName() + (loaded ? "[loaded]" : failed ? "[failed]" : "[not loaded]");
    }
}
