package unnamed;

/** Where an entry sits in its row: where its container puts it by default, or at the left, centre or right. */
public enum Alignment {
	/**
	 * DEFAULT leaves the position to the container instead of fixing a side.
	 */
	DEFAULT,
	LEFT,
	CENTER,
	RIGHT
}
