package unnamed;

/** What the buttons of the licence dialog do; kept as their action command. */
public enum ButtonAction2 {
	NONE,
	ACTIVATE_LICENSE,
	DEACTIVATE_LICENSE;

	/** The action of the given command; {@link #NONE} for an unknown one. */
	public static ButtonAction2 fromName(String name) {
		for (ButtonAction2 action : values()) {
			// An exact, case-sensitive match; null gives NONE.
			if (action.name().equals(name)) {
				return action;
			}
		}
		return NONE;
	}
}
