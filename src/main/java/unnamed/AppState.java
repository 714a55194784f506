package unnamed;

import app.math.PointD3;

/**
 * What the user is doing in the 3D views right now: drawing or creating a shape, picking with a rectangle,
 * snapping to points, and where the eye was at the last pick. One instance for the whole application.
 */
public class AppState {
	/**
	 * Made when the class loads; get() always returns this same object.
	 */
	private static final AppState instance = new AppState();

	/** Set while a pick rectangle is dragged; 3D objects are then not picked one by one. */
	public volatile boolean rectanglePick;

	/**
	 * Each field is volatile on its own, so a single read sees the latest write. The fields that
	 * startEdit and stopEdit set together are written one after another.
	 */
	private volatile boolean drawing;
	private volatile boolean creating;
	private volatile boolean snapping;
	private volatile SceneObject editShape;
	private volatile Node4 newShape;
	private volatile PointD3 eye;

	public static AppState get() {
		return instance;
	}

	/** Whether a shape is being drawn point by point. */
	public boolean isDrawing() {
		return drawing;
	}

	public void setDrawing(boolean drawing) {
		this.drawing = drawing;
	}

	/** Whether a new object is being created by picking. */
	public boolean isCreating() {
		return creating;
	}

	public void setCreating(boolean creating) {
		this.creating = creating;
	}

	/** Whether picks snap to the nearest point. */
	public boolean isSnapping() {
		return snapping;
	}

	public void setSnapping(boolean snapping) {
		this.snapping = snapping;
	}

	/** The shape being edited, or null. */
	public SceneObject editShape() {
		return editShape;
	}

	/** The node of the shape being created, or null. */
	public Node4 newShape() {
		return newShape;
	}

	/** Starts editing a shape; the node is the one that receives new points. */
	public void startEdit(SceneObject shape, Node4 node) {
		this.editShape = shape;
		this.newShape = node;
		// Drawing follows the shape: a null shape starts no drawing. The creating flag is left as
		// it is.
		this.drawing = shape != null;
	}

	/** Ends drawing and editing. */
	public void stopEdit() {
		this.editShape = null;
		this.newShape = null;
		this.drawing = false;
		// Unlike startEdit, this also clears creating; snapping and the eye are kept.
		this.creating = false;
	}

	/** Eye position at the last pick. */
	public PointD3 getEye() {
		return eye;
	}

	public void setEye(PointD3 eye) {
		this.eye = eye;
	}
}
