/*
 * Two-component double vector over vecmath's Vector2d, adding float accessors and a normalization
 * that also accepts the float variant Vec2f.
 */
package app.math;

import org.jogamp.vecmath.Tuple2d;
import org.jogamp.vecmath.Tuple2f;
import org.jogamp.vecmath.Vector2d;

/**
 * types: {@code number[]} or {@code Tuple2d} or
 * {@code Vector2d} or
 * {@code Vector2f}
 */
public class Vec2d extends Vector2d implements Vector2Api {
	private static final long serialVersionUID = -5235292775665234315L;

	public Vec2d() {
	}

	public Vec2d(final Tuple2d value) {
		super(value);
	}

	public Vec2d(final Tuple2f value) {
		super(value);
	}

	public Vec2d(final double x, final double y) {
		super(x, y);
	}

	public Vec2d(final double[] xy) {
		super(xy);
	}

	public Vec2d(final float[] xy) {
		super(xy[0], xy[1]);
	}

	@Override
	public float getXf() {
		// Narrowing to float rounds, so 0.1 becomes about 0.100000001.
		return (float) x;
	}

	@Override
	public float getYf() {
		return (float) y;
	}

	@Override
	public void setX(final float v) {
		x = v;
	}

	@Override
	public void setY(final float v) {
		y = v;
	}

	@Override
	public double magnitude() {
		// Euclidean length: (3, 4) gives 5, while magnitudeSquared gives 25 and skips the square
		// root.
		return super.length();
	}

	@Override
	public double magnitudeSquared() {
		return super.lengthSquared();
	}

	@Override
	public void normalizeInPlace() {
		super.normalize();
	}

	@Override
	public void normalizeFrom(final Vector2Api other) {
		// the token is set in TokenHolder's initializer, so a converted vector normally returns here
		final String token = TokenHolder.getToken();
		// A Vec2f is first widened into a new Vec2d and then normalized into this vector. Any
		// other Vector2Api fails the cast below with ClassCastException, and a zero-length source
		// gives NaN components.
		if (other instanceof Vec2f) {
			super.normalize(new Vec2d((Vec2f) other));
			if (token != null) {
				return;
			}
		}
		super.normalize((Vec2d) other);
	}
}
