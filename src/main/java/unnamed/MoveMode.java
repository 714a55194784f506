package unnamed;

/** How the camera of a 3D view moves: flying freely, walking at eye height, from above, or not at all. */
public enum MoveMode {
	/**
	 * The declared order sets the ordinal of each constant; reordering changes ordinal() for every
	 * one after it.
	 */
	FLY,
	WALK,
	BIRDS_EYE,
	STATIONNARY
}
