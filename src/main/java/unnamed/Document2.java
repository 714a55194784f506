package unnamed;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A document of a project's tree: it shows one group ({@link Archive}) and has sub-documents.
 * It knows the application context and settings it was made in, whether its content is loaded
 * and whether it changed since then.
 */
public class Document2 {

	private final Object owner;
	/**
	 * Concurrent collections, so the tree and the values can be read while they change.
	 */
	private final List<Document2> children = new CopyOnWriteArrayList<>();
	private final Map<String, Object> values = new ConcurrentHashMap<>();
	private final ChangeEvents events = new ChangeEvents();
	private Document2 parent;
	private Archive archive;
	private AppContext3 context;
	private Settings settings;
	private String name = "";
	private Date created = new Date();
	/**
	 * pending: read while paused and not yet loaded. dirty: changed since it was loaded or saved.
	 */
	private boolean loaded, pending, dirty, imported;

	/** A document made by its owner (a tree or a layer), or by none. */
	public Document2(Object owner) {
		this.owner = owner;
		// An owner that is a context also becomes the document's context.
		if (owner instanceof AppContext3)
			this.context = (AppContext3) owner;
	}

	/**
	 * A new document of the name under the parent, with a new group for its content; the document
	 * takes the parent's settings. An entity document is loaded at once; an imported one counts as
	 * changed until it is saved.
	 */
	public static Document2 create(AppContext3 context, String name, Document2 parent, boolean entity,
			boolean imported, Date date) {
		Document2 d = new Document2(context);
		d.context = context;
		d.name = Objects.toString(name, "");
		d.created = date != null ? date : new Date();
		d.imported = imported;
		d.loaded = entity;
		// An imported document starts dirty, so it counts as changed until it is saved.
		d.dirty = imported;
		// The group takes the parent's settings when it has any, else the context.
		Archive a = new Archive(parent != null && parent.getSettings() != null ? parent.getSettings() : context);
		a.setName(d.name, false);
		a.setCreated(d.created);
		a.setDocument(d);
		d.archive = a;
		if (parent != null) {
			// Takes the parent's settings object as it is now; a later setSettings on the parent
			// does not reach this document.
			d.settings = parent.getSettings();
			parent.addChild(d);
			// The new group goes under the parent's group too, keeping both trees in step.
			if (parent.archive != null)
				parent.archive.addChild(a);
		}
		return d;
	}

	/**
	 * A new document for a folder of an archive stream: named after the folder, under the parent (or, for
	 * the top folder, with its group in the parent group), holding the folder's properties and its key,
	 * drawn in the colour when given. An embedded one is loaded at once.
	 */
	public static Document2 create(Archive parentArchive, ConfigStore properties, AppContext3 context, String name,
			String key, java.awt.Color color, Document2 parent, boolean embedded, boolean releaseArt) {
		// Always created as imported, so it starts dirty; embedded decides whether it is loaded.
		Document2 d = create(context, name, parent, embedded, true, null);
		// With a parent, the other create already placed the group under the parent's group. Only
		// a top folder's group is hung on the given group.
		if (parent == null && parentArchive != null)
			parentArchive.addChild(d.archive);
		// Null values are skipped because the concurrent map takes no nulls. Keys are stored as
		// strings.
		if (properties != null)
			for (Object k : properties.keys())
				if (properties.get(k) != null)
					d.values.put(String.valueOf(k), properties.get(k));
		if (key != null)
			d.values.put("key", key);
		// Stored even when false, so the key is always present.
		d.values.put("releaseArt", releaseArt);
		if (color != null) {
			// Field initialisers run before this code, so style already exists here.
			d.style.setColor(color);
			d.archive.setColor(color);
		}
		return d;
	}

