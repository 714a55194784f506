package unnamed;

import java.awt.Color;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/**
 * A group of a project's content (a layer): it holds nodes and sub-groups, has a name, label,
 * title and colour, dates, properties, and flags for how it is drawn. It belongs to an owner (the
 * context, settings, loader or project that made it) and may show a document.
 */
public class Archive extends Node4 {

	/**
	 * Static, so the switch applies to every group; volatile so a change from one thread is seen
	 * on others.
	 */
	private static volatile boolean enabled = true;

	/** How a texture with layers is stored: one zip archive holding them. */
	public static final AppResources LAYERED = new AppResources("zip");
	/** How a flat texture is stored: a folder of image files. */
	public static final AppResources FLAT = AppResources.FOLDER;

	private final Object context;
	/**
	 * Copy-on-write lists let the forEach walks run while groups or nodes are added.
	 */
	private final List<Archive> children = new CopyOnWriteArrayList<>();
	private final List<Node4> nodes = new CopyOnWriteArrayList<>();
	private final List<String> labels = new ArrayList<>();
	private final ObjectProperties properties = new ObjectProperties();
	private Archive parent;
	private EntryOwner owner;
	private ArchiveLoader loader;
	private Document2 document;
	private Path path, sourcePath;
	private NodeInfo format;
	private String name = "", title = "", description = "", providerId = "", statusText;
	private long id;
	private int status, order, level;
	private Color color = Color.GRAY;
	private Date created = new Date(), modified, start, end, timestamp;
	private boolean hidden, pinned, deferred, flagged, locked, deletable = true, legacy;
	/**
	 * Boxed so that applyDrawState can take null as "leave as it is". The boolean getters treat
	 * anything but TRUE as false.
	 */
	private Boolean drawn = Boolean.TRUE, drawnInMap = Boolean.TRUE, drawn3D = Boolean.TRUE, nameShown = Boolean.TRUE;
	private int flags;

	/** A group without an owner (for groups that make their content themselves). */
	protected Archive() {
		this((Object) null);
	}

	/** A group made by its owner: an application context, settings, a loader or a project (or none). */
	public Archive(Object context) {
		this.context = context;
		// An owner that is a loader is also kept as the group's loader.
		if (context instanceof ArchiveLoader)
			this.loader = (ArchiveLoader) context;
	}

	/** A group stored in a file of the format; the source path is the file it was made from. */
	public Archive(Path path, Path sourcePath, Object context, boolean legacy, NodeInfo format) {
		this(context);
		this.path = path;
		this.sourcePath = sourcePath;
		this.legacy = legacy;
		this.format = format;
		// The last part of the path becomes the group name; a path with no name part, such as a
		// root, leaves it empty.
		Path file = path == null ? null : path.getFileName();
		if (file != null)
			name = file.toString();
	}

	/** A copy of the group's data rooted at another path. */
	public static Archive withRoot(Archive archive, Path root) {
		// copyFrom adds the same node and sub-group objects, not copies, and their parent stays
		// the original group. Id, status, dates and flags are not carried over.
		Archive a = new Archive(root, archive.sourcePath, archive.context, archive.legacy, archive.format);
		a.copyFrom(archive);
		return a;
	}

	/** The group under the parent whose path is the given one, null if there is none. */
	public static Archive locate(Archive parent, Path path) {
		if (parent == null || path == null)
			return null;
		// Depth first, the group before its children, and the first match wins. Paths are compared
		// with Path.equals, without normalising.
		if (path.equals(parent.path))
			return parent;
		for (Archive child : parent.children) {
			Archive found = locate(child, path);
			if (found != null)
				return found;
		}
		return null;
	}

	/** Whether the file is an archive: a file that starts with the magic number of node files. */
	public static boolean isArchive(File file) {
		if (file == null || !file.isFile())
			return false;
		// Only the first four bytes are read, as a big-endian int. A shorter file throws
		// EOFException and so gives false.
		try (java.io.DataInputStream in = new java.io.DataInputStream(new java.io.FileInputStream(file))) {
			return in.readInt() == NodeFile.getMagic();
		} catch (java.io.IOException e) {
			return false;
		}
	}

	/** Whether archives may be read at all. */
	public static boolean isReadingEnabled() {
		return enabled;
	}

	public static void setReadingEnabled(boolean value) {
		enabled = value;
	}

	private void copyFrom(Archive other) {
		name = other.name;
		title = other.title;
		description = other.description;
		color = other.color;
		labels.addAll(other.labels);
		properties.putAll(other.properties);
		nodes.addAll(other.nodes);
		children.addAll(other.children);
	}

	// ---- owner and context ----

	/** The owner the group was made by (context, settings, loader or project), or null. */
	public Object getOwnerObject() {
		return context;
	}

	/** The settings of the group: those of its project (as {@link #getProject} finds it), else those of the node. */
	@Override
	public Settings getContext() {
		Project2 p = getProject();
		return p instanceof Settings ? (Settings) p : super.getContext();
	}

