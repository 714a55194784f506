package app.math;

/**
 * The screen-size range of an octree node as seen from the eye: x and y are the node's
 * size ratios at its near and far side, z and w the distances to its near and far side.
 */
public class Label extends Vec4d {
	private static final long serialVersionUID = 1L;

	public Label(final double nearRatio, final double farRatio, final double near, final double far) {
		// Stored as x = nearRatio, y = farRatio, z = near, w = far.
		super(nearRatio, farRatio, near, far);
	}
}
