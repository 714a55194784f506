package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * The document tree of a project: a root document with its group, the documents made under it, the
 * scene the tree shows in (for a tree made with one), and the settings the tree was made with.
 * Iterating a tree visits each group of it, the root's first.
 */
public class Camera extends Counter implements Iterable<Archive> {

	private final Settings settings;
	private final Document2 root;
	private final Scene2 scene;
	private Document2 current;

	/** A new, empty tree; with a scene of its own if {@code withScene}. */
	public Camera(boolean withScene, Settings settings) {
		this.settings = settings;
		AppContext3 context = AppContext3.getInstance();
		this.root = Document2.create(context, "", null, true, false, null);
		this.root.setSettings(settings);
		// The scene is given this tree, so settings and root are set before it is made.
		this.scene = withScene ? new Scene2(context, this) : null;
		this.current = root;
	}

	/** The name of the tree's root document. */
	@Override
	public String getDescription() {
		return root.getName();
	}

	public Settings getSettings() {
		return settings;
	}

	public Document2 getRootDocument() {
		return root;
	}

	/** The document the tree works on: the last one made, else the root. */
	public Document2 getDocument() {
		return current;
	}

	public Scene2 getScene() {
		return scene;
	}

	/** The document of the tree that shows the group, the root's if the group is in none of them. */
	public Document2 fromArchive(Archive archive) {
		if (archive != null && archive.getDocument() != null)
			return archive.getDocument();
		return root;
	}

	/** A new document of the name under the root, its group under the group of the given id if there is one. */
	/**
	 * Merges the source document's group into the target's: its nodes (with deep, also those of the groups
	 * below it) are added to the target group, which is marked changed.
	 */
	public void merge(Document2 source, Document2 target, boolean deep) {
		Archive from = source == null ? null : source.getArchive();
		Archive to = target == null ? null : target.getArchive();
		// Nothing happens when either document lacks a group or both share one group. This keeps a
		// group from being merged into itself.
		if (from == null || to == null || from == to)
			return;
		for (Node4 node : from.getNodes(deep))
			to.addNode(node);
		// The target is marked changed with the current time.
		to.setModified(new java.util.Date(), true);
	}

	public Document2 createDocument(String name, int type, long parentId, Settings settings) {
		Document2 parent = root;
		// The last matching group that has a document wins. Id 0, or no match, leaves the new
		// document under the root.
		for (Archive a : this)
			if (parentId != 0 && a.getId() == parentId && a.getDocument() != null)
				parent = a.getDocument();
		Document2 doc = Document2.create(root.getContext(), name, parent, type != 0, false, null);
		if (settings != null)
			doc.setSettings(settings);
		// The new document becomes the one the tree works on.
		current = doc;
		return doc;
	}

	private Drawable drawable;

	/** The index the objects of the tree are picked in; made on first use and again after a change. */
	public synchronized Drawable getDrawable() {
		// Built from the nodes of every group on first use. fireChange drops it, so the next call
		// rebuilds it with the change.
		if (drawable == null) {
			List<Pickable> objects = new ArrayList<>();
			for (Archive a : this)
				a.forEachNode(objects::add);
			drawable = new Drawable(objects, Drawable.UNIT_SIZE, settings);
		}
		return drawable;
	}

	/** Tells the tree that a document of it changed; the document counts as changed until saved. */
	public void fireChange(ChangeKind kind, Document2 document, boolean adjusting, Scene2 source) {
		synchronized (this) {
			// Cleared under the lock getDrawable holds, so a later call sees the change and
			// rebuilds.
			drawable = null;
		}
		Document2 doc = document != null ? document : current;
		// Adjusting changes and UNDEFINED ones leave the document's changed flag as it was.
		if (doc != null && !adjusting && kind != ChangeKind.UNDEFINED)
			doc.setDirty(true);
		// The scene's timestamp is renewed only for changes that came from another scene.
		if (source != null && scene != null && source != scene)
			scene.setTimestamp(new java.util.Date());
		Log.LOGGER.debug("tree change " + kind + " in " + doc);
	}

	public void notifyChange(ChangeKind kind, Document2 document, boolean adjusting) {
		fireChange(kind, document, adjusting, null);
	}

	/** The transform the tree's scene is placed with; the identity for a tree without a scene. */
	public app.math.Matrix4 getTransform() {
		// Always a new matrix.
		return scene != null ? new app.math.Matrix4(scene.getLocalTransform()) : new app.math.Matrix4();
	}

	/** Tells the tree that an item was added to (or changed in) a document of it. */
	public void fireItemChange(ChangeKind kind, Document2 document, boolean adjusting, Node4 item) {
		// Only an item that is itself a scene counts as the change's source.
		fireChange(kind, document, adjusting, item instanceof Scene2 ? (Scene2) item : null);
	}

	@Override
	public java.util.Iterator<Archive> iterator() {
		// The groups are collected when iteration starts. A root without a group yields an empty
		// iteration.
		List<Archive> all = new ArrayList<>();
		if (root.getArchive() != null)
			root.getArchive().forEachArchive(all::add);
		return all.iterator();
	}
}
