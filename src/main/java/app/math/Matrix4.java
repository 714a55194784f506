package app.math;

import org.jogamp.vecmath.Matrix4d;
import org.jogamp.vecmath.Matrix4f;

/**
 * A 4x4 transform in float precision (scene node transforms, texture matrices).
 */
public class Matrix4 extends Matrix4f {
	private static final long serialVersionUID = 1L;

	/**
	 * Starts as the identity, so a fresh matrix transforms nothing.
	 */
	public Matrix4() {
		// A vecmath Matrix4f would otherwise start all zero.
		setIdentity();
	}

	public Matrix4(final Matrix4f other) {
		super(other);
	}

	public Matrix4(final Matrix4d other) {
		super(other);
	}

	public Matrix4(final float[] values) {
		// The 16 values are read row by row.
		super(values);
	}
}