	public Project2 getProject() {
		if (context instanceof Project2)
			return (Project2) context;
		if (document != null && document.getProject() != null)
			return document.getProject();
		return parent != null ? parent.getProject() : super.getProject();
	}

	/** What keeps the groups of the group's project, null outside a project. */
	@Override
	public ConfigProvider getSettings() {
		return getConfigProvider();
	}

	public EntryOwner getOwner() {
		return owner;
	}

	public void setOwner(EntryOwner owner) {
		this.owner = owner;
	}

	public ArchiveLoader getLoader() {
		return loader;
	}

	public void setLoader(ArchiveLoader loader) {
		this.loader = loader;
	}

	public Document2 getDocument() {
		return document;
	}

	public Document2 toDocument() {
		return document;
	}

	public void setDocument(Document2 document) {
		this.document = document;
	}

	// ---- tree ----

	public Archive getParent() {
		return parent;
	}

	public Archive getParentArchive() {
		return parent;
	}

	private final List<Daf> entries = new CopyOnWriteArrayList<>();

	/** Adds an entry read from an archive stream to the group. */
	public void addEntry(Daf entry) {
		if (entry != null)
			entries.add(entry);
	}

	/** The entries read into the group. */
	public List<Daf> getDafEntries() {
		return Collections.unmodifiableList(entries);
	}

	/** Reads the property block of a folder of an archive stream; every format lays it out alike. */
	public static ConfigStore readFolderMeta(ByteReader reader, String formatName, String formatOption)
			throws java.io.IOException {
		return HeaderReader.readProperties(reader);
	}

	/**
	 * Reads an archive stream of the legacy layout, whose entries all go to the document's group (or the
	 * target group): entries follow each other to the end of the stream. The group takes the root name
	 * and the colour when given. Answers the group.
	 */
	public static Archive readLegacy(ByteReader reader, String formatName, String formatOption, Archive target,
			String rootName, String key, Color color, Document2 document, boolean embedded, boolean releaseArt,
			boolean interleaved, Path sourcePath, app.math.Matrix4Store transform, ExportOptions exportOptions,
			File references, java.util.Map<String, List<ZipEntryPath>> zipIndex, ParserContext context,
			String sourceName, long[] timingData, ConfigStore counts,
			java.util.concurrent.atomic.AtomicInteger processed, java.util.concurrent.atomic.AtomicInteger skipped,
			org.apache.commons.lang3.mutable.MutableInt dataOffset) throws java.io.IOException {
		// The target group wins over the document's group; with neither, nothing is read and null
		// comes back after a warning.
		Archive archive = target != null ? target : document != null ? document.getArchive() : null;
		if (archive == null) {
			context.warn("no group to read " + sourceName + " into");
			return null;
		}
		if (rootName != null)
			archive.setName(rootName, false);
		if (color != null)
			archive.setColor(color);
		// Entries go to the group's own document when it has one, else to the given document.
		Document2 into = archive.getDocument() != null ? archive.getDocument() : document;
		while (reader.available() > 0) {
			// Set before each entry, so after a failed read it holds the start of the entry that
			// failed.
			dataOffset.setValue(reader.position());
			// A null result ends the loop even with bytes left; otherwise entries are read until
			// available() reports none.
			if (ArchiveLoader.readEntry(reader, formatName, formatOption, sourcePath, transform, exportOptions,
					references, zipIndex, embedded, releaseArt, into, archive.getContext(), null, null, null,
					context, timingData, counts, processed, skipped) == null)
				break;
		}
		return archive;
	}

	public void addChild(Archive child) {
		// A group is never its own child and is never added twice. Only the child's parent field
		// changes; a former parent's list is not touched.
		if (child != null && child != this && !children.contains(child)) {
			child.parent = this;
			children.add(child);
		}
	}

	/** Hangs the group under this one; the flag marks the change. */
	public void attach(Archive child, boolean notify) {
		addChild(child);
		touch(notify);
	}

	/** The group new content goes to: the first group under this one, or this one without any. */
	public Archive getDefault() {
		// The first sub-group in the order they were added.
		return children.isEmpty() ? this : children.get(0);
	}

	/** The first group here or below that is not hidden; with the fallback, the default group when all are. */
	public Archive lookupActive(boolean fallback) {
		// A hidden group is passed over, but its children are still searched. Nested calls pass
		// false, so the default group is the fallback only at the top.
		if (!hidden)
			return this;
		for (Archive c : children) {
			Archive a = c.lookupActive(false);
			if (a != null)
				return a;
		}
		return fallback ? getDefault() : null;
	}

	/** The position of the group among its parent's groups, -1 for a root group. */
	public int getIndex() {
		// Also -1 when the parent no longer lists this group.
		return parent == null ? -1 : parent.children.indexOf(this);
	}

	/** Empties the group: its nodes and groups are taken out. */
	public void reset() {
		nodes.clear();
		// The children lose their parent before the list is emptied. The group always counts as
		// modified afterwards.
		for (Archive c : children)
			c.parent = null;
		children.clear();
		touch(true);
	}

