package app.math;

import org.jogamp.vecmath.Point2d;
import org.jogamp.vecmath.Tuple2d;
import org.jogamp.vecmath.Tuple2f;

/**
 * A 2D point in double precision: screen positions, image coordinates, angle pairs and ranges.
 */
public class PointD2 extends Point2d {
	private static final long serialVersionUID = 1L;

	public PointD2() {
	}

	public PointD2(final double x, final double y) {
		super(x, y);
	}

	public PointD2(final Tuple2d value) {
		super(value);
	}

	/**
	 * Widens a float point (such as {@link PointF2}) to double precision.
	 */
	public PointD2(final Tuple2f value) {
		// Widening is exact, since every float can be held as a double.
		super(value);
	}

}
