package app.image;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Listeners of a resource kept together, up to a capacity; the registry itself listens to the resource
 * and passes each notice on, dropping listeners that have lost interest.
 *
 * @param <T> the type of the resource's content
 */
public class ListenerRegistry<T> implements Listener<T> {

    private final Set<Listener<? super T>> listeners = new LinkedHashSet<>();
    private int capacity;

    public ListenerRegistry(final int capacity) {
        this.capacity = capacity;
    }

    /** Changes the capacity; the oldest listeners are dropped while there are more. */
    public synchronized void setCapacity(final int capacity) {
        this.capacity = capacity;
        final Iterator<Listener<? super T>> it = listeners.iterator();
        // Drops from the front, oldest first, because LinkedHashSet keeps insertion order; a
        // negative capacity counts as 0 and empties the registry.
        while (listeners.size() > Math.max(capacity, 0) && it.hasNext()) {
            it.next();
            it.remove();
        }
    }

    /** Adds a listener; false when the registry is full. */
    public synchronized boolean add(final Listener<? super T> listener) {
        // A listener already held gets past the capacity check even when full; add then returns
        // false because the set does not change.
        if (listeners.size() >= capacity && !listeners.contains(listener)) {
            return false;
        }
        return listeners.add(listener);
    }

    /** Tells every listener about the resource; true while any of them is still interested. */
    public boolean publish(final Buffer2<? extends T> resource) {
        final List<Listener<? super T>> current;
        synchronized (this) {
            // Listeners are called on a copy outside the lock, so matches never runs while the
            // registry is locked.
            current = new ArrayList<>(listeners);
        }
        for (final Listener<? super T> l : current) {
            if (!l.matches(resource)) {
                synchronized (this) {
                    listeners.remove(l);
                }
            }
        }
        synchronized (this) {
            return !listeners.isEmpty();
        }
    }

    @Override
    public boolean matches(final Buffer2<? extends T> resource) {
        // The registry stays interested while any listener it holds is.
        return publish(resource);
    }
}
