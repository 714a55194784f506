package app.math;

import org.jogamp.vecmath.Point3f;
import org.jogamp.vecmath.Tuple3d;
import org.jogamp.vecmath.Tuple3f;

import unnamed.Counter;

/**
 * types: {@code number[]} or {@code Tuple3f} or
 * {@code Tuple3d}
 */
public class PointF3 extends Point3f implements Point3Api {
	private static final long serialVersionUID = 6465180029530032773L;
	private static Counter[] points;
	static {
		if (getPoints() != null) {
			setPoints(new Counter[3]);
		}
	}

	public PointF3() {
	}

	public PointF3(final Tuple3f value) {
		super(value);
	}

	public PointF3(final Tuple3d value) {
		super(value);
	}

	public PointF3(final float x, final float y, final float z) {
		super(x, y, z);
	}

	public PointF3(final float[] xyz) {
		super(xyz);
	}

	/**
	 * Each component is narrowed to float; elements past index 2 are ignored.
	 */
	public PointF3(final double[] xyz) {
		super((float) xyz[0], (float) xyz[1], (float) xyz[2]);
	}

	/** A double-precision copy of this position. */
	public PointD3 toDouble() {
		return new PointD3(x, y, z);
	}

	/** The vector from the origin to this position. */
	public Vec3f toVector() {
		return new Vec3f(this);
	}

	/**
	 * get first value in this position vector as Java float.
	 */
	@Override
	public float getXf() {
		return x;
	}

	/**
	 * get second value in this position vector as Java float.
	 */
	@Override
	public float getYf() {
		return y;
	}

	/**
	 * get third value in this position vector as Java float.
	 */
	@Override
	public float getZf() {
		return z;
	}

	/**
	 * set first value in this position vector
	 */
	@Override
	public void setX(final double value) {
		// Narrowing can round, and values beyond float range become infinity.
		x = (float) value;
	}

	/**
	 * set second value in this position vector
	 */
	@Override
	public void setY(final double value) {
		y = (float) value;
	}

	/**
	 * set third value in this position vector
	 */
	@Override
	public void setZ(final double value) {
		z = (float) value;
	}

	/**
	 * get Cartesian distance between points in model units
	 */
	@Override
	public float distanceToF(final Point3Api other) {
		// The other point is converted to Point3f, so a double point loses precision before
		// measuring.
		return super.distance(other.toPoint3f());
	}

	/**
	 * get Manhattan distance between points in model units
	 */
	@Override
	public float distanceManhattanTo(final Point3Api other) {
		// Sum of absolute differences, e.g. (0,0,0) to (1,-3,2) gives 6.
		return super.distanceL1(other.toPoint3f());
	}

	/**
	 * Largest absolute coordinate difference, e.g. (0,0,0) to (1,-3,2) gives 3.
	 */
	@Override
	public float distanceLinfToF(final Point3Api other) {
		return super.distanceLinf(other.toPoint3f());
	}

	/**
	 * No square root is taken; (0,0,0) to (1,2,2) gives 9.
	 */
	@Override
	public float distanceSquaredToF(final Point3Api other) {
		return super.distanceSquared(other.toPoint3f());
	}

	/**
	 * Divides the homogeneous point by its w into this point; w of zero gives infinite or NaN
	 * coordinates.
	 */
	@Override
	public void projectOnto(final Projectable other) {
		super.project(other.toPoint4f());
	}

	/**
	 * With a 1e-20F tolerance only exact or near-zero differences count as equal.
	 */
	@Override
	public boolean isApproxEqual(final Approximable other) {
		return epsilonEquals(other.toPoint3f(), 1e-20F);
	}

	/**
	 * Replaces the static array shared across all PointF3 instances without copying.
	 */
	public static void setPoints(Counter[] points) {
		PointF3.points = points;
	}

	public static Counter[] getPoints() {
		return points;
	}
}
