package unnamed;

/** Shared table of the flow checks in the dialogs; null in normal runs, which makes the checks take their plain path. */
public final class FlagStore {
	private static String[] flags;

	private FlagStore() {
	}

	public static String[] get() {
		return flags;
	}

	public static void set(String[] values) {
		flags = values;
	}
}
