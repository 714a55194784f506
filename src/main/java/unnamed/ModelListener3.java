package unnamed;

import java.util.EventListener;

/**
 * Listener for {@link ModelEvent3}s.
 */
public interface ModelListener3 extends EventListener 
{
    void handleModelEvent (ModelEvent3 event);
}
