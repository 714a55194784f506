package unnamed;

import java.util.Objects;

import org.jogamp.java3d.BranchGroup;

import app.math.PointD3;

/**
 * The part of the model editor's scene that shows its item: the item's contour (its outline) and,
 * while points are picked, its control points. The content is built again when the item or the way
 * it is shown changes.
 */
public class ContourGroup extends BranchGroup {

	/** The lengths, in world units, a scale bar of the editor may show, shortest first. */
	public static final double[] contourLevels = { 0.001, 0.002, 0.005, 0.01, 0.02, 0.05, 0.1, 0.2, 0.5, 1, 2, 5, 10,
			20, 50, 100, 200, 500, 1000 };
	/** Keys of a pick's result: whether the item was hit, and the point hit. */
	public static final String KEY_VALID = "valid", KEY_POINT = "point";
	/** How many pixels off the item's box a pick still hits it. */
	private static final double PICK_TOLERANCE = 5;

	private Item item;
	private String modeKey;
	private boolean showLabels, lockSelection, useShadows, pickingActive;

	public ContourGroup() {
		// Java 3D needs these capabilities to read and replace children once the group is live;
		// without them, rebuild throws a CapabilityNotSetException.
		setCapability(ALLOW_CHILDREN_READ);
		setCapability(ALLOW_CHILDREN_WRITE);
		setCapability(ALLOW_CHILDREN_EXTEND);
		setPickable(true);
	}

	/** Whether there is an item whose contour is shown. */
	public boolean isActive() {
		// Contours switched off globally make the group inactive, even with an item.
		return item != null && Settings3.contoursEnabled;
	}

	public Item getItem() {
		return item;
	}

	public boolean isShowLabels() {
		return showLabels;
	}

	public boolean isUseShadows() {
		return useShadows;
	}

	/** Shows the item in the mode, building the content again only when something changed. */
	public void update(Item item, String modeKey, boolean showLabels, boolean lockSelection, boolean useShadows,
			boolean pickingActive) {
		// The last test catches a change of Settings3.contoursEnabled: with unchanged arguments,
		// the content is rebuilt when its presence no longer matches isActive.
		if (item == this.item && Objects.equals(modeKey, this.modeKey) && showLabels == this.showLabels
				&& lockSelection == this.lockSelection && useShadows == this.useShadows
				&& pickingActive == this.pickingActive && numChildren() > 0 == isActive())
			return;
		rebuild(item, modeKey, showLabels, lockSelection, useShadows, pickingActive);
	}

	/**
	 * Builds the content for the item: its contour (not pickable while the selection is locked) and,
	 * while points are picked, its control points; nothing without an item or with contours off.
	 */
	public void rebuild(Item item, String modeKey, boolean showLabels, boolean lockSelection, boolean useShadows,
			boolean pickingActive) {
		this.item = item;
		this.modeKey = modeKey;
		this.showLabels = showLabels;
		this.lockSelection = lockSelection;
		this.useShadows = useShadows;
		this.pickingActive = pickingActive;
		// Old content goes even when nothing new is built, so switching off clears the view.
		removeAllChildren();
		if (!isActive())
			return;
		BranchGroup content = new BranchGroup();
		// Lets a later removeAllChildren detach this content while it is live.
		content.setCapability(ALLOW_DETACH);
		content.setPickable(!lockSelection);
		item.addToScene(content, null, null);
		// Control points are drawn only while the item is not being edited.
		if (pickingActive && !item.isEditing())
			LineRenderer.draw(content, item.controlPoints, java.awt.Color.ORANGE, item.getLineStyle(), false, true, 1f,
					false, null, true, false, item.resolveLayerName(null));
		addChild(content);
	}

	/**
	 * What is under the pixel of the canvas: the point of the world there ({@link #KEY_POINT}) and
	 * whether it is on the item's box, give or take a few pixels ({@link #KEY_VALID}).
	 */
	public ConfigStore pickAt(Picture canvas, int x, int y) {
		ConfigStore result = new ConfigStore();
		PointD3 point = canvas.unproject(x, y);
		// Without an item or box, a pick is never valid, but the point is still returned.
		Bounds2 box = item == null ? null : item.getExtent();
		boolean valid = box != null
				&& box.distance(point.x, point.y, point.z) <= PICK_TOLERANCE * canvas.getScale(point, null);
		result.set(KEY_POINT, point);
		result.set(KEY_VALID, valid);
		return result;
	}

	/** The pixels the length (in world units) covers on the canvas. */
	public double getScale(Picture canvas, double length) {
		// For example, a length of 0.01 at a scale of 2000 covers 20 pixels.
		return length * canvas.getScaleX();
	}
}
