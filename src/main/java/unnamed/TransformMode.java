package unnamed;

/**
 * What a drag on a scene object's handle does: the default (select / move freely), rotate or
 * translate. Whether rotation angles are taken as absolute or relative values is a shared
 * setting of all modes, as is whether handles are drawn bare.
 */
public enum TransformMode {
	DEFAULT,
	ROTATE,
	TRANSLATE;

	/**
	 * Static, so the setting is shared by all modes. Volatile because it is set and read from
	 * different threads.
	 */
	private static volatile boolean absolute;

	public static boolean isAbsolute() {
		return absolute;
	}

	public static boolean isRelative() {
		return !absolute;
	}

	public static void setAbsolute(final boolean value) {
		absolute = value;
	}

	private static volatile boolean naked;

	/**
	 * True when handles are drawn bare, without their pickable decorations.
	 */
	public static boolean isNaked() {
		return naked;
	}

	public static void setNaked(final boolean value) {
		naked = value;
	}
}
