package unnamed;

import java.awt.event.KeyEvent;

/**
 * Takes key events before the focused component does (windows, dialogs and
 * editors register themselves while they are active).
 */
@FunctionalInterface
public interface KeyHandler {

    /** Handles a key event; true when the event is used up. */
    boolean handleKey(KeyEvent e);

    /** Whether this handler also takes the given selection change; none by default. */
    default boolean acceptEvent(ItemSelection selection) {
        // By default selection changes are left to other handlers.
        return false;
    }

    /** Whether the handler takes no keys for now (its window is not ready); never by default. */
    default boolean isBlocked() {
        return false;
    }

    /** Whether no other handler may see the events this one gets. */
    default boolean isExclusive() {
        // By default other handlers may see the same events.
        return false;
    }
}
