package unnamed;

/** The kind of index a class of {@link AbstractIndex} builds. */
public enum IndexKind {
	/**
	 * The only constant, so a switch over IndexKind has this single case to handle.
	 */
	SPATIALINDEX
}
