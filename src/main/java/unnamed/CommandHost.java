package unnamed;

/**
 * A background task that renders a scene object (and, for archives, its visible children)
 * around a point; run from a {@link CommandAction}.
 */
public class CommandHost extends BackgroundTask {

	private final String owner;
	private final SceneObject object;
	private final float targetRadius;
	private final double globalX, globalY;

	public CommandHost(String owner, SceneObject object, float targetRadius, double globalX, double globalY) {
		this.owner = owner;
		this.object = object;
		this.targetRadius = targetRadius;
		this.globalX = globalX;
		this.globalY = globalY;
	}

	/** Who asked for the task (the user of the context), or null. */
	public String getOwner() {
		return owner;
	}

	@Override
	public Integer doInBackground() {
		// The base task's own work runs first.
		super.doInBackground();
		// A task cancelled before it starts, or one with no object, renders nothing.
		if (object != null && !isCancelled()) {
			SceneDispatch.renderNode(object, targetRadius, globalX, globalY, this, 1f, true);
		}
		// The result is always null; callers get nothing back from it.
		return null;
	}
}
