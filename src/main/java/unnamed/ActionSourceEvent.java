package unnamed;

import java.awt.event.ActionEvent;

/** An action event that also tells what fired it (the runnable that ran the action). */
class ActionSourceEvent extends ActionEvent {
    private static final long serialVersionUID = 1L;

    /**
     * Transient: the origin is not serialized and is null in a deserialized event.
     */
    private final transient Object origin;

    ActionSourceEvent(Object source, Object origin, int id, String command) {
        super(source, id, command);
        this.origin = origin;
    }

    public Object getOrigin() {
        return origin;
    }
}
