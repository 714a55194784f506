package unnamed;

/** The moments of a frame at which a view lets its node filters act: before and after the scene is drawn. */
public enum RenderStage {
	PRE_RENDER,
	POST_RENDER;

	/**
	 * Five slots, all null until setKeys.
	 */
	private static String[] keys = new String[5];

	/** The names the view's settings are written under (set from the start, as the 3D viewer's readers need). */
	public static String[] getKeys() {
		return keys;
	}

	public static void setKeys(String[] names) {
		// Keeps the caller's array, and getKeys returns that same array.
		keys = names;
	}
}
