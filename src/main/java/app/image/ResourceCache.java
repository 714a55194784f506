package app.image;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.logging.log4j.Logger;
import org.jogamp.java3d.Texture;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import unnamed.CollectionUtils;
import unnamed.Log;
import unnamed.Stopwatch;

public abstract class ResourceCache {

	@NotNull
	public static final Executor executor;

	@NotNull
	protected final Map<Class<?>, TypedCache<?, ?>> cacheMap;

	/**
	 * Base value, in milliseconds, from which {@link ResourceCache#computeMaxAge}
	 * derives the age after which entries expire during
	 * {@link ResourceCache#sweep()}.
	 */
	private long maxAgeMillis;

	/**
	 * Scheduler that runs {@link ResourceCache#sweep()} periodically.
	 */
	@NotNull
	protected final ScheduledExecutorService scheduler;

	/**
	 * Default value used to initialize {@link ResourceCache#maxAgeMillis}.
	 */
	private static long defaultTimeoutMillis = 3000L;

	public static final ImageCache registry;

	public static final OpenClCache defaultPolicy;

	private final String name;

	private AtomicBoolean sweeping;

	protected ResourceCache(String name) {
		this(name, defaultTimeoutMillis, TimeUnit.MILLISECONDS);
	}

	@Override
	public String toString() {
		return name;
	}

	protected ResourceCache(String name, long timeout, @NotNull
		TimeUnit unit) {
		this.sweeping = new AtomicBoolean(false);
		this.name = name;
		this.maxAgeMillis = unit.toMillis(timeout);
		cacheMap = new ConcurrentHashMap<>();
		scheduler = Executors.newSingleThreadScheduledExecutor();
		scheduler.scheduleAtFixedRate(this::sweep, 1L, 4L, TimeUnit.SECONDS);
		initialize();
	}

	/**
	 * Initializes the {@link TypedCache} objects in {@link ResourceCache#cacheMap}
	 */
	protected abstract void initialize();

	protected static int threadCount() {
		return Math.max(1, Runtime.getRuntime().availableProcessors() / 2);
	}

	/**
	 * Shorthand for {@code flush(true)}.
	 */
	public void flushNow() {
		flush(true);
	}

	/**
	 * Flushes every {@link TypedCache} in this cache, passing <code>async</code>
	 * on to each of them, and logs the number of removed entries.
	 *
	 * @param async Flag passed on to each {@link TypedCache}
	 */
	public void flush(boolean async) {
		AtomicLong deletedEntries = new AtomicLong(0L);
		AtomicLong discarded = new AtomicLong(0L);
		boolean flagged = Buffer2.flowState() != null;
		Logger log = Log.LOGGER;
		log.debug(messages[4]);
		cacheMap.forEach((cls, cache) -> cache.collectStats(async, deletedEntries, discarded));
		if (async) {
			log.debug(CollectionUtils.format(messages[2], 
				new Object[] { CollectionUtils.box(deletedEntries.get()) }));
		}
		if (!async || flagged) {
			log.debug(CollectionUtils.format(messages[1], 
				new Object[] { CollectionUtils.box(deletedEntries.get()), 
					CollectionUtils.box(discarded.get()) }));
		}
		log.debug(messages[8]);
	}

	/**
	 * Sets the {@link ResourceCache#maxAgeMillis} field to the specified value.
	 * <p>
	 *
	 * @param newMaxAge The new value, in milliseconds
	 *
	 * @see ResourceCache#resetMaxAge
	 */
	public void setMaxAge(long newMaxAge) {
		this.maxAgeMillis = newMaxAge;
	}

	/**
	 * Sets the maximum age for objects retained in this cache to zero.
	 * <p>
	 *
	 * @see ResourceCache#setMaxAge
	 */
	public void resetMaxAge() {
		maxAgeMillis = 0L;
	}

	/**
	 * Runs an internal cache sweeping operation, expiring entries that are older
	 * than the age derived from the current usage and
	 * {@link ResourceCache#maxAgeMillis}.
	 *
	 * @see ResourceCache#flush(boolean)
	 */
	void sweep() {
		Stopwatch stopwatch = new Stopwatch();
		if (!sweeping.compareAndSet(false, true)) {
			return;
		}
		long maxAge = computeMaxAge(currentUsage());
		long now = System.currentTimeMillis();
		final long oldestAllowed = now - maxAge;
		try {
			cacheMap.values().forEach(cache -> {
				try {
					cache.expireEntries(oldestAllowed, now);
				} catch (Exception exc) {
					Log.LOGGER.debug(Log.describe(exc));
				}
			});
		} finally {
			sweeping.set(false);
		}
		stopwatch.restart(messages[0], 1500L);
	}

