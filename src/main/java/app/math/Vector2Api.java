/*
 * Magnitudes and normalization for 2D vectors, computed in double from the x and y that
 * Approximable.components reads off the implementing tuple; normalizing in place goes through
 * normalizeFrom with this vector as its source.
 */
package app.math;

/**
 * A 2D vector of either precision ({@link Vec2d}, {@link Vec2f}).
 */
public interface Vector2Api {



	float getXf();

	float getYf();

	void setX(double v);

	void setY(double v);

	void setX(float v);

	void setY(float v);

	void scale(double s);

	default double magnitudeSquared() {
		final double[] c = Approximable.components(this);
		// Only x and y count, since components gives 0 for the missing z and w of a 2D tuple.
		return c[0] * c[0] + c[1] * c[1];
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

	default void normalizeFrom(final Vector2Api other) {
		// m is read before any setter runs, so normalizing a vector into itself works, e.g. (3,4)
		// has m = 5 and becomes (0.6, 0.8); a zero vector gives 0/0, so NaN in both components.
		final double m = other.magnitude();
		final double[] c = Approximable.components(other);
		setX(c[0] / m);
		setY(c[1] / m);
	}

	default void normalizeFromF(final Vector2Api other) {
		normalizeFrom(other);
	}
}