	public ConfigProvider getConfigProvider() {
		Project2 p = getProject();
		return p == null ? null : p.getConfigProvider();
	}

	/** Whether the group is shown to the device (view): it is drawn in 3D and not hidden. */
	public boolean isVisibleFor(AudioDevice device) {
		return !hidden && Boolean.TRUE.equals(drawn) && Boolean.TRUE.equals(drawn3D);
	}

	/** Whether the group shows in the 3D views: it is drawn there and not hidden. */
	public boolean isShown3d() {
		return !hidden && Boolean.TRUE.equals(drawn) && Boolean.TRUE.equals(drawn3D);
	}

	/** Whether the group shows on the map: it is drawn there and not hidden. */
	public boolean isShownMap() {
		return !hidden && Boolean.TRUE.equals(drawn) && Boolean.TRUE.equals(drawnInMap);
	}

	/** Gets the group's content ready for reading: its file must be there. */
	@Override
	public void prepare() {
		if (!load())
			Log.LOGGER.warn("missing file of group " + getName() + ": " + path);
	}

	public void add(Archive child) {
		addChild(child);
	}

	/** Puts the node into the group, then tells the listeners when asked. */
	public void add(Node4 node, boolean notify) {
		// Listeners hear of the node only after it is placed, and never of a null node.
		add(node);
		if (notify && node != null)
			getEvents().fire(ChangeKind.ITEM_ADDED, this, false, node);
	}

	/** Puts the node into the group (a group goes under this one as a sub-group). */
	public void add(Node4 node) {
		// Sub-groups go into the child list; any other node is handed to setArchive with this
		// group.
		if (node instanceof Archive)
			addChild((Archive) node);
		else if (node != null)
			node.setArchive(this);
	}

	public Archive getChild(int index) {
		return children.get(index);
	}

	public int getChildCount() {
		return children.size();
	}

	public int childCount() {
		return children.size();
	}

	public List<Archive> getMembers() {
		return Collections.unmodifiableList(children);
	}

	public void forEachChild(Consumer<Archive> action) {
		children.forEach(action);
	}

	public void forEachGroup(Consumer<Archive> action) {
		children.forEach(action);
	}

	/** Runs the action on this group and every group below it. */
	public void forEachArchive(Consumer<Archive> action) {
		action.accept(this);
		for (Archive child : children)
			child.forEachArchive(action);
	}

	public void addNode(Node4 node) {
		if (node != null && !nodes.contains(node))
			nodes.add(node);
	}

	public boolean removeNode(Node4 node) {
		return nodes.remove(node);
	}

	/** Runs the action on the nodes of this group and of the groups below it. */
	public void forEachNode(Consumer<Node4> action) {
		nodes.forEach(action);
		for (Archive child : children)
			child.forEachNode(action);
	}

	public void forEachItem(Consumer<Node4> action) {
		forEachNode(action);
	}

	public void forEach(Consumer<Node4> action) {
		nodes.forEach(action);
	}

	/** With deep, the nodes of this group and of the groups below it; else only this group's own nodes. */
	public List<Node4> getNodes(boolean deep) {
		// The shallow list is a new list, so callers may change it.
		return deep ? getNodes() : new ArrayList<>(nodes);
	}

	/** The nodes of this group and of the groups below it. */
	public List<Node4> getNodes() {
		List<Node4> all = new ArrayList<>();
		forEachNode(all::add);
		return all;
	}

	/** The node of the object and the nodes under it in its group; empty for an object that is no node. */
	public static List<Node4> collectNodes(SceneObject object) {
		List<Node4> found = new ArrayList<>();
		if (!(object instanceof Node4))
			return found;
		Node4 node = (Node4) object;
		found.add(node);
		if (node.getArchive() != null)
			node.getArchive().forEachNode(n -> {
				// A node counts as under the object when the object is among its ancestors by
				// getParentNode; nodes of sub-groups are walked too. With object A, child B and
				// grandchild C, this gives [A, B, C], in walk order after A.
				for (Node4 p = n.getParentNode(); p != null; p = p.getParentNode())
					if (p == node) {
						found.add(n);
						break;
					}
			});
		return found;
	}

	public Node4 firstNode() {
		return nodes.isEmpty() ? null : nodes.get(0);
	}

	public Node4 getNode() {
		return firstNode();
	}

	public int size() {
		return nodes.size();
	}

	public boolean isEmpty() {
		// Empty means neither nodes nor sub-groups; size() counts only the group's own nodes.
		return nodes.isEmpty() && children.isEmpty();
	}

	/** The number of nodes in this group and below it. */
	public long getSize() {
		// Sums the own nodes of the whole subtree, as a long.
		long n = nodes.size();
		for (Archive child : children)
			n += child.getSize();
		return n;
	}

	public int getLevel() {
		// The stored level counts only for a root group; below it, the level is the parent's plus
		// one. A root at level 2 gives children at 3.
		return parent == null ? level : parent.getLevel() + 1;
	}

