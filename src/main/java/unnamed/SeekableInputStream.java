package unnamed;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

/** Reads a file from any position, up to a given length (the rest of the file is not read). */
public class SeekableInputStream extends InputStream {

	private final RandomAccessFile file;
	private final long length;

	public SeekableInputStream(File file, long length) throws IOException {
		this.file = new RandomAccessFile(file, "r");
		// A length past the end of the file is cut to the file's length, so reads stop at
		// whichever comes first.
		this.length = Math.min(length, this.file.length());
	}

	/** Moves to the position; the next read starts there. */
	public void seek(long position) throws IOException {
		// Seeking exactly to the length is allowed; the next read then returns -1.
		if (position < 0 || position > length)
			throw new IOException("Position " + position + " is outside 0.." + length);
		file.seek(position);
	}

	public long getPosition() throws IOException {
		return file.getFilePointer();
	}

	@Override
	public int read() throws IOException {
		return file.getFilePointer() < length ? file.read() : -1;
	}

	@Override
	public int read(byte[] buffer, int offset, int count) throws IOException {
		long left = length - file.getFilePointer();
		if (left <= 0)
			return -1;
		// The count is clipped to what is left, so the result always fits in an int.
		return file.read(buffer, offset, (int) Math.min(count, left));
	}

	@Override
	public int available() throws IOException {
		// Never negative and never above Integer.MAX_VALUE.
		return (int) Math.min(Integer.MAX_VALUE, Math.max(0, length - file.getFilePointer()));
	}

	@Override
	public void close() throws IOException {
		file.close();
	}
}
