package unnamed;

import app.math.PointD3;
import app.math.PointF3;

import org.jogamp.vecmath.Tuple3d;

/**
 * Images dropped onto a view, kept together as one node of the project: placed at the point they were
 * dropped on, and tied to the panorama that was shown then.
 */
public class ImageGroup extends ImageNode {
	private final Project2 project;
	private PointD3 position;
	private Item2 locator;

	public ImageGroup(Project2 project, Settings settings) {
		super(AppContext3.getInstance(), settings);
		this.project = project;
	}

	public Project2 getProject() {
		return project;
	}

	/**
	 * Places the group.
	 *
	 * @param point   position, in the group's own coordinates
	 * @param locator the panorama the images were dropped on, or null
	 * @param notify  whether listeners are told the node changed
	 */
	public void placeAt(Tuple3d point, Item2 locator, boolean notify) {
		// A null point clears the placement, so getPosition falls back to the position the node
		// itself reports.
		this.position = point == null ? null : new PointD3(point);
		this.locator = locator;
		// Without notify no listener hears of the change; the caller has to refresh the node
		// itself later.
		if (notify) refresh();
	}

	/** The point the group was placed at; the origin of its frame when it was not placed. */
	@Override
	public PointF3 getPosition() {
		// The stored double position is narrowed to float here, and every call returns a new point
		// object.
		return position == null ? super.getPosition() : new PointF3(position);
	}

	public Item2 getLocator() {
		return locator;
	}
}
