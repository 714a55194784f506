package unnamed;

/** The state of an entry of a watched folder against the project: new, changed, gone or up to date. */
public enum EntryStatus {
	NEW,
	OUTDATED,
	DELETED,
	UP_TO_DATE,
	/** The file is there but cannot be read. */
	ERROR;

	/** The index of the state in counts by state. */
	public int index() {
		// Counts are indexed by ordinal, so reordering the constants moves where each state is
		// counted.
		return ordinal();
	}
}
