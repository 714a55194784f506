package unnamed;

/** What a row of a schedule chart stands for: one activity, or a business (a group of activities under a header). */
public enum ItemKind {
	ACTIVITY,
	/**
	 * A business row heads the activities grouped under it.
	 */
	BUSINESS
}
