package unnamed;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The scene a document or project places its objects in: the objects and groups placed, the view
 * new content is placed in (the selection, the view in front by default), and the object being
 * edited.
 */
public class SceneEditor {

	private final AppContext3 context;
	private long changes;
	private final List<SceneObject> objects = new CopyOnWriteArrayList<>();
	private final List<Archive> groups = new CopyOnWriteArrayList<>();
	private volatile AudioDevice selection;
	private volatile Node4 edited;

	/** The view new content is placed in (the view in front unless one was chosen), or null. */
	public AudioDevice getSelection() {
		return getActiveView();
	}

	public AudioDevice getSelected() {
		return getActiveView();
	}

	public AudioDevice getActiveView() {
		// The context's view is taken on first read and then kept, even if another view comes to
		// the front, until setSelection changes it. Setting null makes the next read fall back to
		// the context again.
		if (selection == null && context != null)
			selection = context.getView();
		return selection;
	}

	public void setSelection(AudioDevice view) {
		this.selection = view;
	}

	public List<SceneObject> getObjects() {
		return objects;
	}

	public List<Archive> getGroups() {
		return groups;
	}

	/** Places the node in the scene, shown in the view. */
	public void addNode(Node4 node, AudioDevice view, Object options) {
		if (node == null)
			return;
		// Each object is kept once, but the change count still goes up when it was already
		// present.
		if (!objects.contains(node))
			objects.add(node);
		changes++;
		if (view != null)
			view.scheduleRepaint();
	}

	/**
	 * attachNode and place are other names for addNode.
	 */
	public void attachNode(Node4 node, AudioDevice view, Object options) {
		addNode(node, view, options);
	}

	public void place(Node4 node, AudioDevice view, Object options) {
		addNode(node, view, options);
	}

	/** Places the group in the scene, shown in the view. */
	public void addArchive(Archive group, AudioDevice view) {
		if (group == null)
			return;
		if (!groups.contains(group))
			groups.add(group);
		changes++;
		if (view != null)
			view.scheduleRepaint();
	}

	public void attachArchive(Archive group, AudioDevice view) {
		addArchive(group, view);
	}

	public void place(Archive group, AudioDevice view) {
		addArchive(group, view);
	}

	/** Takes the object out of the scene. */
	public void removeObject(SceneObject object) {
		// Counted only when the object was really in the scene.
		if (objects.remove(object))
			changes++;
		// The edited node is dropped with its object, so it never points outside the scene.
		if (edited == object)
			edited = null;
	}

	public void removeItem(SceneObject object) {
		removeObject(object);
	}

	/** The object changed: the views showing the scene draw again. */
	public void update(SceneObject object) {
		changes++;
		// Only the active view is asked to repaint, not every view.
		AudioDevice v = getActiveView();
		if (v != null)
			v.scheduleRepaint();
	}

	/** Makes the node the one being edited and shows the editor (a window) for it. */
	public void openEditor(Node4 node, Object editor) {
		edited = node;
		// An editor that is not a window is not shown, but the node still becomes the edited one.
		if (editor instanceof java.awt.Window)
			((java.awt.Window) editor).setVisible(true);
	}

	public Node4 getEdited() {
		return edited;
	}

	public SceneEditor(AppContext3 context) {
		this.context = context;
	}

	/** Changes made to the scene so far. */
	public long getChangeCount() {
		return changes;
	}

	public AudioDevice getCurrent() {
		return getActiveView();
	}

	public void detach(SceneObject object) {
		removeObject(object);
	}
}
