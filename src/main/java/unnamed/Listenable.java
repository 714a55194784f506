package unnamed;

/**
 * Objects that emit events to listeners registered for them on the shared {@link Bus}.
 *
 * <p>Listeners can filter by {@link EventKind}, or listen for all events by passing
 * {@link EventKind#ANYTHING} as the kind.</p>
 */
public interface Listenable {

    default void subscribe(Listener3 l) { Bus.add(this, l); }

    default void unsubscribe(Listener3 l) { Bus.remove(this, l); }

    default Listener3 listen(EventKind kind, Runnable r) {
        Listener3 l = e -> {
            if (kind == EventKind.ANYTHING || e.getKind() == kind) r.run();
        };
        subscribe(l);
        return l;
    }

    default Listener3 listenWith(EventKind kind, Listener3 inner) {
        Listener3 l = e -> {
            if (kind == EventKind.ANYTHING || e.getKind() == kind) inner.handle(e);
        };
        subscribe(l);
        return l;
    }

    default void unsubscribeAll() {
        Bus.removeAll(this);
    }

    TransformMode[] getItems();

    @Deprecated
    void attach(TransformMode t, ConfigStore u);

    default TransformMode[] getItemsFor(Picture p) { return getItems(); }

    default boolean contains(TransformMode t, Picture p) {
        TransformMode[] a = getItemsFor(p);
        if (a == null) return false;
        for (TransformMode tag : a) if (tag == t) return true;
        return false;
    }

    default void dispatch(Event2 e) {
        e.setSource(this);
        e.prepare();
        // Delivery goes on only while the event reports true after each listener.
        for (Listener3 l : Bus.listenersOf(this)) {
            l.handle(e);
            if (!e.isConsumed()) break;
        }
    }

    default void dispatchKind(EventKind kind) {
        dispatch(new Event2(kind, this));
    }

    default void dispatchWith(EventKind kind, ConfigStore store) {
        if (store == null) { dispatch(new Event2(kind, this)); return; }
        dispatch(new Event2(kind, this, store));
    }
}
