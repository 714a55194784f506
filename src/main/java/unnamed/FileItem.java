package unnamed;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Date;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A file the application follows (a subscription, a file waiting for validation, an imported
 * file): where it is, what is known of it (size, date, checksum, versions, description), its state
 * against the project, and the entry (owner) its content was read into.
 */
public class FileItem {

	/**
	 * Followed files by category code and absolute, normalized path. The map is shared by all
	 * threads, and an item stays in it until it is removed.
	 */
	private static final Map<String, FileItem> tracked = new ConcurrentHashMap<>();

	private final Path path;
	private final Category2 category;
	private EntryOwner owner;
	private Project2 project;
	private Document2 document;
	private String name = "", originalName = "", label = "", description = "", version = "", creatorVersion = "",
			editorVersion = "", ownerName = "", origin = "", checksum = "", validationInfo = "";
	private long size;
	private int revision;
	private Date lastModified, start = new Date(), end = new Date();
	private EntryStatus status;
	private PendingState pendingState;
	private boolean removed;
	private ProviderSettings provider;

	/** A followed file of the category; it is found again by {@link #find} until it is removed. */
	public FileItem(Path path, Category2 category) {
		this.path = Objects.requireNonNull(path);
		// A null category becomes Category2.NULL so that the key made here matches the one find
		// and remove make.
		this.category = category == null ? Category2.NULL : category;
		Path file = path.getFileName();
		// A root path has no file name, so the whole path is used as the name.
		this.name = this.originalName = file == null ? path.toString() : file.toString();
		// Registering replaces any item already followed under the same key, so find returns the
		// latest one made.
		tracked.put(key(path, this.category), this);
	}

	private static String key(Path path, Category2 category) {
		// Paths naming the same file through "." or ".." give the same key. Symbolic links are not
		// resolved, so a link and its target give two keys.
		return category.getCode() + ":" + path.toAbsolutePath().normalize();
	}

	/** The followed file of the path and category, or null. */
	public static FileItem find(Path path, Category2 category) {
		return path == null ? null : tracked.get(key(path, category == null ? Category2.NULL : category));
	}

	/** The followed file of the path and category, made when there is none yet, shared through the provider. */
	public static FileItem create(Path path, Category2 category, ProviderSettings provider) {
		FileItem item = find(path, category);
		if (item == null) {
			item = new FileItem(path, category);
		}
		// The provider is replaced even on an item found again, and null clears it.
		item.provider = provider;
		return item;
	}

	/** The provider the file is shared through, null for none. */
	public ProviderSettings getProvider() {
		return provider;
	}

	/** Stops following the file; tells whether it was followed. */
	public boolean remove() {
		removed = true;
		// The two-argument remove drops the entry only while it still maps to this item, so a
		// newer item under the same key stays followed. The removed flag is set either way.
		return tracked.remove(key(path, category), this);
	}

	public boolean isRemoved() {
		return removed;
	}

	public Path getPath() {
		return path;
	}

	public Category2 getCategory() {
		return category;
	}

	/** The entry the file's content was read into, or null. */
	public EntryOwner getOwner() {
		return owner;
	}

	public void setOwner(EntryOwner owner) {
		this.owner = owner;
	}

	/** Sets the name of the user who owns the file. */
	public void setOwner(String ownerName) {
		this.ownerName = Objects.toString(ownerName, "");
	}

	public String getOwnerName() {
		return ownerName;
	}

	/** The project following the file. */
	public Project2 getProject() {
		return project;
	}

	public Project2 getSource() {
		return project;
	}

	public void setProject(Project2 project) {
		this.project = project;
	}

	/** The document of the file's group; made in the project's group of the category when asked. */
	public Document2 getDocument(boolean create) {
		if (document == null && create && project != null && project.getConfig() != null)
			document = project.getConfig().archiveFor(category).toDocument();
		return document;
	}

	public void setDocument(Document2 document) {
		this.document = document;
	}

	public Archive toArchive(boolean create) {
		Document2 d = getDocument(create);
		return d != null ? d.getArchive() : null;
	}

