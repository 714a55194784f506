package unnamed;

/** Options of the configuration table: with {@link #debug}, its edits are written to the console. */
public class AppConfig2 {
	/**
	 * Public and mutable, so callers can switch console output on or off after construction.
	 */
	public boolean debug;

	/**
	 * The flag is only stored; nothing is read or written here.
	 */
	public AppConfig2(boolean debug) {
		this.debug = debug;
	}
}
