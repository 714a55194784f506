package app.math;

/**
 * A 3D direction vector of either precision ({@link Vec3d}, {@link Vec3f}).
 */
public interface Direction3 extends Approximable {




	float getXf();

	float getYf();

	float getZf();

	void setX(double v);

	void setY(double v);

	void setZ(double v);

	void setX(float v);

	void setY(float v);

	void setZ(float v);

	/**
	 * Scales this vector to unit length.
	 */
	void normalize();

	default double magnitudeSquared() {
		final double[] c = Approximable.components(this);
		return c[0] * c[0] + c[1] * c[1] + c[2] * c[2];
	}

	default double magnitude() {
		return Math.sqrt(magnitudeSquared());
	}

	default float magnitudeF() {
		return (float) magnitude();
	}

	default float magnitudeSquaredF() {
		return (float) magnitudeSquared();
	}

	/**
	 * Sets this vector to the given one scaled to unit length.
	 */
	default void normalizeFrom(final Direction3 other) {
		// A zero-length source gives NaN in every component; nothing checks for it.
		final double m = other.magnitude();
		final double[] c = Approximable.components(other);
		// The components are copied before the first set, so normalizing from this same vector
		// works.
		setX(c[0] / m);
		setY(c[1] / m);
		setZ(c[2] / m);
	}

	default void normalizeFromF(final Direction3 other) {
		normalizeFrom(other);
	}
}
