package unnamed;

/** The validation step a followed file waits for: sent for validation, refused, or validated. */
public enum PendingState {
	/**
	 * The constants carry no data or transitions. Their ordinals change if entries are reordered.
	 */
	PENDING,
	REFUSED,
	VALIDATED
}
