package unnamed;

/**
 * The selection of the views: the item picked last and the node whose vertices are being edited.
 */
public final class SelectionManager {

	private static final SelectionManager INSTANCE = new SelectionManager();

	/**
	 * Volatile makes each field's latest write visible to other threads. The two fields are not
	 * updated together.
	 */
	private volatile Object selected;
	private volatile Node4 editNode;

	private SelectionManager() {
	}

	public static SelectionManager get() {
		return INSTANCE;
	}

	/** The node being edited, or null. */
	public static Node4 editNode() {
		return INSTANCE.editNode;
	}

	public void setEditNode(Node4 node) {
		editNode = node;
	}

	/** Selects the item (null selects nothing); an object of the scene becomes the session's selection. */
	public void select(Object item) {
		selected = item;
		// Anything other than a scene object clears the session's selection, yet selected still
		// holds the item.
		Session2.getInstance().select(item instanceof SceneObject ? (SceneObject) item : null);
	}

	/** The item selected last, or null. */
	public Object getSelected() {
		return selected;
	}
}
