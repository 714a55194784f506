package app.math;

import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Point3f;
import org.jogamp.vecmath.Tuple2d;
import org.jogamp.vecmath.Tuple2f;
import org.jogamp.vecmath.Tuple3d;
import org.jogamp.vecmath.Tuple3f;
import org.jogamp.vecmath.Tuple4d;
import org.jogamp.vecmath.Tuple4f;
import org.jogamp.vecmath.Vector3d;
import org.jogamp.vecmath.Vector3f;

/**
 * A tuple value that can be compared within a tolerance with another one of any precision. The
 * conversions read the components of the implementing vecmath tuple.
 */
public interface Approximable {

	boolean isApproxEqual(Approximable other);

	default Point3d toPoint3d() {
		// Throws IllegalArgumentException unless this object is itself a vecmath tuple, since the
		// interface has no component getters.
		final double[] c = Approximable.components(this);
		return new Point3d(c[0], c[1], c[2]);
	}

	default Point3f toPoint3f() {
		final double[] c = Approximable.components(this);
		// Narrowing to float keeps only about seven significant digits.
		return new Point3f((float) c[0], (float) c[1], (float) c[2]);
	}

	default Vector3d toVector3d() {
		final double[] c = Approximable.components(this);
		return new Vector3d(c[0], c[1], c[2]);
	}

	default Vector3f toVector3f() {
		final double[] c = Approximable.components(this);
		return new Vector3f((float) c[0], (float) c[1], (float) c[2]);
	}

	/** This value as a double-precision point. */
	default PointD3 getPoint() {
		final double[] c = Approximable.components(this);
		return new PointD3(c[0], c[1], c[2]);
	}

	/** This value as a double-precision vector. */
	default Vec3d getVector() {
		final double[] c = Approximable.components(this);
		return new Vec3d(c[0], c[1], c[2]);
	}

	/**
	 * x, y, z, w of a tuple; missing components are 0, except w of a 3D point which is 1.
	 */
	static double[] components(final Object t) {
		if (t instanceof Tuple4d) {
			final Tuple4d v = (Tuple4d) t;
			return new double[] { v.x, v.y, v.z, v.w };
		}
		if (t instanceof Tuple4f) {
			final Tuple4f v = (Tuple4f) t;
			return new double[] { v.x, v.y, v.z, v.w };
		}
		if (t instanceof Tuple3d) {
			final Tuple3d v = (Tuple3d) t;
			// A point gets w = 1 and any other 3D tuple w = 0; a Point3d (2, 3, 4) gives {2, 3, 4,
			// 1}, a Vector3d gives {2, 3, 4, 0}.
			return new double[] { v.x, v.y, v.z, t instanceof Point3d ? 1 : 0 };
		}
		if (t instanceof Tuple3f) {
			final Tuple3f v = (Tuple3f) t;
			return new double[] { v.x, v.y, v.z, t instanceof Point3f ? 1 : 0 };
		}
		if (t instanceof Tuple2d) {
			final Tuple2d v = (Tuple2d) t;
			return new double[] { v.x, v.y, 0, 0 };
		}
		if (t instanceof Tuple2f) {
			final Tuple2f v = (Tuple2f) t;
			return new double[] { v.x, v.y, 0, 0 };
		}
		// Any other type fails, null included, in which case the message is "null".
		throw new IllegalArgumentException(String.valueOf(t));
	}
}