	public int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	// ---- identity and description ----

	/** The id the group was stored with; a group never stored has the id it got as a node. */
	@Override
	public long getId() {
		// An id of 0 counts as unset, so it falls back to the node's id.
		return id != 0 ? id : super.getId();
	}

	public long id() {
		return getId();
	}

	public void setId(long id) {
		this.id = id;
	}

	/**
	 * Widened to long; a negative int stays negative.
	 */
	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	/** Renames the group; the flag marks the change (the group then counts as modified). */
	public void setName(String name, boolean notify) {
		// Null becomes the empty text.
		this.name = Objects.toString(name, "");
		touch(notify);
	}

	public String getTitle() {
		// An empty title falls back to the name; getLabel falls back to this when no label is set.
		return title.isEmpty() ? name : title;
	}

	public void setTitle(String title, boolean notify) {
		this.title = Objects.toString(title, "");
		touch(notify);
	}

	public String getLabel() {
		return labels.isEmpty() ? getTitle() : labels.get(0);
	}

	public void setLabel(String label, boolean notify) {
		labels.clear();
		if (label != null)
			labels.add(label);
		touch(notify);
	}

	public void addLabel(String label, boolean notify) {
		if (label != null && !labels.contains(label))
			labels.add(label);
		touch(notify);
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = Objects.toString(description, "");
	}

	public String getSummary() {
		return getTitle() + " (" + getSize() + ")";
	}

	public String getProviderId() {
		return providerId;
	}

	public void setProviderId(String providerId) {
		this.providerId = Objects.toString(providerId, "");
	}

	public String getStatusText() {
		return statusText;
	}

