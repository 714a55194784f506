package unnamed;

import java.util.EventListener;

/**
 * Listener interface for receiving change event notifications.
 */
public interface ChangeListener2 extends EventListener {
	void onChange(EventData event);

}
