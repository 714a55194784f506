package unnamed;

/**
 * The base of the events that model listeners receive (added, removed, moved, renamed, ...):
 * when the event happened and whether a listener has dealt with it.
 */
public class PropertyBase {

	/**
	 * Set when the event object is made, not when it is delivered.
	 */
	private final long when = System.currentTimeMillis();
	/**
	 * Starts false until a listener sets it.
	 */
	private boolean handled;

	public long getWhen() {
		return when;
	}

	public boolean isHandled() {
		return handled;
	}

	/** Marks the event as dealt with, so that later listeners can leave it. */
	public void setHandled(boolean handled) {
		this.handled = handled;
	}
}
