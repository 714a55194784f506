package unnamed;

/**
 * The flow slots that the dialogs and the snapping code share: an array of ints, read and
 * replaced whole.
 */
public final class FlowState {

	/**
	 * Volatile covers the reference only: a replaced array is seen by every thread, but writes
	 * into its elements are not ordered.
	 */
	private static volatile int[] slots;

	private FlowState() {
	}

	/** The slots; null until some code has set them. */
	public static int[] get() {
		return slots;
	}

	/**
	 * The same array that get returns.
	 */
	public static int[] flags() {
		return get();
	}

	public static void set(int[] values) {
		slots = values;
	}
}
