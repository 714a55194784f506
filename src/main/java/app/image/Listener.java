package app.image;

import java.lang.ref.WeakReference;

/**
 * Waits for a resource to be loaded or changed. The resource asks its listeners
 * whether they still want to hear about it; listeners that don't are dropped.
 *
 * @param <T> the type of the resource's content
 */
@FunctionalInterface
public interface Listener<T> {

    /** Whether this listener still wants to hear about the given resource. */
    boolean matches(Buffer2<? extends T> resource);

    /** A listener that stays interested as long as its owner is in use. */
    static <T> Listener<T> of(Object owner) {
        // Held weakly, so the listener does not keep its owner alive. Once the owner is collected
        // it stops matching and is dropped.
        WeakReference<Object> ref = new WeakReference<>(owner);
        return resource -> ref.get() != null;
    }

    /** Same as {@link #of(Object)}. */
    static <T> Listener<T> create(Object owner) {
        return of(owner);
    }

    /** A listener that stays interested for as long as it is kept. */
    static <T> Listener<T> create() {
        return resource -> true;
    }

    /** Same as {@link #create()}: the listener of resources that nobody in particular waits for. */
    static <T> Listener<T> defaultListener() {
        return create();
    }

    /** Same as {@link #of(Object)}. */
    static <T> Listener<T> attach(Object owner) {
        return of(owner);
    }

    /** A listener interested in the resource whose key names the given path. */
    static <T> Listener<T> forPath(String path) {
        // A null path matches every resource. Otherwise the key's string form must contain the
        // path: a key "img/a.png" matches "img/", and a null key reads as "null".
        return resource -> path == null || String.valueOf(resource.getKey()).contains(path);
    }
}
