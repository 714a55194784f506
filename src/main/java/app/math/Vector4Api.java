/*
 * Magnitudes and normalization for 4D vectors over all four components, computed in double through
 * Approximable.components. The float methods either narrow the double results or call the double
 * ones.
 */
package app.math;

/**
 * A 4D vector of either precision ({@link Vec4d}, {@link Vec4f}).
 */
public interface Vector4Api extends Approximable, Projectable {





	float getXf();

	float getYf();

	float getZf();

	float getWf();

	void setX(double v);

	void setY(double v);

	void setZ(double v);

	void setW(double v);

	void setX(float v);

	void setY(float v);

	void setZ(float v);

	void setW(float v);

	default double magnitudeSquared() {
		final double[] c = Approximable.components(this);
		// w counts as well, so (1,1,1,1) has a squared magnitude of 4 and a magnitude of 2.
		return c[0] * c[0] + c[1] * c[1] + c[2] * c[2] + c[3] * c[3];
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

	default void normalizeInPlace() {
		normalizeFrom(this);
	}

	default void normalizeInPlaceF() {
		normalizeInPlace();
	}

	default void normalizeFrom(final Vector4Api other) {
		// m is taken before the setters change this vector, so normalizeInPlace works, e.g.
		// (1,1,1,1) becomes (0.5,0.5,0.5,0.5); a zero vector gives NaN in every component.
		final double m = other.magnitude();
		final double[] c = Approximable.components(other);
		setX(c[0] / m);
		setY(c[1] / m);
		setZ(c[2] / m);
		setW(c[3] / m);
	}

	default void normalizeFromF(final Vector4Api other) {
		normalizeFrom(other);
	}
}
