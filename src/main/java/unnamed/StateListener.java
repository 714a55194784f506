package unnamed;

import java.util.EventListener;

/**
 * A listener which accepts updates regarding changes in the state of
 * another object.
 */
public interface StateListener extends EventListener {
    public void onStateUpdate(PropertyHolder source);
    public void onStateSelect(PropertyBase source);

    public void onStateRemove(PropertyHolder source);

    /**
     * Returns the class object of this listener, as given by
     * {@link Object#getClass()}, cast to the requested type.
     *
     * @param <T> the type for the cast of the return value
     * @return the class object associated with the type of this listener
     */
    @SuppressWarnings("all")
    public default <T extends StateListener> Class<T> getListenerClass() {
        return (Class<T>) getClass();
    }
}
