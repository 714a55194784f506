package unnamed;

import org.jogamp.vecmath.Tuple3d;
import org.jogamp.vecmath.Tuple3f;

import app.math.PointD3;
import app.math.PointF3;
import app.math.Vec3d;
import app.math.Vec3f;

/**
 * The vector helpers of {@link Geometry2} with the few extra forms that wall and export code use
 * (mixed precision, distances along and from lines, rounding).
 */
public class VectorMath extends Geometry2 {

	/**
	 * Only static helpers; no instances.
	 */
	private VectorMath() {
	}

	/** Rounds to micrometres, dropping floating-point noise before values are written out. */
	public static double round(final double value) {
		// 1.23456789 becomes 1.234568. Math.round saturates at the long range, so magnitudes
		// beyond about 9.2e12 are clamped.
		return Math.round(value * 1e6) / 1e6;
	}

	public static double dotD(final Vec3d a, final Vec3d b) {
		return a.dot(b);
	}

	public static double dotMixed(final Tuple3d a, final Tuple3f b) {
		return dot(a, b);
	}

	public static double segmentLength(final PointF3 a, final PointF3 b) {
		return distance(a, b);
	}

	/** Signed distance of (x, y, z) from the point p measured along the unit direction d. */
	public static double distanceAlong(final double x, final double y, final double z, final float px, final float py, final float pz,
			final float dx, final float dy, final float dz) {
		// axisDistance takes p before the point, the other way round from this method's
		// parameters.
		return axisDistance(px, py, pz, x, y, z, dx, dy, dz);
	}

	/** Distance from p to the line through o along n. */
	public static double distanceToLine(final Tuple3f p, final Tuple3f o, final Tuple3f n) {
		// The float inputs are widened to double before the distance is computed.
		return axialDistance(new PointD3(p), new PointD3(o), new PointD3(n));
	}

	public static double distanceToLine(final Tuple3f p, final Tuple3d o, final Tuple3d n) {
		return axialDistance(new PointD3(p), o, n);
	}

	public static double distanceToLine(final Tuple3d p, final Tuple3d o, final Tuple3d n) {
		return axialDistance(p, o, n);
	}

	/** p + v * d in double precision. */
	public static PointD3 offsetD(final Tuple3d p, final Tuple3f v, final double d) {
		// v is widened to double, so the result keeps p's double precision.
		return offset(p, new Vec3d(v), d);
	}

	public static PointD3 offsetD(final Tuple3f p, final Tuple3f v, final double d) {
		return offset(new PointD3(p), new Vec3d(v), d);
	}

	public static Vec3f cross(final Tuple3f a, final Tuple3f b) {
		final Vec3f c = new Vec3f();
		// a × b, so swapping the arguments flips the sign.
		c.cross(new Vec3f(a), new Vec3f(b));
		return c;
	}
}
