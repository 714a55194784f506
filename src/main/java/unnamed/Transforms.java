package unnamed;

import app.math.Matrix4;
import app.math.Matrix4Store;

/**
 * The axis flips of {@link TransformUtils} with helpers that build and apply transforms.
 */
public class Transforms extends TransformUtils {

	private Transforms() {
	}

	/** A new identity transform. */
	public static Matrix4Store create() {
		final Matrix4Store m = new Matrix4Store();
		m.setIdentity();
		return m;
	}

	/** x of the homogeneous point (x, y, z, w) transformed by m, divided by the result's w. */
	public static double transformX(final double x, final double y, final double z, final double w, final Matrix4 m) {
		return (m.m00 * x + m.m01 * y + m.m02 * z + m.m03 * w) / resultW(x, y, z, w, m);
	}

	public static double transformY(final double x, final double y, final double z, final double w, final Matrix4 m) {
		return (m.m10 * x + m.m11 * y + m.m12 * z + m.m13 * w) / resultW(x, y, z, w, m);
	}

	public static double transformZ(final double x, final double y, final double z, final double w, final Matrix4 m) {
		return (m.m20 * x + m.m21 * y + m.m22 * z + m.m23 * w) / resultW(x, y, z, w, m);
	}

	private static double resultW(final double x, final double y, final double z, final double w, final Matrix4 m) {
		final double rw = m.m30 * x + m.m31 * y + m.m32 * z + m.m33 * w;
		return rw == 0 ? 1 : rw;
	}
}