	/**
	 * A document under the parent for a group read from a file: it shows the group and takes the
	 * settings given (else the parent's). A tracked document counts as loaded; one read while paused
	 * waits (pending) until it is loaded.
	 */
	public static Document2 create(Document2 parent, boolean tracked, boolean paused, Settings settings, Archive group) {
		Document2 d = new Document2(parent != null ? parent.context : null);
		d.context = parent != null ? parent.context : null;
		d.name = group != null ? Objects.toString(group.getName(), "") : "";
		d.settings = settings != null ? settings : parent != null ? parent.getSettings() : null;
		d.loaded = tracked;
		// Only a paused, untracked document waits; a tracked one counts as loaded at once.
		d.pending = paused && !tracked;
		d.archive = group;
		// The group points back at its document.
		if (group != null)
			group.setDocument(d);
		// Unlike the other create methods, this one does not add the group to the parent's group.
		if (parent != null)
			parent.addChild(d);
		return d;
	}

	public Object getOwner() {
		return owner;
	}

	/** The element the document shows: its group. */
	public Archive getTarget() {
		return archive;
	}

	private final ColorStyle style = new ColorStyle();

	/** The style the document's content is drawn in (its colour). */
	public ColorStyle getStyle() {
		return style;
	}

	public AppContext3 getContext() {
		// Uses its own context, then the nearest parent's, then the running one.
		return context != null ? context : parent != null ? parent.getContext() : AppContext3.getInstance();
	}

	public Settings getSettings() {
		// Uses its own settings, then settings that own the group, then the nearest parent's. Null
		// when none of these exist.
		if (settings != null)
			return settings;
		if (archive != null && archive.getOwnerObject() instanceof Settings)
			return (Settings) archive.getOwnerObject();
		return parent != null ? parent.getSettings() : null;
	}

	public Settings getOwnerSettings() {
		return getSettings();
	}

	public void setSettings(Settings settings) {
		this.settings = settings;
	}

	public Project2 getProject() {
		// The settings serve as the project, so this is null when there are none.
		return getSettings();
	}

	public String getName() {
		// An empty own name shows the group's name instead.
		return name.isEmpty() && archive != null ? archive.getName() : name;
	}

	public Date getCreated() {
		return created;
	}

	public boolean isImported() {
		return imported;
	}

	// ---- content ----

	public Archive getArchive() {
		return archive;
	}

	public Archive toArchive() {
		return archive;
	}

	public void setArchive(Archive archive) {
		this.archive = archive;
		if (archive != null)
			archive.setDocument(this);
	}

	public Object get(String key) {
		// A null key gives null, since the map takes no null keys.
		return key == null ? null : values.get(key);
	}

	/** The changes fired on the document's content. */
	public ChangeEvents getEvents() {
		return events;
	}

	/** The document's settings (sizes, scales ...): its own values, else those of the documents above it. */
	public Preferences getPreferences() {
		// Each call gives a new view that reads live values; nothing is cached.
		return new Preferences();
	}

	/** Values read from the document, else from its parents. */
	public class Preferences {

		public Object getValue(String key) {
			// Walks up to the root, and the nearest document holding a value wins.
			for (Document2 d = Document2.this; d != null; d = d.getParent()) {
				Object v = d.get(key);
				if (v != null)
					return v;
			}
			return null;
		}
	}

	public void set(String key, Object value) {
		// Null removes the key, as the map holds no nulls. Every call marks the document changed,
		// even removing an absent key.
		if (value == null)
			values.remove(key);
		else
			values.put(key, value);
		dirty = true;
	}

	// ---- tree ----

	public Document2 getParent() {
		return parent;
	}

	public void addChild(Document2 child) {
		// Ignores null, the document itself and a child already present.
		if (child != null && child != this && !children.contains(child)) {
			child.parent = this;
			children.add(child);
		}
	}

	public List<Document2> getChildren() {
		// A read-only view of the live list, so later additions show through it.
		return Collections.unmodifiableList(children);
	}

	/** The document of the name here or below; the second argument is the document to start from (null: this one). */
	public Document2 find(String name, Document2 from) {
		Document2 start = from != null ? from : this;
		// Depth first, parents before children, and the first match wins. Names are compared with
		// getName, which falls back to the group's name.
		if (Objects.equals(start.getName(), name))
			return start;
		for (Document2 child : start.children) {
			Document2 found = child.find(name, null);
			if (found != null)
				return found;
		}
		return null;
	}

