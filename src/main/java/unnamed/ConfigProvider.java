package unnamed;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps the groups ({@link Archive}s) of a project: the root group they hang under, the group of
 * each category, the active and the default group, and the documents shown for them.
 */
public class ConfigProvider {

	/**
	 * Static and shared by every provider; the shown code never removes a group, so isManaged
	 * stays true for any group once adopted.
	 */
	private static final Map<Archive, Boolean> managed = new ConcurrentHashMap<>();

	private final int id;
	private final String name;
	private final Archive contents;
	private final Map<Category2, Archive> byCategory = new ConcurrentHashMap<>();
	private final List<Document2> documents = new CopyOnWriteArrayList<>();
	private Archive active, defaultArchive;
	private TreeSyncHandler treeSyncHandler;

	public ConfigProvider(int id, String name, Object owner) {
		this.id = id;
		this.name = Objects.toString(name, "");
		this.contents = new Archive(owner);
		this.contents.setName(this.name, false);
		managed.put(contents, Boolean.TRUE);
	}

	/** A new object like the node (its type, properties and vertices) under the name, in no group yet. */
	public static Node4 create(Node4 node, String name) {
		return LayerLoader.copy(node, name);
	}

	/** A copy of the node under its own name (see {@link #create}); the task, if any, is told when it is made. */
	public static Node4 copyNode(Node4 node, BackgroundTask task, Object callback) {
		Node4 copy = node == null ? null : create(node, node.getName());
		// Progress is reported as 100 at once: one node is one step.
		if (task != null && copy != null)
			task.accept(100f, copy.getName());
		return copy;
	}

	/** A new group holding copies of the nodes (those that can be copied), the task told of the progress. */
	public static Archive copyContent(java.util.List<Node4> nodes, BackgroundTask task, boolean withNames, Object filter, boolean notify, Object callback) {
		Archive group = new Archive(null);
		int done = 0;
		for (Node4 node : nodes) {
			Node4 copy = copyNode(node, null, callback);
			if (copy != null) {
				group.addNode(copy);
				// Node and group are linked both ways.
				copy.setArchive(group);
			}
			if (task != null)
				task.accept(100f * ++done / nodes.size(), withNames && node != null ? node.getName() : null);
		}
		return group;
	}

	/** A new group of the name, not yet in any project. */
	public static Archive createArchive(String name) {
		Archive a = new Archive(null);
		a.setName(name, false);
		return a;
	}

	/** Whether the group belongs to some provider. */
	public static boolean isManaged(Archive archive) {
		return archive != null && managed.containsKey(archive);
	}

