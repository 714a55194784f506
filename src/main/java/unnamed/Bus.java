package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/** The shared registry of the listeners of each {@link Listenable}; sources are held weakly. */
public final class Bus {
    /**
     * Keys are held weakly: a source's listeners go once nothing else holds the source. Lookup is
     * by equals and hashCode.
     */
    private static final Map<Object, List<Listener3>> LISTENERS = new WeakHashMap<>();

    private Bus() {
    }

    public static synchronized void add(Object source, Listener3 l) {
        // A null source or listener is ignored. Adding the same listener twice keeps it twice.
        if (source != null && l != null)
            LISTENERS.computeIfAbsent(source, k -> new ArrayList<>()).add(l);
    }

    public static synchronized void remove(Object source, Listener3 l) {
        List<Listener3> list = LISTENERS.get(source);
        // Removes one occurrence; the entry goes when its last listener is removed.
        if (list != null && list.remove(l) && list.isEmpty())
            LISTENERS.remove(source);
    }

    public static synchronized void removeAll(Object source) {
        LISTENERS.remove(source);
    }

    /** A copy of the listeners of the source, in the order they subscribed. */
    public static synchronized List<Listener3> listenersOf(Object source) {
        List<Listener3> list = LISTENERS.get(source);
        // A copy, so callers can iterate while listeners are added or removed.
        return list == null ? new ArrayList<>() : new ArrayList<>(list);
    }
}
