package unnamed;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Where the content of a group or a tracked file comes from: the file (or the bytes it was read
 * from), its origin, the category it is filed under, and the state of its import.
 */
public class EntryOwner {

	/** The bytes the content was read from. */
	public byte[] bytes;
	/** The data of the import result. */
	public byte[] data;
	/** The state of the import, as shown. */
	public String status = "";
	public String name = "", description = "";
	public int id;
	public boolean modified, pending;

	private Path path;
	private Object content;
	private FileItem fileItem;
	private Archive archive;
	private String origin;
	/**
	 * Never null: the setter turns null into Category2.NULL.
	 */
	private Category2 category = Category2.NULL;

	public EntryOwner() {
	}

	public EntryOwner(Path path, Category2 category) {
		this.path = path;
		// Goes through the setter so that a null category becomes Category2.NULL here as well.
		setCategory(category);
	}

	/** The file the content belongs to, or null. */
	public Path getPath() {
		return path;
	}

	public void setPath(Path path) {
		this.path = path;
	}

	/** The content read for the entry (shared by the entries of the same file). */
	public Object getContent() {
		return content;
	}

	public void setContent(Object content, boolean markModified) {
		this.content = content;
		// Passing false replaces the content and leaves the modified flag as it was.
		if (markModified)
			modified = true;
	}

	public FileItem getFileItem() {
		return fileItem;
	}

	public void setFileItem(FileItem item) {
		this.fileItem = item;
	}

	/** The group made from the entry, or null. */
	public Archive getArchive() {
		return archive;
	}

	public void setArchive(Archive archive) {
		this.archive = archive;
	}

	/** Where the file came from (a share, a server), or null for a local file. */
	public String getOrigin() {
		return origin;
	}

	public void setOrigin(String origin) {
		this.origin = origin;
	}

	public Category2 getCategory() {
		return category;
	}

	public void setCategory(Category2 category) {
		this.category = category == null ? Category2.NULL : category;
	}

	/** Reads the bytes of the file again; keeps the old ones when it can't be read. */
	public void refresh() {
		// A missing path or a path that is not a regular file leaves the bytes and the modified
		// flag unchanged.
		if (path == null || !Files.isRegularFile(path))
			return;
		try {
			bytes = Files.readAllBytes(path);
			// The flag is cleared only after a full read. On an IO error the old bytes stay and
			// the error is logged.
			modified = false;
		} catch (IOException e) {
			Log.LOGGER.warn("cannot read " + path, e);
		}
	}

	@Override
	public String toString() {
		// An empty name falls back to the path, when there is one.
		return name.isEmpty() && path != null ? path.toString() : name;
	}
}
