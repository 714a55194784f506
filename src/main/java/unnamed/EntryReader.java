package unnamed;

import java.io.IOException;
import java.nio.file.Path;

import app.math.PointD3;

/**
 * Reads one entry of an archive stream: its type, folder id and title, its property block (see
 * {@link HeaderReader}), its position (x, y, z) and its length and bytes. Every format name and
 * option of a stream lays its entries out alike.
 */
public final class EntryReader {

	/** Entries above this length are taken for a damaged stream. */
	private static final long MAX_ENTRY_BYTES = Integer.MAX_VALUE - 8;

	/**
	 * Static helpers only; no instances.
	 */
	private EntryReader() {
	}

	/**
	 * The next entry; its position is taken into the settings' frame when there are settings. Its
	 * title is the file name of the source path when it has none.
	 */
	public static Daf read(ByteReader reader, Settings settings, String formatName, String formatOption, Path path)
			throws IOException {
		// The fields are read in the order they sit in the stream; reading them in any other order
		// would misread everything after.
		int type = reader.readInt();
		long folderId = reader.readLong();
		String title = reader.readUTF();
		ConfigStore attributes = HeaderReader.readProperties(reader);
		double x = reader.readDouble(), y = reader.readDouble(), z = reader.readDouble();
		long length = reader.readLong();
		// A negative length or one above the limit stops the read before any buffer is made for
		// it. Keeping within the limit also makes the cast to int exact.
		if (length < 0 || length > MAX_ENTRY_BYTES)
			throw new IOException("bad entry length " + length + " of " + title);
		byte[] data = new byte[(int) length];
		reader.readFully(data);
		// The title is replaced only after the data has been read, so the stream position does not
		// depend on it.
		if (title.isEmpty() && path != null && path.getFileName() != null)
			title = path.getFileName().toString();
		// Without settings, the raw coordinates are kept as read.
		PointD3 position = settings != null ? settings.createPoint(x, y, z, true) : new PointD3(x, y, z);
		return new Daf(type, folderId, title, attributes, position, data);
	}
}
