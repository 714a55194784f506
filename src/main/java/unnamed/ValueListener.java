package unnamed;

import java.util.EventListener;

/** Listener that is notified with a {@link Message}. */
public interface ValueListener extends EventListener {
	/**
	 * Called when an event is delivered.
	 * @param msg a {@link Message}
	 */
	void onEvent(Message msg);
}
