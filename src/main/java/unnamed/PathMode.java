package unnamed;

/** Where a path is taken from: the application's folder, the project's folder, or one the user chose. */
public enum PathMode {
	/**
	 * The constants carry no data. What each one resolves to is decided where the mode is read.
	 */
	APPLICATION,
	PROJECT,
	CUSTOM
}
