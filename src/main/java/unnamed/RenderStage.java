package unnamed;

/** The moments of a frame at which a view lets its node filters act: before and after the scene is drawn. */
public enum RenderStage {
	PRE_RENDER,
	POST_RENDER;

	private static String[] keys;

	/** The names the view's settings are written under, null while none were set. */
	public static String[] getKeys() {
		return keys;
	}

	public static void setKeys(String[] names) {
		keys = names;
	}
}
