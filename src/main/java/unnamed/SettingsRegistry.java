package unnamed;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Keeps the counters that loaders and checks register to count their progress and errors. */
public final class SettingsRegistry {

	/**
	 * A copy-on-write list lets callers read the counters while others register or unregister.
	 */
	private static final List<Counter> counters = new CopyOnWriteArrayList<>();

	private SettingsRegistry() {
	}

	public static void register(Counter counter) {
		// Null and a counter already present (by equals) are ignored.
		if (counter != null && !counters.contains(counter))
			counters.add(counter);
	}

	public static void unregister(Counter counter) {
		counters.remove(counter);
	}

	/** The registered counters, never null. */
	public static Counter[] getCounters() {
		// The array is a snapshot, so later registrations do not show in it.
		return counters.toArray(new Counter[0]);
	}
}