	public void setStatusText(String text) {
		this.statusText = text;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public Color getColor() {
		return color;
	}

	public void setColor(Color color) {
		if (color != null)
			this.color = color;
	}

	/** A darker shade of the group's colour for borders. */
	public Color getBorderColor() {
		// color is never null (setColor skips null, and the record default is grey). darker()
		// gives a new colour at about 70% of the brightness.
		return color.darker();
	}

	/** The file the group is stored in, null for none. */
	public Path getFilePath() {
		return path;
	}

	@Override
	public String getPath() {
		return path == null ? "" : path.toString();
	}

	public Path getSourcePath() {
		return sourcePath;
	}

	public NodeInfo getFormat() {
		return format;
	}

	public boolean isLegacy() {
		return legacy;
	}

	// ---- dates ----

	public Date getCreationDate() {
		return created;
	}

	public void setCreated(Date date) {
		if (date != null)
			this.created = date;
	}

	public Date getModificationDate() {
		return modified;
	}

	public void setModified(Date date, boolean notify) {
		this.modified = date;
		// With notify, the same date climbs to every group above, so the whole chain counts as
		// modified. Without it only this group changes, and null clears the date.
		if (notify && parent != null)
			parent.setModified(date, true);
	}

	public Date getLastModified() {
		return modified != null ? modified : created;
	}

	public void setLastModified(Date date, boolean notify) {
		setModified(date, notify);
	}

	public Date getTimestampDate() {
		return timestamp != null ? timestamp : getLastModified();
	}

	@Override
	public long getTimestamp() {
		// Milliseconds since the epoch: of the timestamp, else the last modification, else the
		// creation.
		return getTimestampDate().getTime();
	}

	public void setTimestamp(Date date, boolean notify) {
		this.timestamp = date;
		touch(notify);
	}

	public Date getStart() {
		return start;
	}

	public void setStart(Date start) {
		this.start = start;
	}

	public Date getEnd() {
		return end;
	}

	public void setEnd(Date end, boolean notify) {
		this.end = end;
		touch(notify);
	}

	private void touch(boolean notify) {
		// Without notify nothing is recorded; with it, the current time goes to this group and
		// every group above it.
		if (notify)
			setModified(new Date(), true);
	}

	/** The category the group stands for in its project (the key its provider keeps it under), NULL when none. */
	public Category2 getDescriptor() {
		ConfigProvider provider = getConfigProvider();
		// The catalog is searched by identity, and the first entry holding this group wins.
		if (provider != null)
			for (java.util.Map.Entry<Category2, Archive> e : provider.getCatalog().entrySet())
				if (e.getValue() == this)
					return e.getKey();
		return Category2.NULL;
	}

	/**
	 * Notes the file the group was exported to, with its sync state and what it was exported for
	 * (project, reference and chart), and marks the group changed.
	 */
	public void updateSource(ChangeSource state, String path, String project, String reference, String chart) {
		properties.put(Property3.FILE_PATH, path);
		properties.put(Property3.VERSION, project);
		properties.put("source.reference", reference);
		properties.put("source.chart", chart);
		// A null state is stored as the name of NONE.
		properties.put("source.state", state == null ? ChangeSource.NONE.name() : state.name());
		touch(true);
	}

	// ---- properties ----

	public ObjectProperties getProperties() {
		return properties;
	}

	@Override
	public String getProperty(String key) {
		Object value = properties.get(key);
		return value == null ? null : value.toString();
	}

	public Object getPropertyValue(String key) {
		return properties.get(key);
	}

	public String getPropertyText(String key) {
		return properties.getString(key);
	}

	public String getAttribute(String key) {
		return properties.getOrDefault(key, "");
	}

	public String getParameter(String key) {
		return getAttribute(key);
	}

	public void setValue(String key, String value, boolean notify) {
		properties.put(key, value);
		touch(notify);
	}

	public void setValue(String key, long value, boolean notify) {
		properties.put(key, value);
		touch(notify);
	}

	/** The group's data as a store of named values, for saving as a record. */
	public ConfigStore toConfigStore() {
		// Property keys get the "property." prefix so fromConfigStore can tell them from the
		// fields. Labels, start, end, timestamp, other flags, drawing state, paths, sub-groups and
		// nodes are not written.
		ConfigStore store = new ConfigStore();
		store.set("id", getId());
		store.set("name", name);
		store.set("title", title);
		store.set("description", description);
		store.set("status", status);
		store.set("order", order);
		store.set("flagged", flagged);
		store.set("color", color.getRGB());
		store.set("created", created.getTime());
		// Written only when set; fromConfigStore reads a missing value as -1, which means no date.
		if (modified != null)
			store.set("modified", modified.getTime());
		for (java.util.Map.Entry<String, Object> e : properties.entries())
			store.set("property." + e.getKey(), e.getValue());
		return store;
	}

	/** A group made from a record written by {@link #toConfigStore()}. */
	public static Archive fromConfigStore(ConfigStore store) {
		Archive a = new Archive(null);
		a.id = store.getLong("id", 0L);
		a.name = store.getString("name", "");
		a.title = store.getString("title", "");
		a.description = store.getString("description", "");
		a.status = store.getInt("status", 0);
		a.order = store.getInt("order", 0);
		a.flagged = store.getBoolean("flagged", false);
		// true keeps the alpha byte, which getRGB wrote into the int.
		a.color = new Color(store.getInt("color", Color.GRAY.getRGB()), true);
		// A record without a creation time gets the current time.
		a.created = new Date(store.getLong("created", System.currentTimeMillis()));
		long m = store.getLong("modified", -1L);
		// Any negative stored value reads as no modification date.
		a.modified = m < 0 ? null : new Date(m);
		for (Object key : store.keys()) {
			String k = String.valueOf(key);
			// Only prefixed keys become properties, with the prefix cut off: "property.colour"
			// gives "colour".
			if (k.startsWith("property."))
				a.properties.put(k.substring("property.".length()), store.get(key));
		}
		return a;
	}

	// ---- flags ----

	public boolean isHidden() {
		return hidden;
	}

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	public boolean isPinned() {
		return pinned;
	}

	public void setPinned(boolean pinned) {
		this.pinned = pinned;
	}

	public boolean isDeferred() {
		return deferred;
	}

	public void setDeferred(boolean deferred) {
		this.deferred = deferred;
	}

	public boolean isFlagged() {
		return flagged;
	}

	public void setFlagged(boolean flagged) {
		this.flagged = flagged;
	}

	public boolean isDeletable() {
		// A locked group is never deletable, whatever the flag says.
		return deletable && !locked;
	}

	public void setDeletable(boolean deletable) {
		this.deletable = deletable;
	}

	public boolean hasFlag(int bit) {
		// bit is an index from 0 to 31: setFlag(3, true) sets the value 8. Java uses only the low
		// five bits of a shift, so 32 acts as 0.
		return (flags & (1 << bit)) != 0;
	}

	public void setFlag(int bit, boolean on) {
		flags = on ? flags | (1 << bit) : flags & ~(1 << bit);
	}

	@Override
	public boolean isDrawn() {
		return Boolean.TRUE.equals(drawn);
	}

	@Override
	public boolean isDrawnInMap() {
		return Boolean.TRUE.equals(drawnInMap);
	}

	public Boolean isDrawn3D() {
		return drawn3D;
	}

	@Override
	public boolean isNameShown() {
		return Boolean.TRUE.equals(nameShown);
	}

	@Override
	public boolean isLocked() {
		return locked;
	}

	/** Sets how the group is drawn; a null value leaves that setting as it is. */
	public void applyDrawState(Boolean drawn, Boolean inMap, Boolean in3D, Boolean nameShown, Boolean locked,
			boolean notify) {
		// touch runs even when every value is null.
		if (drawn != null)
			this.drawn = drawn;
		if (inMap != null)
			this.drawnInMap = inMap;
		if (in3D != null)
			this.drawn3D = in3D;
		if (nameShown != null)
			this.nameShown = nameShown;
		if (locked != null)
			this.locked = locked;
		touch(notify);
	}

	/**
	 * Reads the node tree of the group's file (after the magic number of node files) into its model;
	 * true for a group without a file, false when the file is missing, is no archive or can't be read.
	 */
	public boolean load() {
		if (path == null)
			return true;
		if (!isArchive(path.toFile()))
			return false;
		// Missing files and files that are not archives give false without a log entry; only read
		// failures are logged.
		try (ByteReader in = new ByteReader(new java.io.BufferedInputStream(Files.newInputStream(path)))) {
			// This skips the magic number isArchive already checked, so the tree is read from the
			// bytes after it. The root's file is set first; the cast relies on Model making the
			// root with RootData.
			in.readInt();
			((RootData) getHierarchy().getPayload()).setFile(path.toFile());
			getHierarchy().read(in);
			return true;
		} catch (java.io.IOException e) {
			Log.LOGGER.error("cannot read " + path + ": " + e);
			return false;
		}
	}

	@Override
	public String toString() {
		return getTitle();
	}

	// ---- changes, flags and evaluation ----

	private volatile ChangeKind lastChange;
	private final ChangeEvents events = new ChangeEvents();

	/**
	 * Records a change of the group: marks it modified when asked, and hands the change up to the
	 * parent groups when its scope is global.
	 */
	public void fireChange(ChangeKind kind, boolean notify, ChangeScope scope) {
		lastChange = kind;
		touch(notify);
		// Only the global scope climbs to the groups above; null or any other scope stays here.
		if (scope == ChangeScope.globally && parent != null)
			parent.fireChange(kind, notify, scope);
	}

	public void record(ChangeKind kind, boolean notify, ChangeScope scope) {
		fireChange(kind, notify, scope);
	}

	/** Records a change of this group alone. */
	public void mark(ChangeKind kind, boolean notify) {
		fireChange(kind, notify, null);
	}

	/** The changes fired on the group: those of its document, else the group's own. */
	public ChangeEvents getEvents() {
		Document2 d = getDocument();
		// The group's own events are used only while it has no document.
		return d != null ? d.getEvents() : events;
	}

	/** Tells the listeners of the group's events that it changed, so that what shows it is drawn again. */
	public void refresh() {
		getEvents().fire(ChangeKind.GROUP_MODIFIED, this, false, this);
	}

	/** Runs the action on this group and on each group above it, nearest first. */
	public void update(Consumer<Archive> action) {
		// This group first, then each parent up to the top.
		for (Archive a = this; a != null; a = a.parent)
			action.accept(a);
	}

	/** The change recorded last, or null. */
	public ChangeKind getLastChange() {
		return lastChange;
	}

	/** Whether the node belongs to a group. */
	public static boolean contains(PropertyNode node) {
		// Only a Node4 can belong; any other PropertyNode gives false.
		return node instanceof Node4 && ((Node4) node).getArchive() != null;
	}

	/** Evaluates the names of the group's fields and properties, for expressions on it. */
	public Evaluator getEvaluator() {
		return (name, args) -> {
			switch (name) {
			case "name":
				return getName();
			case "title":
				return getTitle();
			case "description":
				return getDescription();
			case "size":
				return size();
			default:
				// Any other name is looked up as a property; args are not used.
				return getPropertyValue(name);
			}
		};
	}

	/** Sets where the group is drawn (in the views, the map or 3D). */
	public void set(DrawMode mode, boolean value, boolean notify) {
		switch (mode) {
		case DRAWN:
			applyDrawState(value, null, null, null, null, notify);
			break;
		case DRAWN_IN_MAP:
			applyDrawState(null, value, null, null, null, notify);
			break;
		case DRAWN_IN_3D:
			applyDrawState(null, null, value, null, null, notify);
			break;
		default:
			// Other modes are kept only as a Boolean property under the mode's name.
			properties.put(mode.name(), value);
			touch(notify);
		}
	}

	/** Sets the flag on this group and on every group below it. */
	public void applyPropertyFlag(DrawMode mode, boolean value, boolean notify) {
		set(mode, value, notify);
		// Recurses over the sub-groups; the nodes themselves are not changed.
		for (Archive child : children)
			child.applyPropertyFlag(mode, value, notify);
	}

	/** The descriptive entries of the group. */
	public ObjectProperties getMetadata() {
		return properties;
	}

	/** Whether the path lies in the directory (or is it). */
	public static boolean isWithin(Path path, Path directory) {
		if (path == null || directory == null)
			return false;
		// Both paths are made absolute and normalised first, so "a/../b" and relative paths
		// compare by where they lead. Path.startsWith compares whole name parts, so /data2 is not
		// within /data.
		return path.toAbsolutePath().normalize().startsWith(directory.toAbsolutePath().normalize());
	}

	/** The document tree of the group's project, or null outside a project. */
	public Camera getCamera() {
		Project2 p = getProject();
		return p != null ? p.getCamera() : null;
	}

	/** The first node of the group, the root of what it holds; null when empty. */
	public Node4 getRootNode() {
		return firstNode();
	}

	/** The group's fields and properties as settings. */
	@Override
	public ConfigStore getConfig() {
		return toConfigStore();
	}

	/** Opens the group for reading (or writing, when asked). */
	public ArchiveState open(boolean writable) {
		return new ArchiveState(this, writable);
	}

	// ---- fields set from install records and imports ----

	/** Sets a text property of the group. */
	public void setAttribute(String key, String value, boolean notify) {
		properties.put(key, value);
		touch(notify);
	}

	/** Sets a date field (a time in milliseconds, or a text such as a checksum). */
	public void setField(DateField field, Object value, boolean notify) {
		properties.put(field.name(), value);
		touch(notify);
	}

	/** Records the length of the group's file, in bytes. */
	public void setLength(long length) {
		properties.put("length", length);
	}

	/** The nodes of the group and the groups below it, without those whose id is ignored. */
	public List<Node4> getEntries(List<Integer> ignoredIds) {
		List<Node4> r = new ArrayList<>();
		forEachNode(n -> {
			// The cast makes contains work: a long would box to Long, which no Integer equals. Ids
			// beyond the int range compare by their low 32 bits.
			if (ignoredIds == null || !ignoredIds.contains((int) n.getId()))
				r.add(n);
		});
		return r;
	}

	// ---- members asked by exports, loaders and views ----

	private Model model;

	/** Takes the sync state of the group's files in the category (as the watcher saw it). */
	public void apply(ChangeSource state, Category2 category) {
		// Keyed by "sync." plus the category's text. A null state stores NONE's name but clears
		// the status text.
		properties.put("sync." + category, state == null ? ChangeSource.NONE.name() : state.name());
		setStatusText(state == null ? null : state.name());
	}

	/** The group's properties (public for loaders, which fill them). */
	@Override
	public ObjectProperties getStore() {
		return properties;
	}

	/** Links the group to a location (its hyperlink). */
	public void attachBrowser(Browser browser, boolean notify) {
		setStyle(browser, notify);
	}

	/** Puts the node into the group at the index (-1: at the end), made visible when the options say. */
	public void insertNode(Node4 node, Document2 document, Option2 options, boolean notify, int index, Object source) {
		if (node == null)
			return;
		nodes.remove(node);
		// The node is removed first, so a node already here moves; -1 or an index past the end
		// appends. The index counts after the removal: with [a, b, c], inserting a at 2 gives [b,
		// c, a].
		nodes.add(index < 0 || index > nodes.size() ? nodes.size() : index, node);
		node.setArchive(this);
		// The document is taken only when the group has none.
		if (this.document == null && document != null)
			setDocument(document);
		// The options can only make the node visible, never hide it.
		if (options != null && options.isVisible())
			node.setVisible(true);
		fireChange(ChangeKind.ITEM_ADDED, notify, null);
	}

	/** Whether the group can be drawn transparent: it holds something drawn in 3D. */
	public boolean supportsTransparency() {
		// getNodes walks the whole subtree, so nodes of sub-groups count.
		return Boolean.TRUE.equals(drawn3D) && !getNodes().isEmpty();
	}

	/** The provider the group was had from, with a copy of its properties. */
	public ProviderSettings getProviderSettings() {
		return new ProviderSettings(providerId, new ObjectProperties(properties));
	}

	/** Numbers the nodes of the group and of those below (property "order"), from the counter by the step. */
	public void startCounting(java.util.concurrent.atomic.AtomicLong counter, int step) {
		// The nodes get counter, counter + step, and so on, in walk order (own nodes first, then
		// sub-groups depth first). Counter 10 and step 5 give 10, 15, 20. The counter is left at
		// the next value, for later calls.
		forEachNode(n -> n.setProperty("order", String.valueOf(counter.getAndAdd(step)), false));
	}

	/** The top group of the tree the group is in. */
	public Archive getTree() {
		Archive a = this;
		while (a.parent != null)
			a = a.parent;
		return a;
	}

	/** Where the group is in its tree: the names of the groups from the top down to it. */
	public Location getLocation() {
		List<String> names = new ArrayList<>();
		// Built from this group upward with each name put in front, so the list reads from the top
		// down.
		for (Archive a = this; a != null; a = a.parent)
			names.add(0, a.getName());
		return new Location(names);
	}

	/** The place of a group in its tree. */
	public static final class Location {
		private final List<String> names;

		Location(List<String> names) {
			this.names = names;
		}

		/** The path from the group at the other location down to this one, by '/'; the full path when not below it. */
		public String relativePath(Location from) {
			// Whole names must match as a prefix. From [root, a] to [root, a, b] gives "b"; from
			// [root, x] it gives "root/a/b"; the same location gives "".
			int n = from != null && from.names.size() <= names.size()
					&& names.subList(0, from.names.size()).equals(from.names) ? from.names.size() : 0;
			return String.join("/", names.subList(n, names.size()));
		}

		@Override
		public String toString() {
			return String.join("/", names);
		}
	}

	/** What goes before the names of the object in the group: its place (from 1) and '_' when ordered. */
	public String prefixFor(SceneObject object, boolean ordered) {
		if (!ordered)
			return "";
		// The group itself is numbered by its place among its parent's groups, a node by its place
		// in this group's own nodes. Anything else, or a place not found, gives no prefix. The
		// third node gives "03_"; past 99 the number has three digits.
		int i = object == this ? getIndex() : object instanceof Node4 ? nodes.indexOf(object) : -1;
		return i < 0 ? "" : String.format("%02d_", i + 1);
	}

	/** The file model of the group: the tree of the nodes stored in its file, under a root. */
	public synchronized Model getModel() {
		// Made on first use and kept; synchronized so that every thread gets the same model.
		if (model == null)
			model = new Model(format);
		return model;
	}

	/** The stored form of a group: its format and the tree of its stored nodes. */
	public static final class Model {
		private final NodeInfo format;
		private final HierarchyNode root = new HierarchyNode(null, new RootData());

		Model(NodeInfo format) {
			this.format = format;
		}

		public NodeInfo getFormat() {
			return format;
		}

		public HierarchyNode getRoot() {
			return root;
		}
	}

	public HierarchyNode getHierarchy() {
		return getModel().getRoot();
	}

	/** The texture of the group: that of its first locator, else that of its file's root. */
	public BaseTexture getTexture() {
		HierarchyNode root = getHierarchy();
		Locator locator = HierarchyNode.find(root, SearchMode.DFS);
		if (locator != null)
			return locator.getTexture();
		return root.getPayload() instanceof RootData ? ((RootData) root.getPayload()).getTexture() : null;
	}

	/**
	 * Writes the group's data from the file it was made from to its own path (a layered archive into
	 * the folder it names, unpacked); false if that fails.
	 */
	public boolean export(List<?> entries) {
		// With no distinct source and target there is nothing to copy, and success only means the
		// target exists; a missing target path gives false.
		if (sourcePath == null || path == null || sourcePath.equals(path))
			return path != null && Files.exists(path);
		// A source that LAYERED accepts is unpacked into a directory made at the target path.
		if (LAYERED.accepts(sourcePath.toFile()))
			return FileUtil.ensureDirectory(path) && ZipUtils.unzipFile(path, sourcePath);
		try {
			// A directory is copied whole; a file is copied to the target path, replacing any file
			// there.
			if (Files.isDirectory(sourcePath))
				org.apache.commons.io.FileUtils.copyDirectory(sourcePath.toFile(), path.toFile());
			else
				org.apache.commons.io.FileUtils.copyFile(sourcePath.toFile(), path.toFile());
			return true;
		} catch (java.io.IOException e) {
			Log.LOGGER.error("cannot export " + sourcePath + " to " + path, e);
			return false;
		}
	}

	/** The nodes the group itself holds (not those of the groups below). */
	public List<Node4> getContent() {
		return Collections.unmodifiableList(nodes);
	}

	/** Makes a group of the name under the group with the id (this one when none below has it). */
	public Archive createChild(String name, int typeId, long parentId, Object source) {
		Archive parentGroup = this;
		// Every group of the tree, this one included, is checked, and the last match wins; with no
		// match the child goes under this group.
		for (Archive a : getMembersDeep())
			if (a.getId() == parentId)
				parentGroup = a;
		// The new group shares this group's owner, whichever parent is found.
		Archive child = new Archive(getOwnerObject());
		child.setName(name, false);
		// With notify, the parent and every group above it count as modified.
		parentGroup.attach(child, true);
		return child;
	}

	private List<Archive> getMembersDeep() {
		List<Archive> all = new ArrayList<>();
		forEachArchive(all::add);
		return all;
	}

	/** The paths of the files of the group's nodes (for exports copying them). */
	@Override
	public void collectPaths(java.util.Map<Path, Path> result, File srcDir, Path dstDir, Path baseDir, boolean addScene) {
		forEachNode(n -> n.collectPaths(result, srcDir, dstDir, baseDir, addScene));
	}

	/** The report lines of the group, then those of its groups and nodes one level deeper. */
	@Override
	public void appendReportLines(List<String> lines, int depth, SceneObject root, List<Color> colors,
			app.math.Matrix4Store placement) {
		// One tab for each level of depth; a negative depth gets none.
		lines.add("\t".repeat(Math.max(0, depth)) + getName());
		for (Archive child : children)
			child.appendReportLines(lines, depth + 1, root, colors, placement);
		for (Node4 node : nodes)
			node.appendReportLines(lines, depth + 1, root, colors, placement);
	}

	@Override
	public void appendTextReportLines(List<String> lines, int depth, SceneObject root, app.math.Matrix4Store placement,
			String prefix, boolean withOrder) {
		// Unlike appendReportLines, the group writes no line for itself; only its sub-groups and
		// nodes do.
		for (Archive child : children)
			child.appendTextReportLines(lines, depth + 1, root, placement, prefix, withOrder);
		for (Node4 node : nodes)
			node.appendTextReportLines(lines, depth + 1, root, placement, prefix, withOrder);
	}
}
