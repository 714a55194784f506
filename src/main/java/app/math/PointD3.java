package app.math;

import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Tuple3d;
import org.jogamp.vecmath.Tuple3f;

import unnamed.Counter;

/**
 * types: {@code number[]} or {@code Tuple3d} or
 * {@code Tuple3f}
 */
public class PointD3 extends Point3d implements Point3Api {
	private static final long serialVersionUID = 8477053594922208600L;
	private static Counter[] points;
	static {
		// Class loading leaves a five-slot array whose elements are all null until set.
		if (getPoints() == null) {
			setPoints(new Counter[5]);
		}
	}

	public PointD3() {
	}

	public PointD3(final Tuple3d value) {
		super(value);
	}

	public PointD3(final Tuple3f value) {
		super(value);
	}

	public PointD3(final double x, final double y, final double z) {
		super(x, y, z);
	}

	public PointD3(final double[] xyz) {
		super(xyz);
	}

	/** A new point at the same place. */
	public PointD3 copy() {
		return new PointD3(this);
	}

	/** The point as a vector from the origin. */
	public Vec3d toVector() {
		return new Vec3d(x, y, z);
	}

	/** This point in double precision: a new point at the same place. */
	public PointD3 toPointD3() {
		return copy();
	}

	/**
	 * Reads indices 0 to 2; shorter arrays throw ArrayIndexOutOfBoundsException.
	 */
	public PointD3(final float[] xyz) {
		super(xyz[0], xyz[1], xyz[2]);
	}

	/**
	 * get first value in this position vector as Java float.
	 */
	@Override
	public float getXf() {
		// Narrowing may round; values beyond the float range become infinity.
		return (float) x;
	}

	/**
	 * get second value in this position vector as Java float.
	 */
	@Override
	public float getYf() {
		return (float) y;
	}

	/**
	 * get third value in this position vector as Java float.
	 */
	@Override
	public float getZf() {
		return (float) z;
	}

	/**
	 * set first value in this position vector
	 */
	@Override
	public void setX(final float value) {
		x = value;
	}

	/**
	 * set second value in this position vector
	 */
	@Override
	public void setY(final float value) {
		y = value;
	}

	/**
	 * set third value in this position vector
	 */
	@Override
	public void setZ(final float value) {
		z = value;
	}

	/**
	 * get Cartesian distance between points in model units
	 */
	@Override
	public double distanceTo(final Point3Api other) {
		// The other point is converted to Point3d first, so a float point is widened before the
		// distance is taken.
		return super.distance(other.toPoint3d());
	}

	/**
	 * get Manhattan distance between points in model units
	 */
	@Override
	public double distanceL1To(final Point3Api other) {
		return super.distanceL1(other.toPoint3d());
	}

	/**
	 * Chebyshev distance: the largest absolute coordinate difference, e.g. (0,0,0) to (1,-3,2)
	 * gives 3.
	 */
	@Override
	public double distanceLinfTo(final Point3Api other) {
		return super.distanceLinf(other.toPoint3d());
	}

	/**
	 * Skips the square root; (0,0,0) to (1,2,2) gives 9, not 3.
	 */
	@Override
	public double distanceSquaredTo(final Point3Api other) {
		return super.distanceSquared(other.toPoint3d());
	}

	/**
	 * Replaces this point with the given homogeneous point divided by its w; a zero w yields
	 * infinite or NaN coordinates.
	 */
	@Override
	public void projectOnto(final Projectable other) {
		super.project(other.toPoint4d());
	}

	/**
	 * A 1e-20 tolerance means only exact or near-zero differences count as equal.
	 */
	@Override
	public boolean isApproxEqual(final Approximable other) {
		return epsilonEquals(other.toPoint3d(), 1e-20);
	}

	/**
	 * Replaces the static array shared by all PointD3 instances.
	 */
	public static void setPoints(Counter[] points) {
		PointD3.points = points;
	}

	public static Counter[] getPoints() {
		return points;
	}
}
