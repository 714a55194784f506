package unnamed;

/** The state of an entry of a watched folder against the project: new, changed, gone or up to date. */
public enum EntryStatus {
	NEW,
	OUTDATED,
	DELETED,
	UP_TO_DATE;

	/** The index of the state in counts by state. */
	public int index() {
		return ordinal();
	}
}
