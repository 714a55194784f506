package unnamed;

import java.util.EventListener;

/** Follows the state of a {@link TaskRunner}. */
public interface DataListener extends EventListener {

	/** The runner's state changed (task started, progressed, finished, ...). */
	void onStatusChanged(DataEvent2 event);

	/** Called by the runner for each of its events. */
	default void onEvent(DataEvent2 event) {
		// Listeners that override only onStatusChanged still receive every event through this
		// default.
		onStatusChanged(event);
	}
}