	public abstract long currentUsage();

	protected long computeMaxAge(long usage) {
		if (usage < 134217728L)
			return 0L;
		else if (usage < 536870912L)
			return maxAgeMillis / 60;
		else if (usage < 1073741824L)
			return maxAgeMillis / 5;
		return maxAgeMillis;
	}

	public static boolean isOnCacheThread() {
		Thread t = Thread.currentThread();
		return (t instanceof PoolThread) ? PoolThread.isPoolThread(t) : false;
	}

	/**
	 * Retrieves the internal {@link Map} object from the
	 * {@link TypedCache} entry for a given {@link Class}.
	 * <p>
	 *
	 * @param <D> Subclass of {@link Key} which will be the subclass of
	 *            the retrieved Hash map key class
	 * @param <K> Concrete subclass of <code>D</code> which will be the Hash map key
	 *            class
	 * @param <R> Concrete subclass of {@link Buffer2} which will be the Hash
	 *            map value class
	 *
	 * @param loaderClass The {@link Class} which is the key for the associated
	 *            {@link TypedCache} entry
	 * @param keyClass The type specifier instance whose {@link Class} will be the
	 *            hash map key class
	 * @param listClass The type specifier instance whose <code>Class</code> will be
	 *            the hash map value class
	 *
	 * @return The requested {@link Map}
	 */
	@Nullable
	protected <D extends Key, K extends D, R extends Buffer2<?>> Map<K, R> lookup(@NotNull
		Class<?> loaderClass, @Nullable
		Class<? extends D> keyClass, @Nullable
		Class<R> listClass) {
		TypedCache<D, R> cache = (TypedCache<D, R>) cacheMap.get(loaderClass);
		Map<K, R> map = (Map<K, R>) cache.lookupMap(keyClass, listClass);
		return map;
	}

	/** Same as {@link #lookup}. */
	@Nullable
	protected <D extends Key, K extends D, R extends Buffer2<?>> Map<K, R> getMap(@NotNull Class<?> loaderClass,
		@Nullable Class<? extends D> keyClass, @Nullable Class<R> listClass) {
		return lookup(loaderClass, keyClass, listClass);
	}

	/** Same as {@link #lookup}. */
	@Nullable
	protected <D extends Key, K extends D, R extends Buffer2<?>> Map<K, R> findMap(@NotNull Class<?> loaderClass,
		@Nullable Class<? extends D> keyClass, @Nullable Class<R> listClass) {
		return lookup(loaderClass, keyClass, listClass);
	}

	/**
	 * Retrieves the internal {@link Map} object from the
	 * {@link TypedCache} entry for {@link StringResource} text resources.
	 * <p>
	 *
	 * @return The requested {@link Map}
	 */
	@NotNull
	protected Map<AssetRef, StringResource> getWaitMap() {
		Map<AssetRef, StringResource> result = lookup(String.class, AssetRef.class, StringResource.class);
		if (result == null) {
			throw new NullPointerException(messages[6]);
		}

		return result;
	}

	/**
	 * Retrieves the internal {@link Map} object from the
	 * {@link TypedCache} entry for {@link ImageSource} objects.
	 * <p>
	 *
	 * @return The requested {@link Map}
	 */
	@NotNull
	protected Map<ImageRequest, ImageSource> getImageMap() {
		Map<ImageRequest, ImageSource> result = lookup(BufferedImage.class, ImageRequest.class, ImageSource.class);
		if (result == null) {
			throw new NullPointerException(messages[9]);
		}

		return result;
	}

	/**
	 * Retrieves the internal {@link Map} object from the
	 * {@link TypedCache} entry for {@link TextureResource} objects.
	 * <p>
	 *
	 * @return The requested {@link Map}
	 */
	@NotNull
	protected Map<ArchiveEntry, TextureResource> getTextureMap() {
		Map<ArchiveEntry, TextureResource> result = lookup(Texture.class, ArchiveEntry.class, TextureResource.class);
		if (result == null) {
			throw new NullPointerException(messages[12]);
		}
		return result;
	}

