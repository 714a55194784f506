package unnamed;

import java.util.EventListener;

/**
 * Listener for {@link DispatchEvent}s.
 */
public interface EventHandler extends EventListener 
{
   void handleEvent (DispatchEvent event);
}
