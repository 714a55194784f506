package unnamed;

/** Sizes of pop-up menus; of the pop-ups open at once, the largest is shown. */
public enum PopupSize {
	/**
	 * Declared from smallest to largest. ordinal() and compareTo follow this order.
	 */
	SMALL,
	MEDIUM,
	LARGE
}
