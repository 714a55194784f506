package unnamed;

/** Shared tables of the flow checks in the dialogs and the tools; null in normal runs, which makes the checks take their plain path. */
public final class FlagStore {
	private static String[] flags;
	private static Counter[] counters;

	private FlagStore() {
	}

	/**
	 * Returns the stored array itself; callers share it.
	 */
	public static String[] get() {
		return flags;
	}

	public static void set(String[] values) {
		// Stores the caller's array as it is.
		flags = values;
	}

	public static Counter[] getCounters() {
		return counters;
	}
}