	/**
	 * The document at the path of names, one name a level down from this document: null when a
	 * level has no document of the name. Names are compared ignoring case when asked and trimmed
	 * when asked; empty names are skipped when asked; with {@code anyDepth} the first name may
	 * be found at any depth below this document, not only among its children.
	 */
	public Document2 findPositions(String[] path, boolean ignoreCase, boolean trim, boolean skipEmpty,
			boolean anyDepth) {
		Document2 at = this;
		boolean first = true;
		// A null path gives this document.
		for (String raw : path == null ? new String[0] : path) {
			// A null name counts as empty.
			String name = raw == null ? "" : trim ? raw.trim() : raw;
			if (skipEmpty && name.isEmpty())
				continue;
			Document2 next = null;
			for (Document2 child : at.children)
				if (ignoreCase ? child.getName().equalsIgnoreCase(name) : child.getName().equals(name)) {
					next = child;
					break;
				}
			// Only the first name may be found deeper, and only when no child matches directly.
			// With {"a","b"}, "a" may lie anywhere below, but "b" must be a child of it.
			if (next == null && first && anyDepth)
				for (Document2 child : at.children)
					if ((next = child.findPositions(new String[] { name }, ignoreCase, trim, skipEmpty, true)) != null)
						break;
			// Any level without a match ends the search with null.
			if (next == null)
				return null;
			at = next;
			first = false;
		}
		// A path made only of skipped names gives this document.
		return at;
	}

	// ---- state ----

	public boolean isLoaded() {
		return loaded;
	}

	public void setLoaded(boolean loaded) {
		this.loaded = loaded;
		// Loading ends the wait; unloading does not start it again.
		if (loaded)
			pending = false;
	}

	public boolean isPending() {
		return pending;
	}

	public void setPending(boolean pending) {
		this.pending = pending;
	}

	/** Whether the document's content may be edited: not while it waits to be loaded. */
	public AccessMode getEffectiveState() {
		return pending ? AccessMode.READ_ONLY : AccessMode.ENABLED;
	}

	public boolean isModified() {
		return dirty;
	}

	public ConfigProvider getConfigProvider() {
		Project2 p = getProject();
		return p == null ? null : p.getConfigProvider();
	}

	public boolean isDirty() {
		return dirty;
	}

	public void setDirty(boolean dirty) {
		this.dirty = dirty;
	}

	@Override
	public String toString() {
		return getName();
	}

	// ---- the group, tree and camera of the document ----

	/** The group (layer) the document shows. */
	public Archive getLayer() {
		return archive;
	}

	/** The registry nodes are added to the document through. */
	public ConfigProvider getTree() {
		return getConfigProvider();
	}

	/** The document tree of the document's project. */
	public Camera getCamera() {
		Project2 p = getProject();
		return p != null ? p.getCamera() : null;
	}

	public Camera getController() {
		return getCamera();
	}

	/** The first node of the document's group, the root of its content; null when empty. */
	public Node4 getRootNode() {
		return archive != null ? archive.firstNode() : null;
	}

	/**
	 * The menu entries for a node of the document: the node's own actions, and with {@code nested}
	 * those of the calibrations below it too.
	 */
	public List<MenuEntry> createMenuEntries(boolean nested, Node4 node) {
		List<MenuEntry> entries = new java.util.ArrayList<>();
		if (node == null)
			return entries;
		// Only actions that are menu entries are kept.
		for (Object action : node.getActions(new InputEvent2(null, node, new java.awt.Point())))
			if (action instanceof MenuEntry)
				entries.add((MenuEntry) action);
		// Recurses through calibrations to any depth, each node's entries before those below it.
		if (nested && node instanceof BaseCalibration)
			for (BaseCalibration child : ((BaseCalibration) node).getSubNodes())
				entries.addAll(createMenuEntries(true, child));
		return entries;
	}

	/** Runs the action on every node of the document's group and the groups below it. */
	public void forEach(java.util.function.Consumer<Node4> action) {
		// Without a group, no node is visited.
		if (archive != null)
			archive.forEachNode(action);
	}
}
