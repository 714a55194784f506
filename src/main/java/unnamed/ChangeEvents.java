package unnamed;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The change events of a document or group: each listener hears every change fired, with its
 * kind, the object it is fired from, whether it is to be recorded, and the object concerned.
 */
public class ChangeEvents {

	/** Hears the changes fired. */
	@FunctionalInterface
	public interface Listener {
		void changed(ChangeKind kind, Object source, boolean record, Object subject);
	}

	/**
	 * The copy-on-write list lets listeners add or remove listeners during fire. The loop sees the
	 * list as it was when it began.
	 */
	private final List<Listener> listeners = new CopyOnWriteArrayList<>();

	public void addListener(Listener listener) {
		// Null and duplicate listeners are ignored, so each listener hears a change once.
		if (listener != null && !listeners.contains(listener))
			listeners.add(listener);
	}

	public void removeListener(Listener listener) {
		listeners.remove(listener);
	}

	/** The object that sends the events; the events send them themselves. */
	public ChangeEvents getDispatcher() {
		return this;
	}

	public void fire(ChangeKind kind, Object source, boolean record) {
		fire(kind, source, record, null);
	}

	/** Tells every listener of the change; a listener that fails is logged and the others still hear it. */
	public void fire(ChangeKind kind, Object source, boolean record, Object subject) {
		for (Listener listener : listeners) {
			try {
				listener.changed(kind, source, record, subject);
			} catch (RuntimeException e) {
				Log.LOGGER.error("Change listener failed on " + kind, e);
			}
		}
	}
}
