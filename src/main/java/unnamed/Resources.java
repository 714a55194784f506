package unnamed;

/**
 * Factory of the {@link LocalizedText}s that name geometry items by their resource key.
 */
final class Resources {

	/**
	 * Holds only static factories and is never instantiated.
	 */
	private Resources() {
	}

	/** The localized text of the geometry resource {@code key}. */
	static LocalizedText geom(String key) {
		// Returns a new text on each call; nothing is cached.
		return new LocalizedText(key);
	}
}
