package unnamed;

/**
 * Builds the keys under which the properties of an object are looked up: the property name,
 * optionally an index range and qualifier flags, or a variant and level.
 */
public final class LookupKey {

	private LookupKey() {
	}

	/** The plain key of the property. */
	public static String of(String name) {
		return name == null ? "" : name;
	}

	/** The key of the property's default value. */
	public static String defaultKey(String name) {
		return of(name) + "#default";
	}

	/**
	 * The key of the property between two indexes (-1 for none) with five qualifier flags;
	 * without indexes and flags, the plain key.
	 */
	public static String buildKey(String name, int from, int to, boolean f1, boolean f2, boolean f3, boolean f4,
			boolean f5) {
		StringBuilder key = new StringBuilder(of(name));
		// The range is written when either index is set, e.g. ("w", 2, -1) gives "w[2:-1]".
		if (from >= 0 || to >= 0)
			key.append('[').append(from).append(':').append(to).append(']');
		boolean[] flags = { f1, f2, f3, f4, f5 };
		StringBuilder bits = new StringBuilder();
		for (boolean flag : flags)
			bits.append(flag ? '1' : '0');
		// Flags are written only when one is set, e.g. f2 and f5 give "/01001"; all false add
		// nothing.
		if (bits.indexOf("1") >= 0)
			key.append('/').append(bits);
		return key.toString();
	}

	/** Same as {@link #buildKey}. */
	public static String create(String name, int from, int to, boolean f1, boolean f2, boolean f3, boolean f4,
			boolean f5) {
		return buildKey(name, from, to, f1, f2, f3, f4, f5);
	}

	/** The key of a variant of the property at a level (-1 for any level). */
	public static String buildVariantKey(String name, int variant, int level) {
		return of(name) + '@' + variant + (level >= 0 ? "." + level : "");
	}

	/** A key read back: the whole key as written, and the property name it starts with. */
	public String rawName = "", baseName = "";

	/** The key as written; its base name ends before an index range, flags, variant or default mark. */
	public LookupKey(String raw) {
		rawName = raw == null ? "" : raw;
		int end = rawName.length();
		// The base name ends at the earliest mark of any kind, e.g. "w[2:5]/01001" gives "w".
		for (char c : new char[] { '[', '/', '@', '#' }) {
			int i = rawName.indexOf(c);
			if (i >= 0 && i < end)
				end = i;
		}
		baseName = rawName.substring(0, end);
	}
}
