package unnamed;

import java.io.File;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Recognises recordings of a platine (a measuring plate) by the names the recorder gives their
 * files: "platine" or "plat" followed by a number somewhere in the name, case ignored.
 */
public final class PlatineMatcher {

	/**
	 * A non-letter or the start must come before "plat", so "template" does not match. Digits are
	 * optional, so a bare "plat" matches.
	 */
	private static final Pattern NAME = Pattern.compile("(^|[^a-z])plat(ine)?[ _-]?\\d*([^a-z]|$)");

	private PlatineMatcher() {
	}

	/** Whether the file is a readable file whose name marks it as a platine recording. */
	public static boolean matches(File file) {
		if (file == null || !file.isFile() || !file.canRead())
			return false;
		String name = file.getName().toLowerCase(Locale.ROOT);
		int dot = name.lastIndexOf('.');
		// The extension is cut off first, so "plat_3.csv" is tested as "plat_3".
		return NAME.matcher(dot < 0 ? name : name.substring(0, dot)).find();
	}
}
