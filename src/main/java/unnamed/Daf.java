package unnamed;

import java.io.File;
import java.util.List;
import java.util.Map;

import app.math.Matrix4Store;
import app.math.PointD3;

/**
 * One entry of an archive stream (see {@link EntryReader}): a file of one of the {@link DataFormat}s
 * (its type), the folder it is filed in, its title and attributes, where it is placed and its bytes.
 * After it was imported, {@link #finish()} lets go of the bytes.
 */
public class Daf {

	/** Takes an entry into a document, in place of adding it to the document's group. */
	public interface Importer {
		void importEntry(Daf entry, Document2 document, ExportOptions exportOptions, boolean releaseArt, int size,
				File references, Map<String, List<ZipEntryPath>> zippedFilesCache);
	}

	private final int type;
	private final long folderId;
	private final String title;
	private final ConfigStore attributes;
	private final PointD3 position;
	/**
	 * Taken from the bytes at construction, so it still gives the size after finish.
	 */
	private final long size;
	private byte[] data;
	private boolean finished;

	public Daf(int type, long folderId, String title, ConfigStore attributes, PointD3 position, byte[] data) {
		this.type = type;
		this.folderId = folderId;
		// Null title, attributes, position and bytes are replaced, so the getters never return
		// null.
		this.title = title == null ? "" : title;
		this.attributes = attributes != null ? attributes : new ConfigStore();
		this.position = position != null ? position : new PointD3(0, 0, 0);
		this.data = data != null ? data : new byte[0];
		this.size = this.data.length;
	}

	/** The name of an entry type: that of its data format, else its number. */
	public static String typeName(int type) {
		DataFormat[] formats = DataFormat.values();
		// The type is an ordinal of DataFormat, so reordering the enum changes what stored types
		// mean; one out of range shows as "#" and its number.
		return type >= 0 && type < formats.length ? formats[type].name() : "#" + type;
	}

	public int getType() {
		return type;
	}

	public long getFolderId() {
		return folderId;
	}

	public String getTitle() {
		return title;
	}

	public long getSize() {
		return size;
	}

	public PointD3 getPosition() {
		return position;
	}

	public ConfigStore getAttributes() {
		return attributes;
	}

	/** The bytes of the entry; none once it is finished. */
	public byte[] getData() {
		return data;
	}

	/** Whether the entry is of a known type and has a title. */
	public boolean isValid() {
		return type >= 0 && type < DataFormat.values().length && !title.isEmpty();
	}

	/** Places the entry by the transform (from the stream's coordinates to the project's). */
	public void applyTransform(Matrix4Store transform) {
		if (transform != null)
			transform.transform(position);
	}

	/** Sets an attribute; unless {@code replace}, one that is set already is kept. */
	public void setAttribute(String key, String value, boolean replace) {
		if (replace || !attributes.contains(key))
			attributes.put(key, value);
	}

	/** The entry was imported: its bytes are let go. */
	public void finish() {
		// An empty array, not null, so callers of getData need no null check.
		data = new byte[0];
		finished = true;
	}

	public boolean isFinished() {
		return finished;
	}

	@Override
	public String toString() {
		return title + " (" + typeName(type) + ", " + size + " bytes)";
	}
}
