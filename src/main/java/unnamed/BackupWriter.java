package unnamed;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

/**
 * Writes the data part of a file again, from its data offset on: the file is first copied to a
 * backup, cut at the offset, and the backup is removed once the writer is closed.
 */
public class BackupWriter extends OutputStream {

	private final Path backup;
	private final RandomAccessFile out;

	public BackupWriter(File file, long totalLength, long dataOffset) throws IOException {
		// The offset may reach the larger of the given and the actual length; a negative or larger
		// one is refused before anything is copied.
		if (dataOffset < 0 || dataOffset > Math.max(totalLength, file.length()))
			throw new IOException("Invalid data offset: " + dataOffset);
		this.backup = file.toPath().resolveSibling(file.getName() + ".bak");
		// The backup is made before the file is cut, so the data past the offset still exists
		// while writing; only close() removes it.
		Files.copy(file.toPath(), backup, StandardCopyOption.REPLACE_EXISTING);
		this.out = new RandomAccessFile(file, "rw");
		// Cuts everything from the offset on; the writes then follow the kept head.
		out.setLength(dataOffset);
		out.seek(dataOffset);
	}

	@Override
	public void write(int b) throws IOException {
		out.write(b);
	}

	@Override
	public void write(byte[] buffer, int offset, int length) throws IOException {
		out.write(buffer, offset, length);
	}

	@Override
	public void close() throws IOException {
		out.close();
		Files.deleteIfExists(backup);
	}
}
