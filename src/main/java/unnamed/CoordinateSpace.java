package unnamed;

/** The space a scene object's handles are drawn and moved in: its own frame, or the project's. */
public enum CoordinateSpace {
	/**
	 * The order of the constants fixes ordinal() and values().
	 */
	LOCAL,
	PROJECT
}
