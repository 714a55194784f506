package unnamed;

import java.util.List;
import java.util.Observer;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/**
 * Holds a single value as a bindable object: every key reads and writes the same value, and
 * observers hear of each change. Lets an editor be bound to a plain value instead of an object's property.
 *
 * @param <T> the type of the value
 */
public class PropertyHolder2<T> implements BindingFactory {

    /**
     * Copy-on-write, so an observer may add or remove observers during an announcement without
     * breaking the loop.
     */
    private final List<Observer> observers = new CopyOnWriteArrayList<>();
    private T value;

    public PropertyHolder2(T value) {
        this.value = value;
    }

    public T get() {
        return value;
    }

    /** Tells the listener each new value. */
    @SuppressWarnings("unchecked")
    public void addListener(Consumer<T> listener) {
        // Wrapped as a new Observer, so the consumer cannot later be removed through
        // removeObserver.
        observers.add((source, newValue) -> listener.accept((T) newValue));
    }

    @Override
    public Object getValue(Key key) {
        // The key is ignored: every key reads the one value.
        return value;
    }

    @Override
    @SuppressWarnings("unchecked")
    public boolean setValue(Key key, Object newValue, boolean adjusting) {
        // Unchecked cast: a value of the wrong type fails only when read as T.
        value = (T) newValue;
        for (Observer observer : observers) {
            // Every observer hears of each set, even of an unchanged value, with a null source;
            // adjusting is not passed on.
            observer.update(null, newValue);
        }
        // Always accepts the value.
        return true;
    }

    @Override
    public AccessMode getState(Key key, Object current) {
        return AccessMode.ENABLED;
    }

    @Override
    public void addObserver(Key key, Observer observer) {
        observers.add(observer);
    }

    @Override
    public void removeObserver(Key key, Observer observer) {
        observers.remove(observer);
    }
}