	/**
	 * Retrieves the internal {@link Map} object from the
	 * {@link TypedCache} entry for {@link AbstractImageSource} objects.
	 * <p>
	 *
	 * @return The requested {@link Map}
	 */
	@NotNull
	protected <K> Map<ImageSource2<K>, AbstractImageSource> getMapByKey() {
		Map<ImageSource2<K>, AbstractImageSource> result = this.lookup(AssetStream.class, ImageSource2.class,
			AbstractImageSource.class);
		if (result == null) {
			throw new NullPointerException(messages[10]);
		}
		return result;
	}

	public long getMaxAge() {
		return maxAgeMillis;
	}

	void evictAll() {
		// with the flow state set, the first entry is taken without checking hasNext
		boolean flagged = Buffer2.flowState() != null;
		Iterator<TypedCache<?, ?>> iterator = cacheMap.values().iterator();
		boolean skipCheck = flagged;
		while (skipCheck || iterator.hasNext()) {
			skipCheck = false;
			iterator.next().clear();
		}
	}

	/**
	 * Returns a list of strings describing the cache contents, with a header row
	 * and a row for each cache value.
	 * <p>
	 * The {@link TypedCache} is synchronized while its size and entries are
	 * copied.
	 * </p>
	 *
	 * @param loaderClass The key class in the {@link ResourceCache#cacheMap} of
	 *            {@link ResourceCache#registry}
	 *
	 * @return The list of strings
	 */
	@NotNull
	public static List<String> describe(@NotNull
		Class<?> loaderClass) {
		boolean flagged = Buffer2.flowState() != null;
		TypedCache<?, ?> c = ResourceCache.registry.cacheMap.get(loaderClass);
		if (c == null) {
			Log.LOGGER.error(new StringBuilder(messages[7]).append(loaderClass.getSimpleName())
				.toString());
			return new ArrayList<String>();
		}

		int count;
		List<?> entries;
		synchronized (c) {
			count = c.size();
			entries = new ArrayList<>(c.listEntries());
		}
		List<String> strList = new ArrayList<String>(count + 1);
		strList.add(new StringBuilder(messages[5]).append(count).append("\n").toString());

		int row = 1;
		Iterator<?> iterator = entries.iterator();
		boolean skipCheck = flagged;
		while (skipCheck || iterator.hasNext()) {
			skipCheck = false;
			Map.Entry<?, ?> entry = (Map.Entry<?, ?>) iterator.next();
			String key = entry.getKey().toString();
			String value = entry.getValue().toString();
			value = value.replace(messages[13], "");
			strList.add(String.format(messages[11],
				row, value, key));
			row++;
		}

		return strList;
	}

	public boolean isIdle() {
		if (!sweeping.get()) {
			sweep();
		} else {
			while (true) {
				if (!sweeping.get()) {
					break;
				}

				Thread.yield();
			}
		}

		return true;
	}

	private static final String[] messages;

	static {
		String[] decoded = new String[14];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		char chunkLength = '\b';
		int position = -1;
		int key = 15;
		boolean lastTable = false;
		java.util.Arrays.fill(decoded, "");
		if (data.length() > 0)
		while (true) {
			position++;
			char[] chars = data.substring(position, position + chunkLength).toCharArray();
			int index = 0;
			boolean decodeFirst = chars.length <= 1;
			while (decodeFirst || index < chars.length) {
				decodeFirst = false;
				int salt;
				switch (index % 7) {
					case 0:
						salt = 25;
						break;
					case 1:
						salt = 66;
						break;
					case 2:
						salt = 90;
						break;
					case 3:
						salt = 43;
						break;
					case 4:
						salt = 93;
						break;
					case 5:
						salt = 36;
						break;
					default:
						salt = 53;
						break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ salt));
				index++;
			}
			decoded[count++] = new String(chars).intern();
			position += chunkLength;
			if (position < dataLength) {
				chunkLength = data.charAt(position);
				continue;
			}
			if (lastTable) {
				break;
			}
			data = "";
			dataLength = data.length();
			chunkLength = '\u0014';
			position = -1;
			key = 3;
			lastTable = true;
		}

		messages = decoded;
		executor = PoolThread.executor;
		registry = new ImageCache(messages[3]);
		defaultPolicy = new OpenClCache();
	}
}
