package unnamed;

/** What the pointer does in a point-of-view window; read from the configuration by name. */
public enum InteractionMode {
	DEFAULT,
	SELECT,
	MEASURE;

	/** The mode of the name (case ignored); the default mode for an unknown or missing name. */
	public static InteractionMode parse(String name) {
		// The name is trimmed and compared without case, so " select " gives SELECT. Null, "" and
		// unknown names give DEFAULT.
		if (name != null)
			for (InteractionMode mode : values())
				if (mode.name().equalsIgnoreCase(name.trim()))
					return mode;
		return DEFAULT;
	}
}
