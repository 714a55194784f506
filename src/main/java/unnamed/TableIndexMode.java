package unnamed;

/**
 * The context of the column tables: it tells whether the tables are in index mode
 * (their cells show row indexes instead of values).
 */
public class TableIndexMode {

	/**
	 * Volatile so that a change is seen by every table. The array is shared as given.
	 */
	private static volatile Counter[] indexMode;

	/** The counters of the index mode; null when the tables are not in index mode. */
	public static Counter[] getIndexMode() {
		return indexMode;
	}

	public static void setIndexMode(Counter[] counters) {
		indexMode = counters;
	}
}
