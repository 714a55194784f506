/*
 * Holds one concurrent map of entries for a single key type and a single Buffer2 value type, and
 * hands that map out only when the requested types fit. It also clears, counts and lists entries,
 * removes entries that report expiry once given the age limits, and tallies evictable against
 * passive entries with their measured byte sizes, logging as it goes.
 */
package app.image;

import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import unnamed.CollectionUtils;
import unnamed.Log;

class TypedCache<D extends Key, R extends Buffer2<?>> {

    @NotNull private Class<D> keyType;
    @NotNull private Class<R> valueType;
    private final ConcurrentHashMap<D, R> entries;

    public TypedCache(@NotNull final Class<D> dClass, @NotNull final Class<R> rClass) {
        keyType = Objects.requireNonNull(dClass);
        valueType = Objects.requireNonNull(rClass);

        entries = new ConcurrentHashMap<>();
    }

    @Nullable
    <D2 extends Key, R2 extends Buffer2<?>> Map<D, R> lookupMap(@NotNull final Class<D2> dClass, final @NotNull Class<R2> rClass) {

        // Keys may be any subtype of the stored key type, but the value class must match exactly,
        // so asking with a superclass of the value type yields null.
        return keyType.isAssignableFrom(dClass) && rClass == valueType ? entries : null;

    }

    public void clear() {
        entries.clear();
    }

    public int size() {
        return entries.size();
    }

    public Set<Map.Entry<D, R>> listEntries() {
        return entries.entrySet();
    }

    public void expireEntries(final long maxAge, final long idleAge) {
        // expire runs on each entry before isExpired is read, so every entry updates its own state
        // from the limits; removal goes through the live map view.
        entries.values().removeIf(entry -> {
            entry.expire(maxAge, idleAge);
            return entry.isExpired();
        });
    }

    public void collectStats(boolean predicate, final AtomicLong evictableCounter, final AtomicLong passiveCounter) {

        // measured sizes
        long evictableSize = 0;
        int evictableCount = 0;
        long passiveSize = 0;
        int passiveCount = 0;

        for (R p : entries.values()) {
            // Each entry lands in exactly one group, since evictable ones skip the passive tally
            // through continue.
            if (p.isEvictable()) {
                evictableSize += measureEntry(p);
                evictableCount++;
                continue;
            }

            passiveSize += measureEntry(p);
            passiveCount++;
        }

        Log.LOGGER.debug(CollectionUtils.format(messages[5], new Object[]{
                valueType.getSimpleName(), evictableCount, CollectionUtils.formatSize(evictableSize),
                passiveCount, CollectionUtils.formatSize(passiveSize)}));

        Log.LOGGER.debug(messages[0]);
        // update program stats
        evictableCounter.addAndGet(evictableCount);
        passiveCounter.addAndGet(passiveCount);
    }

    static long measureEntry(@NotNull final Buffer2<?> p) {
        long size = 0;
        // Size stays zero for entries that cannot be measured, and a measured size of zero or less
        // is returned as is.
        if (p.isMeasurable()) {
            size = p.getByteSize(true);
            if (size > 0) {
                Log.LOGGER.debug(CollectionUtils.format(messages[1], new Object[]{
                        System.identityHashCode(p), p.hashCode(), p,
                        CollectionUtils.formatSize(size)}));
            }
            else Log.LOGGER.debug(CollectionUtils.format(messages[3], new Object[]{
                    System.identityHashCode(p), p}));
        } else {
            if (p.isStale()) {
                Log.LOGGER.debug(CollectionUtils.format(messages[4], new Object[]{p}));
            }
            else Log.LOGGER.debug(CollectionUtils.format(messages[2], new Object[]{p}));
        }
        return size;
    }

    private static final String[] messages = {"", "", "", "", "", ""};
}
