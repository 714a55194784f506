package unnamed;

import app.math.Matrix4;
import app.math.Matrix4Store;

/**
 * The axis flips of {@link TransformUtils} with helpers that build and apply transforms.
 */
public class Transforms extends TransformUtils {

	/**
	 * Holds only static helpers; it is never instantiated.
	 */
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
		// The x, y and z helpers divide by the transformed w from resultW, which uses 1 when that
		// w is 0. With bottom row (0, 0, 0, 1) and w = 1 the divisor is 1, so x is m00*x + m01*y +
		// m02*z + m03.
		return (m.m00 * x + m.m01 * y + m.m02 * z + m.m03 * w) / resultW(x, y, z, w, m);
	}

	public static double transformY(final double x, final double y, final double z, final double w, final Matrix4 m) {
		return (m.m10 * x + m.m11 * y + m.m12 * z + m.m13 * w) / resultW(x, y, z, w, m);
	}

	public static double transformZ(final double x, final double y, final double z, final double w, final Matrix4 m) {
		return (m.m20 * x + m.m21 * y + m.m22 * z + m.m23 * w) / resultW(x, y, z, w, m);
	}

	/** Moves the transform by the offset. */
	public static void translate(final Matrix4Store m, final float x, final float y, final float z) {
		// The offset goes into the translation column and is not rotated or scaled by m. For an
		// affine m, translating by (1, 0, 0) moves the origin one unit along the outer x even when
		// m is rotated.
		m.m03 += x;
		m.m13 += y;
		m.m23 += z;
	}

	/** The extent of a unit object under the transform: the lengths of its three axes. */
	public static app.math.PointF3 getBounds(final Matrix4Store m) {
		// Each value is the length of one column, so rotation leaves it unchanged. A pure scale of
		// (2, 3, 1) gives (2, 3, 1).
		return new app.math.PointF3((float) Math.sqrt(m.m00 * m.m00 + m.m10 * m.m10 + m.m20 * m.m20),
				(float) Math.sqrt(m.m01 * m.m01 + m.m11 * m.m11 + m.m21 * m.m21),
				(float) Math.sqrt(m.m02 * m.m02 + m.m12 * m.m12 + m.m22 * m.m22));
	}

	/** The position and axis lengths of the transform, for reports; "none" without one. */
	public static String describe(final Matrix4Store m) {
		if (m == null)
			return "none";
		final app.math.PointF3 size = getBounds(m);
		// Locale.ROOT keeps the decimal point the same whatever the user's locale. %g prints six
		// significant digits.
		return String.format(java.util.Locale.ROOT, "at (%g, %g, %g) size (%g, %g, %g)", m.m03, m.m13, m.m23,
				size.x, size.y, size.z);
	}

	/**
	 * A transformed w of 0 counts as 1. Points mapped to infinity then keep their undivided sums
	 * instead of becoming infinite or NaN.
	 */
	private static double resultW(final double x, final double y, final double z, final double w, final Matrix4 m) {
		final double rw = m.m30 * x + m.m31 * y + m.m32 * z + m.m33 * w;
		return rw == 0 ? 1 : rw;
	}

	/** x of (x, y, z, w) transformed by the double-precision matrix m (none: unchanged), divided by w. */
	public static double transformX(final double x, final double y, final double z, final double w, final Matrix4Store m) {
		// A null matrix counts as identity, so only the division by w is applied. For example, (2,
		// 4, 6, 2) gives x 1, y 2 and z 3.
		return m == null ? x / w : (m.m00 * x + m.m01 * y + m.m02 * z + m.m03 * w) / resultW(x, y, z, w, m);
	}

	public static double transformY(final double x, final double y, final double z, final double w, final Matrix4Store m) {
		return m == null ? y / w : (m.m10 * x + m.m11 * y + m.m12 * z + m.m13 * w) / resultW(x, y, z, w, m);
	}

	public static double transformZ(final double x, final double y, final double z, final double w, final Matrix4Store m) {
		return m == null ? z / w : (m.m20 * x + m.m21 * y + m.m22 * z + m.m23 * w) / resultW(x, y, z, w, m);
	}

	/**
	 * Uses the same zero rule as the Matrix4 overload.
	 */
	private static double resultW(final double x, final double y, final double z, final double w, final Matrix4Store m) {
		final double rw = m.m30 * x + m.m31 * y + m.m32 * z + m.m33 * w;
		return rw == 0 ? 1 : rw;
	}
}
