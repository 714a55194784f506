package app.math;

import org.jogamp.vecmath.Point2f;
import org.jogamp.vecmath.Tuple2d;
import org.jogamp.vecmath.Tuple2f;

/**
 * A 2D point in float precision (mouse positions, anchors, unit-circle samples).
 */
public class PointF2 extends Point2f {
	private static final long serialVersionUID = 1L;

	public PointF2() {
	}

	public PointF2(final float x, final float y) {
		super(x, y);
	}

	public PointF2(final double x, final double y) {
		// Each value is rounded to the nearest float; a magnitude beyond the float range becomes
		// infinity.
		super((float) x, (float) y);
	}

	public PointF2(final Tuple2f value) {
		super(value);
	}

	/**
	 * Narrows a double point (such as {@link PointD2}) to float precision.
	 */
	public PointF2(final Tuple2d value) {
		super(value);
	}

}
