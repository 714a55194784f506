package unnamed;

/** The standard faces a 3D view can be turned to look at. */
public enum Binding3 {
	/**
	 * ordinal() follows this order, so inserting or reordering constants changes it.
	 */
	FRONT,
	BACK,
	LEFT,
	RIGHT,
	UP,
	DOWN,
	LEFT_45,
	RIGHT_45
}
