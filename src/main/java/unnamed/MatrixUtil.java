package unnamed;

import org.jogamp.vecmath.Matrix3d;
import org.jogamp.vecmath.Matrix4d;
import org.jogamp.vecmath.Matrix4f;
import org.jogamp.vecmath.Tuple3d;

import app.math.Matrix3;
import app.math.Matrix4;
import app.math.Matrix4Store;
import app.math.PointD2;
import app.math.PointD3;
import app.math.Vec3d;

/**
 * Builds, chains and inverts 4x4 transforms. Chains are multiplied left to right, so the last
 * matrix is applied to points first; null entries of a chain are skipped. Euler angles are
 * radians about x, y and z, applied in that order (the rotation is Rz * Ry * Rx).
 */
public class MatrixUtil {

	private MatrixUtil() {
	}

	public static Matrix4Store identity() {
		final Matrix4Store m = new Matrix4Store();
		m.setIdentity();
		return m;
	}

	public static Matrix4Store identityDouble() {
		return identity();
	}

	public static Matrix4Store identityMatrix() {
		return identity();
	}

	public static Matrix4Store create() {
		return identity();
	}

	public static Matrix4 identityFloat() {
		return new Matrix4();
	}

	public static Matrix4Store inverse(final Matrix4Store m) {
		// Works on a copy, so the caller's matrix is left unchanged.
		final Matrix4Store r = new Matrix4Store(m);
		r.invert();
		return r;
	}

	public static Matrix4Store invert(final Matrix4Store m) {
		return inverse(m);
	}

	public static Matrix4 invert(final Matrix4 m) {
		final Matrix4 r = new Matrix4(m);
		r.invert();
		return r;
	}

	/** The product of the chain, in double precision. */
	public static Matrix4Store multiply(final Matrix4Store... chain) {
		final Matrix4Store r = identity();
		for (final Matrix4Store m : chain) {
			if (m != null) {
				// r = r * m, so the last matrix acts on points first: multiply(T, R) rotates and
				// then translates.
				r.mul(m);
			}
		}
		return r;
	}

	public static Matrix4Store combine(final Matrix4Store[] chain) {
		return multiply(chain);
	}

	public static Matrix4Store compose(final Matrix4Store[] chain) {
		return multiply(chain);
	}

	/** The product of a chain of double or float matrices, in double precision. */
	public static Matrix4Store composeAll(final Object[] chain) {
		final Matrix4Store r = identity();
		// Entries of any other type, null included, are skipped without notice.
		for (final Object m : chain) {
			if (m instanceof Matrix4d) {
				r.mul((Matrix4d) m);
			} else if (m instanceof Matrix4f) {
				// Float matrices are widened first, so the product stays in double precision.
				r.mul(new Matrix4d((Matrix4f) m));
			}
		}
		return r;
	}

	/** The product of the chain, in float precision. */
	public static Matrix4 multiply(final Matrix4[] chain) {
		final Matrix4 r = new Matrix4();
		for (final Matrix4 m : chain) {
			if (m != null) {
				r.mul(m);
			}
		}
		return r;
	}

	public static Matrix4 multiplyFloat(final Matrix4[] chain) {
		return multiply(chain);
	}

	/** Transforms the point in place. */
	public static void transform(final PointD3 p, final Matrix4Store m) {
		m.transform(p);
	}

	public static PointD3 transformed(final PointD3 p, final Matrix4Store m) {
		final PointD3 r = new PointD3(p);
		m.transform(r);
		return r;
	}

	/** The rotation scaled uniformly; the identity rotation when none is given. */
	public static Matrix4Store withScale(final Matrix4Store rotation, final double scale) {
		// Copies the rotation, so the argument is left unchanged.
		final Matrix4Store r = rotation == null ? identity() : new Matrix4Store(rotation);
		final Matrix4Store s = identity();
		s.setScale(scale);
		// A uniform scale commutes with the rotation, so the order of this product does not change
		// the result.
		r.mul(s);
		return r;
	}

	/** The transform whose columns are the given axes and whose translation is the origin. */
	public static Matrix4Store build(final Tuple3d xAxis, final Tuple3d yAxis, final Tuple3d zAxis, final Tuple3d origin) {
		// Given row by row: each axis fills a column, the origin the fourth column, and the last
		// row is 0 0 0 1.
		return new Matrix4Store(new double[] {
				xAxis.x, yAxis.x, zAxis.x, origin.x,
				xAxis.y, yAxis.y, zAxis.y, origin.y,
				xAxis.z, yAxis.z, zAxis.z, origin.z,
				0, 0, 0, 1 });
	}

	public static Matrix3 rotationFromEuler(final Tuple3d angles) {
		final Matrix3d x = new Matrix3d(), y = new Matrix3d(), z = new Matrix3d();
		x.rotX(angles.x);
		y.rotY(angles.y);
		z.rotZ(angles.z);
		// z becomes Rz * Ry * Rx, so points turn about x first, then y, then z.
		z.mul(y);
		z.mul(x);
		return new Matrix3(z);
	}

	/** The Euler angles of the rotation part (scale removed). */
	public static Vec3d toEuler(final Matrix4f m) {
		final Matrix3d r = new Matrix3d();
		new Matrix4d(m).getRotationScale(r);
		// Normalizing removes the scale, so the angles below read the pure rotation.
		r.normalize();
		// sy is the sine of the y angle; when |sy| reaches 1 the x and z angles cannot be told
		// apart.
		final double sy = -r.m20;
		if (Math.abs(sy) < 1 - 1e-9) {
			return new Vec3d(Math.atan2(r.m21, r.m22), Math.asin(sy), Math.atan2(r.m10, r.m00));
		}
		// gimbal lock: the x and z rotations act about the same axis
		return new Vec3d(Math.atan2(-r.m12, r.m11), sy > 0 ? Math.PI / 2 : -Math.PI / 2, 0);
	}

	/** base followed by the rotation of the given Euler angles. */
	public static Matrix4Store makeRotation(final Matrix4Store base, final Tuple3d angles) {
		final Matrix4Store rot = identity();
		// base * rot applies the Euler rotation to points before base.
		rot.setRotation(new Matrix3d(rotationFromEuler(angles)));
		final Matrix4Store r = new Matrix4Store(base);
		r.mul(rot);
		return r;
	}

	/**
	 * Bearing and elevation of a direction in degrees: out.x the bearing clockwise from +Y (north)
	 * in [0, 360), out.y the elevation above the x-y plane.
	 */
	public static void toAngles(final double x, final double y, final double z, final PointD2 out) {
		// atan2(x, y) with its arguments swapped measures from +Y toward +X, giving a clockwise
		// bearing: (1, 0) is 90 and (0, -1) is 180.
		double bearing = Math.toDegrees(Math.atan2(x, y));
		if (bearing < 0) {
			// atan2 gives -180 to 180; negative bearings move up by 360, so (-1, 0) gives -90,
			// which becomes 270.
			bearing += 360;
		}
		// The elevation uses the horizontal length, so it stays within -90 to 90; a zero direction
		// gives 0 for both angles.
		out.set(bearing, Math.toDegrees(Math.atan2(z, Math.hypot(x, y))));
	}
}
