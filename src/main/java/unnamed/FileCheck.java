package unnamed;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

/** Checks that a file is really there to be read: an existing, readable, regular file. */
public final class FileCheck {
	public static final FileCheck INSTANCE = new FileCheck();

	private FileCheck() {
	}

	public boolean exists(File file) {
		// A null file is not there.
		return file != null && exists(file.toPath());
	}

	public boolean exists(Path path) {
		return path != null && Files.isRegularFile(path) && Files.isReadable(path);
	}
}
