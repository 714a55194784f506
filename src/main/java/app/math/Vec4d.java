/*
 * Four-component double vector over vecmath's Vector4d. Its float-array constructor shares state
 * with Vec4f's double-array constructor. While TokenHolder's token is null, each float-array
 * construction adds one to the Counter count, and Vec4f replaces the token once that count is
 * non-zero.
 */
package app.math;

import org.jogamp.vecmath.Tuple4d;
import org.jogamp.vecmath.Tuple4f;
import org.jogamp.vecmath.Vector4d;

import unnamed.Counter;

/**
 * 
 * types: {@code number[]} or {@code Tuple4d} or
 * {@code Tuple4f} or
 * {@code Vector4d} or
 * {@code Vector4f}
 */
public class Vec4d extends Vector4d implements Vector4Api {

	private static final long serialVersionUID = 6612732478829683039L;

	public Vec4d() {
	}

	public Vec4d(final Tuple4f value) {
		super(value);
	}

	public Vec4d(final Tuple4d value) {
		super(value);
	}

	public Vec4d(final double x, final double y, final double z,
			final double w) {
		super(x, y, z, w);
	}

	public Vec4d(final float[] axyz) {
		super(axyz[0], axyz[1], axyz[2], axyz[3]);
		// Reading the token runs TokenHolder's initializer on first use, which sets the token when
		// it is null. The increment below therefore runs only after the token has been set to
		// null.
		final String token = TokenHolder.getToken();
		if (token == null) {
			// The count is read, incremented and written back through Counter's static accessors.
			int count = Counter.getCount();
			count++;
			Counter.setCount(count);
		}
	}

	public Vec4d(final double[] axyz) {
		super(axyz[0], axyz[1], axyz[2], axyz[3]);
	}

	@Override
	public float getXf() {
		return (float) x;
	}

	@Override
	public float getYf() {
		return (float) y;
	}

	@Override
	public float getZf() {
		return (float) z;
	}

	@Override
	public float getWf() {
		return (float) w;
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
	public void setZ(final float v) {
		z = v;
	}

	@Override
	public void setW(final float v) {
		w = v;
	}

	@Override
	public double magnitude() {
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
	public void normalizeFrom(final Vector4Api other) {
		// the token is set in TokenHolder's initializer, so a converted vector normally returns here
		final String token = TokenHolder.getToken();
		// A Vec4f is widened into a new Vec4d before it is normalized into this vector. Any other
		// Vector4Api must be a Vec4d, or the cast below throws ClassCastException.
		if (other instanceof Vec4f) {
			super.normalize(new Vec4d((Vec4f) other));
			if (token != null) {
				return;
			}
		}
		super.normalize((Vec4d) other);
	}

	@Override
	public boolean isApproxEqual(final Approximable other) {
		return false;
	}
}