	// ---- what is known of the file ----

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = Objects.toString(name, "");
	}

	public String getOriginalName() {
		return originalName;
	}

	public String getLabel() {
		// An empty label falls back to the name.
		return label.isEmpty() ? name : label;
	}

	public void setLabel(String label) {
		this.label = Objects.toString(label, "");
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = Objects.toString(description, "");
	}

	/** The version of the application that wrote the file last. */
	public String getVersion() {
		// The editor's version wins; the creator's is used only when no editor version was set.
		return editorVersion.isEmpty() ? creatorVersion : editorVersion;
	}

	public void setCreatorVersion(String version) {
		this.creatorVersion = Objects.toString(version, "");
	}

	public void setEditorVersion(String version) {
		this.editorVersion = Objects.toString(version, "");
	}

	public String getOrigin() {
		return origin;
	}

	public void setOrigin(String origin) {
		this.origin = Objects.toString(origin, "");
	}

	public String getChecksum() {
		return checksum;
	}

	public void setChecksum(String checksum) {
		this.checksum = Objects.toString(checksum, "");
	}

	public String getValidationInfo() {
		return validationInfo;
	}

	public void setValidationInfo(String info) {
		this.validationInfo = Objects.toString(info, "");
	}

	public int getRevision() {
		return revision;
	}

	public void setRevision(int revision) {
		this.revision = revision;
	}

	public void setSize(long size) {
		this.size = size;
	}

	/** The size of the file: as it is on disk now when asked (and there), else as recorded. */
	public long getLength(boolean onDisk) {
		// The recorded size is returned when the path is not a regular file or its size cannot be
		// read.
		if (onDisk && Files.isRegularFile(path)) {
			try {
				return Files.size(path);
			} catch (IOException e) {
				Log.LOGGER.debug("no size for " + path, e);
			}
		}
		return size;
	}

	public void setLastModified(Date date) {
		this.lastModified = date;
	}

	/** The date of the file: as it is on disk now when asked (and there), else as recorded. */
	public Date getModified(boolean onDisk) {
		if (onDisk && Files.isRegularFile(path)) {
			try {
				return new Date(Files.getLastModifiedTime(path).toMillis());
			} catch (IOException e) {
				Log.LOGGER.debug("no date for " + path, e);
			}
		}
		// With no recorded date, the start of the period is used; it defaults to when this object
		// was made.
		return lastModified != null ? lastModified : start;
	}

	/** The start of the period the file covers (the file's date on disk when asked). */
	public Date getStart(boolean onDisk) {
		// On disk, start and end are both the file's modification date.
		return onDisk ? getModified(true) : start;
	}

	public Date getEnd(boolean onDisk) {
		return onDisk ? getModified(true) : end;
	}

	public void setPeriod(Date start, Date end) {
		// A null bound keeps the one set before.
		if (start != null)
			this.start = start;
		if (end != null)
			this.end = end;
	}

	// ---- state ----

	public void setStatus(EntryStatus status) {
		this.status = status;
	}

	/**
	 * The state of the file against what was recorded: gone, new (never recorded), changed (newer
	 * on disk) or up to date. Without looking at the disk, the state recorded last.
	 */
	public EntryStatus statusFor(boolean fromLocalFS) {
		// Removal wins over everything, including a recorded status.
		if (removed)
			return EntryStatus.DELETED;
		// The recorded status is used only when the disk is not checked and a status was set;
		// otherwise the disk decides.
		if (!fromLocalFS && status != null)
			return status;
		if (!Files.exists(path))
			return EntryStatus.DELETED;
		if (!Files.isReadable(path))
			return EntryStatus.ERROR;
		if (lastModified == null)
			return EntryStatus.NEW;
		// Only a strictly later date counts as changed. When the disk date cannot be read, the
		// recorded date comes back and the file is up to date.
		return getModified(true).after(lastModified) ? EntryStatus.OUTDATED : EntryStatus.UP_TO_DATE;
	}

	/** Whether the file can be worked on: followed and there. */
	public boolean isReady() {
		return !removed && Files.exists(path);
	}

	/** The step the file waits for, null when it waits for none. */
	public PendingState getPendingState() {
		return pendingState;
	}

	public PendingState getState() {
		return pendingState;
	}

	public void setPendingState(PendingState state, boolean markModified) {
		this.pendingState = state;
		// The owner entry is flagged only when asked and when there is an owner.
		if (markModified && owner != null)
			owner.modified = true;
	}

	@Override
	public String toString() {
		return path.toString();
	}
}
