package unnamed;

import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The observers of an object's properties, kept per property key. When a property changes, the
 * observers of its key are told with this list as the observable and the new value as argument.
 */
public class ObserverList extends Observable {
    /**
     * Copy-on-write lists let fire go on while an observer adds or removes observers in update; it
     * keeps telling the list as it was when fire began.
     */
    private final Map<Key, CopyOnWriteArrayList<Observer>> observers = new ConcurrentHashMap<>();

    public void add(Key key, Observer observer) {
        if (key != null && observer != null) {
            // Null keys or observers are ignored, and the same observer added twice under one key
            // is told once.
            observers.computeIfAbsent(key, k -> new CopyOnWriteArrayList<>()).addIfAbsent(observer);
        }
    }

    public void addObserver(Key key, Observer observer) {
        add(key, observer);
    }

    public void remove(Key key, Observer observer) {
        CopyOnWriteArrayList<Observer> list = key == null ? null : observers.get(key);
        if (list != null) {
            list.remove(observer);
        }
    }

    public void removeObserver(Key key, Observer observer) {
        remove(key, observer);
    }

    /** Tells the observers of the key that its value is now {@code value}. */
    public void fire(Key key, Object value) {
        CopyOnWriteArrayList<Observer> list = key == null ? null : observers.get(key);
        if (list != null) {
            for (Observer observer : list) {
                // Observable's own observer list and changed flag are not used; only the lists
                // kept per key are told.
                observer.update(this, value);
            }
        }
    }

    public void set(Key key, Object value) {
        fire(key, value);
    }
}
