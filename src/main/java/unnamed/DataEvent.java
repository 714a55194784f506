package unnamed;

import java.util.EventObject;

/**
 * Tells listeners of a panel what happened: the values of the event (the panel, the point, whether it
 * was dragged, the marker moved...) are kept in a store under their names.
 */
public class DataEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    /**
     * Transient: the store is not serialized, so a deserialized event has none.
     */
    private final transient ConfigStore data;

    public DataEvent(ConfigStore data) {
        // The store is the event's source too.
        super(data);
        this.data = data;
    }

    public ConfigStore getData() {
        return data;
    }

    /** The value of the event under the given name; null if it has none. */
    public Object get(String name) {
        return data.get(name);
    }
}
