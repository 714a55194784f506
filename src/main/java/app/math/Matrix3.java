package app.math;

import org.jogamp.vecmath.Matrix3d;
import org.jogamp.vecmath.Matrix3f;

/**
 * A 3x3 rotation (or rotation and scale) in float precision, as set into a {@link Matrix4}.
 */
public class Matrix3 extends Matrix3f {
	private static final long serialVersionUID = 1L;

	/**
	 * Starts as the identity.
	 */
	public Matrix3() {
		// Without this a vecmath Matrix3f starts all zero, which collapses every vector.
		setIdentity();
	}

	public Matrix3(final Matrix3f other) {
		super(other);
	}

	public Matrix3(final Matrix3d other) {
		super(other);
	}
}
