package unnamed;

import java.io.File;

/** Shared file values. */
public final class FileConstants {

	/** The empty path: the file of a section that has no file yet. */
	public static final File EMPTY_FILE = new File("");

	/**
	 * Only holds constants; it is never instantiated.
	 */
	private FileConstants() {
	}
}
