/*
 * Listener contract with one callback that takes an Event2; extending java.util.EventListener
 * marks it as a listener type.
 */
package unnamed;

import java.util.EventListener;

public interface EventSink extends EventListener {
    void onEvent(Event2 event);
}
