package app.math;

import org.jogamp.vecmath.Point2i;

/**
 * An integer 2D point: pixel positions, grid cells and image sizes (x = width, y = height).
 */
public class IntPoint extends Point2i {
	private static final long serialVersionUID = 1L;

	public IntPoint() {
	}

	public IntPoint(final int x, final int y) {
		super(x, y);
	}

	/**
	 * Copies the components, so later changes to other do not show here.
	 */
	public IntPoint(final IntPoint other) {
		super(other);
	}
}
