package unnamed;

import java.util.EventListener;

/** Listens to the {@link DataEvent}s of a panel. */
public interface DataEventListener extends EventListener {

    /**
     * Called for each event of the panel it listens to.
     */
    void onEvent(DataEvent event);
}
