package unnamed;

/** Making names that can be used as file names. */
public final class NameUtils {

	private NameUtils() {
	}

	/** The name with each character that file systems refuse (and each control character) replaced by '_'. */
	public static String toSafeName(String name) {
		if (name == null)
			return "";
		StringBuilder safe = new StringBuilder(name.length());
		// Example: "a:b/c" becomes "a_b_c"; characters 0 to 31 are replaced as well.
		for (char c : name.toCharArray())
			safe.append(c < 32 || "\\/:*?\"<>|".indexOf(c) >= 0 ? '_' : c);
		return safe.toString();
	}

	/** The name trimmed, with runs of blanks made one '_' and no dots or '_' at its ends. */
	public static String normalizeName(String name) {
		if (name == null)
			return "";
		String normal = name.trim().replaceAll("\\s+", "_").replaceAll("_{2,}", "_");
		// Example: "  .my  file_ " is trimmed to ".my  file_", becomes ".my_file_", and ends as
		// "my_file".
		return normal.replaceAll("^[._]+|[._]+$", "");
	}
}