	/** Whether the group must be read again: it has a file that was changed after it was read. */
	public static boolean needsRefresh(Archive archive) {
		if (archive == null || archive.getFilePath() == null || archive.getLastModified() == null)
			return false;
		java.io.File f = archive.getFilePath().toFile();
		// A missing file never asks for a new reading.
		return f.exists() && f.lastModified() > archive.getLastModified().getTime();
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	/** The root group: every group of the project hangs under it. */
	public Archive getContents() {
		return contents;
	}

	/** The settings of the project the provider's groups belong to, null outside a project. */
	public Settings getSettings() {
		return contents.getContext();
	}

	public int getItemCount() {
		return contents.getChildCount();
	}

	private Archive adopt(Archive a) {
		// Only parentless groups are hung under the root, so a group already placed elsewhere
		// keeps its place; the root never becomes its own child.
		if (a != null && a.getParent() == null && a != contents)
			contents.addChild(a);
		if (a != null)
			managed.put(a, Boolean.TRUE);
		return a;
	}

	/** The group of the category, made when there is none. */
	public Archive archiveFor(Category2 category) {
		// computeIfAbsent on a ConcurrentHashMap makes at most one group per category even across
		// threads; a null category throws.
		return byCategory.computeIfAbsent(category, c -> adopt(createArchive(String.valueOf(c))));
	}

	/** The group of the category, null if there is none. */
	public Archive findArchive(Category2 category) {
		return category == null ? null : byCategory.get(category);
	}

	public Archive getActiveArchive() {
		return active;
	}

	/** The active group; with create, the default group when none is active. */
	public Archive getArchive(boolean create) {
		// Only with create; the default group then stays active until another is set.
		if (active == null && create)
			active = getDefaultArchive();
		return active;
	}

	public void setArchive(Archive archive, boolean notify) {
		// A null group clears the active one.
		active = adopt(archive);
		if (notify && archive != null)
			archive.setModified(new java.util.Date(), true);
	}

	public Archive getCurrent() {
		return getArchive(true);
	}

	/** The active group, made active from the default group when asked. */
	public Archive select(boolean createIfNone) {
		return getArchive(createIfNone);
	}

	/** The group new items go to: the active one (see {@link #select}). */
	public Archive getFrame(boolean createIfNone) {
		return select(createIfNone);
	}

	public Archive getDefaultArchive() {
		if (defaultArchive == null)
			defaultArchive = adopt(createArchive(name));
		return defaultArchive;
	}

	/**
	 * The group of the name under the group with the id (the root when none has it), made there
	 * with the order and context given when it has no such group yet.
	 */
	public Archive open(String name, int order, long parentId, Object context) {
		Archive[] parent = { contents };
		// The first group found with the id wins; later groups with the same id are ignored.
		contents.forEachArchive(a -> {
			if (parent[0] == contents && a.getId() == parentId)
				parent[0] = a;
		});
		// Only direct members are searched; a group of the same name deeper down is not found.
		for (Archive child : parent[0].getMembers()) {
			if (Objects.equals(child.getName(), name))
				return child;
		}
		Archive a = new Archive(context);
		a.setName(name, false);
		a.setOrder(order);
		parent[0].addChild(a);
		managed.put(a, Boolean.TRUE);
		return a;
	}

	/**
	 * The group (tree) of the name under the group with the parent id, made there when missing; it
	 * takes the id given and the flags of the store (flag number to on or off).
	 */
	public Archive createTree(long id, String name, long parentId, ConfigStore flags) {
		Archive tree = open(name, 0, parentId, getSettings());
		// Set after open, so an existing group of the name has its id replaced.
		tree.setId(id);
		if (flags != null)
			for (Object key : flags.keys())
				if (key instanceof Integer)
					tree.setFlag((Integer) key, flags.getBoolean(key, false));
		return tree;
	}

	/**
	 * A new document of the name in the project's tree, its group under the group of the id (given as
	 * text; under the root when no group has it); null without a project.
	 */
	public Document2 createDocument(String name, String parentId) {
		Camera tree = getCamera();
		if (tree == null)
			return null;
		long id = 0;
		try {
			// A missing or malformed id falls back to 0, which places the group under the root
			// unless some group has id 0.
			id = parentId == null ? 0 : Long.parseLong(parentId.trim());
		} catch (NumberFormatException e) {
			Log.LOGGER.debug("group id is not a number: " + parentId);
		}
		return tree.createDocument(name, 0, id, getSettings());
	}

	/** The folder the tools write debugging output to: "debug" in the project's folder. */
	public String getDebugPath() {
		Settings settings = getSettings();
		// Without settings the working directory stands in, giving "debug" under it.
		java.nio.file.Path base = settings != null ? settings.getLocation() : java.nio.file.Paths.get("").toAbsolutePath();
		return base.resolve("debug").toString();
	}

	/** The group at the index under the root, null outside the range. */
	public Archive getNode(int index) {
		return index >= 0 && index < contents.getChildCount() ? contents.getChild(index) : null;
	}

	/** Adds the group with a document for it under the parent document; the group becomes active when asked. */
	public Document2 addGroup(Archive group, Document2 parent, boolean activate) {
		adopt(group);
		Document2 doc = new Document2(this);
		doc.setArchive(group);
		// The document is recorded even without a parent document.
		if (parent != null)
			parent.addChild(doc);
		documents.add(doc);
		if (activate)
			active = group;
		return doc;
	}

	public List<Document2> getDocuments() {
		return Collections.unmodifiableList(documents);
	}

	public TreeSyncHandler getTreeSyncHandler() {
		return treeSyncHandler;
	}

	public void setTreeSyncHandler(TreeSyncHandler handler) {
		this.treeSyncHandler = handler;
	}

	// ---- adding nodes to the documents of the project ----

	/**
	 * Adds the node to the group of the document (the active group without a document), and makes
	 * that group the active one when asked. The index and the callback are kept for callers that
	 * insert at a place; nodes of a group have no order, so the node goes last.
	 */
	public void addNode(Node4 node, Document2 document, Option2 options, boolean activate, int index, Object callback) {
		if (node == null)
			return;
		// Without a document, or with one lacking a group, the active group is used, taken from
		// the default group when none is active.
		Archive target = document != null && document.getArchive() != null ? document.getArchive() : getArchive(true);
		target.addNode(node);
		node.setArchive(target);
		if (activate)
			active = target;
		// Quiet options add the node without firing a structure change.
		if (options == null || !options.isQuiet())
			target.fireChange(ChangeKind.STRUCTURE_MODIFIED, true, ChangeScope.globally);
	}

	public void addScene(Scene2 scene, Document2 document, Option2 options, boolean activate, int index, Object callback) {
		addNode(scene, document, options, activate, index, callback);
	}

	public void insert(Node4 node, Document2 document, Option2 options, boolean activate, int index, Object callback) {
		addNode(node, document, options, activate, index, callback);
	}

	public void add(Node4 node, Document2 document, Option2 options, boolean activate, int index, Object callback) {
		addNode(node, document, options, activate, index, callback);
	}

	public void addItem(Node4 node, Document2 document, Option2 options, boolean activate, int index, Object callback) {
		addNode(node, document, options, activate, index, callback);
	}

	/** Adds the group with a document for it; see {@link #addGroup}. */
	public Document2 add(Archive group, Document2 parent, boolean activate) {
		return addGroup(group, parent, activate);
	}

	/** The nodes of the project with the given type id. */
	public List<Node4> findByType(int typeId) {
		// A new list each call, empty when no node matches.
		List<Node4> found = new java.util.ArrayList<>();
		contents.forEachNode(n -> {
			if (n.getTypeId() == typeId)
				found.add(n);
		});
		return found;
	}

	/** The document tree of the project this registry belongs to, or null. */
	public Camera getCamera() {
		Object owner = contents.getContext();
		return owner instanceof Project2 ? ((Project2) owner).getCamera() : null;
	}

	/** The groups of the project by category. */
	public Map<Category2, Archive> getCatalog() {
		return Collections.unmodifiableMap(byCategory);
	}

	/** Adds a layer: a new group of the name holding the root node, with a document for it. */
	public Document2 addLayer(String name, Node4 root) {
		Archive layer = createArchive(name);
		if (root != null) {
			layer.addNode(root);
			root.setArchive(layer);
		}
		// The layer is not made active.
		return addGroup(layer, null, false);
	}
}
