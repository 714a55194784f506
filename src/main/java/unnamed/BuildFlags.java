package unnamed;

import java.io.File;
import java.nio.file.Path;

/**
 * Switches fixed when the program is built, and the way it places the files it writes: a
 * relative name goes into the given directory, an absolute one stays where it points.
 */
public final class BuildFlags {

	/** Set in the released program: platform checks return as soon as they know the answer. */
	private static final int FLAG_VALUE = 1;

	private BuildFlags() {
	}

	public static int getFlagValue() {
		return FLAG_VALUE;
	}

	/** The first mode switch of the dialogs' checks: set (non-zero) in the released program. */
	public static int primaryMode() {
		return FLAG_VALUE;
	}

	/** The second mode switch of the dialogs' checks: clear (zero) in the released program. */
	public static int secondaryMode() {
		// This is always one less than FLAG_VALUE, so the two switches are opposite only while
		// FLAG_VALUE is 1. Changing FLAG_VALUE moves both.
		return FLAG_VALUE - 1;
	}

	/** The manifest file of the installation folder (the shared one when site); null when there is none. */
	public static File resolveDirectory(File folder, boolean site) {
		// A null folder gives null without building a Manifest.
		return folder == null ? null : new Manifest(folder, false, site).getFile();
	}

	/** The file of the given name in the directory (the name alone when it is absolute). */
	public static File resolveFile(Path directory, String name) {
		File file = new File(name);
		// With no directory, a relative name is left as it is.
		if (file.isAbsolute() || directory == null)
			return file;
		return directory.resolve(name).toFile();
	}
}
