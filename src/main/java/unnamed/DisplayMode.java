package unnamed;

/** How a notification entry is shown: as a pop-up over the view, or in the list of notifications. */
public enum DisplayMode {
	HOVER(360),
	LIST(300);

	/**
	 * Fixed for each mode: hover pop-ups are 360 pixels wide, list entries 300.
	 */
	private final int width;

	DisplayMode(int width) {
		this.width = width;
	}

	/** The width of an entry's panel in this mode, in pixels. */
	public int getWidth() {
		return width;
	}
}
