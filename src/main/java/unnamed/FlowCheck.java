package unnamed;

/**
 * The switches the dialogs test when they finish building: cleared (0) unless set, in which
 * case a dialog keeps the flow slots it found.
 */
public final class FlowCheck {

	/**
	 * Both start at 0; volatile, so a value set on another thread is seen by the dialogs.
	 */
	private static volatile int option;
	private static volatile int picker;

	private FlowCheck() {
	}

	/** The switch of the option dialog. */
	public static int optionValue() {
		return option;
	}

	/** The switch of the date and time picker. */
	public static int pickerValue() {
		return picker;
	}
}
