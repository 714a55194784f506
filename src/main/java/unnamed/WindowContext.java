package unnamed;

/**
 * The context of a panorama window: the window itself and the time it was opened, with the
 * locator it currently shows.
 */
public final class WindowContext {

	private final PovWindow window;
	/**
	 * Milliseconds since the epoch, taken when the context is made.
	 */
	private final long openedAt = System.currentTimeMillis();

	public WindowContext(PovWindow window) {
		this.window = window;
	}

	public PovWindow getWindow() {
		return window;
	}

	public long getOpenedAt() {
		return openedAt;
	}

	/** The locator the window shows, or null. */
	public Item2 getLocator() {
		// Asked of the window each time, so it follows what the window shows now.
		return window.getLocator();
	}
}
