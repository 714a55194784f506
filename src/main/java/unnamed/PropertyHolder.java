/*
 * A deprecated key-value holder that passes every put and get on to a ConfigStore, either a new
 * one by default or one passed in. putValue and getValue only call put and get.
 */
package unnamed;

import org.jetbrains.annotations.NotNull;

import java.util.Objects;

@Deprecated
public class PropertyHolder extends PropertyBase {

    @NotNull
    private ConfigStore store = new ConfigStore();

    public PropertyHolder() {}

    public PropertyHolder(@NotNull ConfigStore store) {
        // requireNonNull makes a null store fail here with a NullPointerException rather than on
        // first use.
        this.store = Objects.requireNonNull(store);
    }

    /**
     * The field initializer has already created the store by the time put runs.
     */
    public PropertyHolder(String k, Object v) {
        put(k, v);
    }

    public @NotNull ConfigStore getStore() {
        return store;
    }

    public void put(String key, Object v) {
        store.set(key, v);
    }

    public Object get(String key) {
        return store.get(key);
    }

    /** Same as {@link #put}. */
    public void putValue(String key, Object v) {
        put(key, v);
    }

    /** Same as {@link #get}. */
    public Object getValue(String key) {
        return get(key);
    }

}
