package unnamed;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.WeakHashMap;

import app.math.Matrix4Store;

/**
 * The data context of a project (or of one of its layers): the items it holds by name, the layers
 * under it, the number format it shows values in, and whether it changed since it was saved.
 */
public class Context2 {

	/**
	 * Weak keys: an entry goes once its project is unreachable. The context holds its project only
	 * weakly, so the value does not keep its own key alive.
	 */
	private static final Map<Project2, Context2> byProject = new WeakHashMap<>();
	/**
	 * Volatile, so a change made by setActive on one thread is seen by the others.
	 */
	private static volatile boolean active = true;

	/**
	 * Weak: getProject and the lookups that use this may give null once the project is collected.
	 */
	private final WeakReference<Project2> owner;
	private final Context2 parent;
	private final List<Item2> items = new ArrayList<>();
	private final List<Context2> layers = new ArrayList<>();
	private final List<PropertyNode> nodes = new ArrayList<>();
	private ItemTree tree;
	private BaseCalibration rootNode;
	private String format = "%.3f";
	private boolean modified;

	public Context2(Project2 owner) {
		this(owner, null);
	}

	public Context2(Project2 owner, Context2 parent) {
		this.owner = new WeakReference<>(owner);
		this.parent = parent;
		// A layer registers itself with its parent, so find and findById reach it from above.
		if (parent != null)
			parent.layers.add(this);
	}

	/** The context of the project; made (and kept) when asked to create one. */
	public static Context2 lookup(Project2 project, boolean create) {
		if (project == null)
			return null;
		// WeakHashMap is not thread-safe, and the check and the put must be atomic so a project
		// never gets two contexts.
		synchronized (byProject) {
			Context2 c = byProject.get(project);
			if (c == null && create) {
				c = new Context2(project);
				byProject.put(project, c);
			}
			return c;
		}
	}

	/** Turns the tracking of changes in all contexts on or off. */
	public static void setActive(boolean value) {
		active = value;
	}

	public static boolean isActive() {
		return active;
	}

	public Project2 getProject() {
		return owner.get();
	}

	public Settings getSettings() {
		Project2 project = owner.get();
		// Walks up to the first owner that is a Settings; gives null when none up to the root is
		// one.
		return project instanceof Settings ? (Settings) project : parent != null ? parent.getSettings() : null;
	}

	/** The active group of the project's configuration; with create, the default one when none is active. */
	public Archive select(boolean createIfNone) {
		// Always asks the root's project, even when called on a layer.
		Project2 project = getRoot().owner.get();
		return project != null ? project.getConfigProvider().select(createIfNone) : null;
	}

	/** The table of the followed files of the running user interface (one is made when none runs yet). */
	public SubscriptionTable getEntries() {
		AppContext3.init();
		return AppContext3.getInstance().getTable();
	}

	/** The project a saved reference names: the project of this context or of one of its layers with that name, else this context's. */
	public Project2 resolve(String reference) {
		if (reference != null && !reference.isEmpty())
			for (Context2 c : getRoot().layers) {
				Project2 p = c.owner.get();
				if (p != null && reference.equals(p.getName()))
					return p;
			}
		return owner.get();
	}

	public Context2 getParent() {
		return parent;
	}

	public Context2 getRoot() {
		// Recursive: the context with no parent.
		return parent == null ? this : parent.getRoot();
	}

	public List<Context2> getLayers() {
		return Collections.unmodifiableList(layers);
	}

	public BaseCalibration getRootNode() {
		return rootNode;
	}

	public void setRootNode(BaseCalibration rootNode) {
		this.rootNode = rootNode;
	}

	public boolean isModified() {
		return modified;
	}

	public void setModified(boolean modified) {
		// With tracking off, a context can still be cleared but not marked.
		if (active || !modified)
			this.modified = modified;
		// Marking always climbs to every ancestor, even with tracking off, where each ancestor's
		// own flag then stays as it was.
		if (modified && parent != null)
			parent.setModified(true);
	}

	public String getFormat() {
		return format;
	}

	public void setFormat(String format) {
		// A null format is rejected with a NullPointerException.
		this.format = Objects.requireNonNull(format);
	}

	// ---- items ----

	public void add(Item2 item) {
		// Duplicates (by equals) are ignored and do not mark the context modified.
		if (item != null && !items.contains(item)) {
			items.add(item);
			setModified(true);
		}
	}

	public boolean remove(Item2 item) {
		boolean removed = items.remove(item);
		if (removed)
			setModified(true);
		return removed;
	}

	/** Adds a scene node (a calibration, a shape) to the context. */
	public void add(PropertyNode node) {
		if (node != null && !nodes.contains(node)) {
			nodes.add(node);
			setModified(true);
		}
	}

	public boolean remove(PropertyNode node) {
		boolean removed = nodes.remove(node);
		if (removed)
			setModified(true);
		return removed;
	}

	public List<PropertyNode> getNodes() {
		return Collections.unmodifiableList(nodes);
	}

	/** The tree of the items and nodes of this context and its layers. */
	public ItemTree getTree() {
		// Built on first use and then kept for the life of this context.
		if (tree == null)
			tree = new ItemTree(this);
		return tree;
	}

	/** Walks the items of the tree until the visitor returns false; false if it stopped. */
	public boolean visit(java.util.function.Predicate<? super ItemTree.Entry> visitor) {
		return getTree().forEachItem(visitor);
	}

	public List<Item2> getEntities() {
		return Collections.unmodifiableList(items);
	}

	/** The item of the name here or in a layer below, null if there is none. */
	public Item2 find(String name) {
		if (name == null)
			return null;
		// Own items before layers, depth first: the first match wins, so a name here hides the
		// same name in a layer.
		for (Item2 item : items) {
			if (name.equals(item.getName()))
				return item;
		}
		for (Context2 layer : layers) {
			Item2 found = layer.find(name);
			if (found != null)
				return found;
		}
		return null;
	}

	public Item2 findByName(String name) {
		return find(name);
	}

	public Item2 findAttribute(String name) {
		// An empty name gives null without a search.
		return name == null || name.isEmpty() ? null : find(name);
	}

	/** The item of the id here or in a layer below, null if there is none. */
	public Item2 findById(long id) {
		// Same search order as find: own items first, then the layers depth first.
		for (Item2 item : items)
			if (item.getId() == id)
				return item;
		for (Context2 layer : layers) {
			Item2 found = layer.findById(id);
			if (found != null)
				return found;
		}
		return null;
	}

	/** The transform from the first project's coordinates to the second's. */
	public Matrix4Store findTransform(Project2 from, Project2 to) {
		return Session2.findTransform(from, to);
	}

	public Item2 findItem(String name) {
		return find(name);
	}

	/** The item of the name, else the one of the name with the suffix. */
	public Item2 findItem(String name, String suffix) {
		Item2 item = find(name);
		// The suffixed name is tried only when the plain name misses and the suffix is not empty.
		return item != null || suffix == null || suffix.isEmpty() ? item : find(name + suffix);
	}

	/** Renames a named setting unless another item has the name already. */
	public boolean rename(NamedSetting setting, String name, boolean preset) {
		// A name already used here or in any layer below refuses the rename and leaves the setting
		// unchanged.
		if (setting == null || name == null || name.isEmpty() || find(name) != null)
			return false;
		setting.setValue("name", name, preset);
		setModified(true);
		return true;
	}
}
