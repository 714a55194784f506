package unnamed;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** What the layers of a tree answer to: it keeps the listeners that follow the layers. */
public class Controller2 {

	/**
	 * Copy-on-write lets a listener add or remove listeners while the list is being walked.
	 */
	private final List<BranchListener> listeners = new CopyOnWriteArrayList<>();

	public void addListener(BranchListener listener) {
		if (listener != null && !listeners.contains(listener))
			listeners.add(listener);
	}

	public void removeListener(BranchListener listener) {
		listeners.remove(listener);
	}

	/** The listeners, in the order they were added. */
	public List<BranchListener> getListeners() {
		// The live list, not a copy.
		return listeners;
	}
}
