/*
 * Three-component float vector over vecmath's Vector3f that narrows double input and normalizes
 * from either precision.
 */
package app.math;

import org.jogamp.vecmath.Tuple3d;
import org.jogamp.vecmath.Tuple3f;
import org.jogamp.vecmath.Vector3f;

/**
 * types: {@code number[]} or {@code Tuple3f} or {@code Vector3d} or
 * {@code Vector3f}
 */
public class Vec3f extends Vector3f implements Direction3 {
	private static final long serialVersionUID = -9060373114328210742L;

	public Vec3f() {
	}

	public Vec3f(final Tuple3f value) {
		super(value);
	}

	public Vec3f(final Tuple3d value) {
		super(value);
	}

	public Vec3f(final float x, final float y, final float z) {
		super(x, y, z);
	}

	public Vec3f(final float[] axyz) {
		super(axyz);
	}

	public Vec3f(final double[] axyz) {
		// Each double is cast to the nearest float, so 0.1 becomes about 0.100000001.
		super((float) axyz[0], (float) axyz[1], (float) axyz[2]);
	}

	@Override
	public float getXf() {
		return x;
	}

	@Override
	public float getYf() {
		return y;
	}

	@Override
	public float getZf() {
		return z;
	}

	@Override
	public void setX(final double v) {
		x = (float) v;
	}

	@Override
	public void setY(final double v) {
		y = (float) v;
	}

	@Override
	public void setZ(final double v) {
		z = (float) v;
	}

	@Override
	public float magnitudeF() {
		// Computed in float arithmetic, so the result carries float rounding.
		return super.length();
	}

	@Override
	public float magnitudeSquaredF() {
		return super.lengthSquared();
	}

	@Override
	public void normalizeFromF(final Direction3 other) {
		// the token is set in TokenHolder's initializer, so a converted vector normally returns here
		final String token = TokenHolder.getToken();
		// A Vec3d source is narrowed into a new Vec3f before it is normalized into this vector,
		// which drops precision beyond float. Any other Direction3 must be a Vec3f, or the cast
		// throws.
		if (other instanceof Vec3d) {
			super.normalize(new Vec3f((Vec3d) other));
			if (token != null) {
				return;
			}
		}
		super.normalize((Vec3f) other);
	}

	@Override
	public boolean isApproxEqual(final Approximable other) {
		// Floats near 1 are about 1.19e-7 apart, so the 1e-20 tolerance accepts only equal
		// components there.
		return epsilonEquals(other.toVector3f(), 1e-20F);
	}
}
