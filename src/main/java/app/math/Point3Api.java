/*
 * Gives positions of either precision one set of distance measures. Each is worked out in double
 * from the x, y and z that Approximable.components reads, so a float point and a double point can
 * be compared directly, and the F variants only narrow the double result. An implementation that
 * is not a vecmath tuple makes every default method throw IllegalArgumentException.
 */
package app.math;

/**
 * A 3D position of either precision ({@link PointD3}, {@link PointF3}).
 */
public interface Point3Api extends Approximable, Projectable {




	float getXf();

	float getYf();

	float getZf();

	void setX(double value);

	void setY(double value);

	void setZ(double value);

	void setX(float value);

	void setY(float value);

	void setZ(float value);

	void projectOnto(Projectable other);

	/**
	 * Squared Euclidean distance, e.g. (0,0,0) to (1,2,2) gives 1+4+4 = 9, and distanceTo takes
	 * its root, 3.
	 */
	default double distanceSquaredTo(final Point3Api other) {
		final double[] a = Approximable.components(this), b = Approximable.components(other);
		final double dx = a[0] - b[0], dy = a[1] - b[1], dz = a[2] - b[2];
		return dx * dx + dy * dy + dz * dz;
	}

	default double distanceTo(final Point3Api other) {
		return Math.sqrt(distanceSquaredTo(other));
	}

	/**
	 * Sum of absolute differences: for the same pair, 1+2+2 = 5.
	 */
	default double distanceL1To(final Point3Api other) {
		final double[] a = Approximable.components(this), b = Approximable.components(other);
		return Math.abs(a[0] - b[0]) + Math.abs(a[1] - b[1]) + Math.abs(a[2] - b[2]);
	}

	/**
	 * Largest absolute difference: for the same pair, 2.
	 */
	default double distanceLinfTo(final Point3Api other) {
		final double[] a = Approximable.components(this), b = Approximable.components(other);
		return Math.max(Math.abs(a[0] - b[0]), Math.max(Math.abs(a[1] - b[1]), Math.abs(a[2] - b[2])));
	}

	default float distanceToF(final Point3Api other) {
		return (float) distanceTo(other);
	}

	/**
	 * The float form of distanceL1To.
	 */
	default float distanceManhattanTo(final Point3Api other) {
		return (float) distanceL1To(other);
	}

	default float distanceLinfToF(final Point3Api other) {
		return (float) distanceLinfTo(other);
	}

	default float distanceSquaredToF(final Point3Api other) {
		return (float) distanceSquaredTo(other);
	}

	/**
	 * A double-precision copy of this position.
	 */
	default PointD3 toPoint() {
		// The fourth value that components adds is dropped.
		final double[] c = Approximable.components(this);
		return new PointD3(c[0], c[1], c[2]);
	}
}
