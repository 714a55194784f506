package app.math;

import org.jogamp.vecmath.Point4f;
import org.jogamp.vecmath.Tuple4f;

/**
 * A float position with a fourth packed value in w (a colour or a point size).
 */
public class PackedPoint extends Point4f {
	private static final long serialVersionUID = 1L;

	public PackedPoint() {
	}

	/**
	 * w holds the packed value, not a homogeneous weight.
	 */
	public PackedPoint(final float x, final float y, final float z, final float w) {
		super(x, y, z, w);
	}

	public PackedPoint(final Tuple4f value) {
		super(value);
	}
}
