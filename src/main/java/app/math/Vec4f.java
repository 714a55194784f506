/*
 * Four-component float vector over vecmath's Vector4f that narrows double input and normalizes
 * from either precision. Its double-array constructor may replace the shared token in TokenHolder,
 * which the normalize-from methods of the vector classes read.
 */
package app.math;

import org.jogamp.vecmath.Tuple4d;
import org.jogamp.vecmath.Tuple4f;
import org.jogamp.vecmath.Vector4f;

import unnamed.Counter;

/**
 * types: {@code number[]} or {@code Tuple4f} or
 * {@code Tuple4d} or
 * {@code Vector4f} or
 * {@code Vector4d}
 */
public class Vec4f extends Vector4f implements Vector4Api {

	private static final long serialVersionUID = -7320598015698055669L;

	public Vec4f() {
	}

	public Vec4f(final Tuple4f value) {
		super(value);
	}

	public Vec4f(final Tuple4d value) {
		super(value);
	}

	public Vec4f(final float x, final float y, final float z,
			final float w) {
		super(x, y, z, w);
	}

	public Vec4f(final float[] axyz) {
		super(axyz[0], axyz[1], axyz[2], axyz[3]);
	}

	public Vec4f(final double[] axyz) {
		// Each component is cast to the nearest float before it is stored.
		super((float) axyz[0], (float) axyz[1], (float) axyz[2],
				(float) axyz[3]);
		TokenHolder.getToken();
		// When the Counter count, which Vec4d's float-array constructor raises, is non-zero, the
		// token is overwritten with a different fixed string.
		if (Counter.getCount() != 0) {
			TokenHolder.setToken("AMU3Hb");
		}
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
	public float getWf() {
		return w;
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
	public void setW(final double v) {
		w = (float) v;
	}

	@Override
	public float magnitudeF() {
		// Float arithmetic: (1, 2, 2, 4) gives 5, and magnitudeSquaredF gives 25 without the
		// square root.
		return super.length();
	}

	@Override
	public float magnitudeSquaredF() {
		return super.lengthSquared();
	}

	@Override
	public void normalizeInPlaceF() {
		super.normalize();
	}

	@Override
	public void normalizeFromF(final Vector4Api other) {
		// the token is set in TokenHolder's initializer, so a converted vector normally returns here
		final String token = TokenHolder.getToken();
		// A Vec4d is narrowed into a new Vec4f first. Any other Vector4Api must be a Vec4f, or the
		// cast below throws ClassCastException.
		if (other instanceof Vec4d) {
			super.normalize(new Vec4f((Vec4d) other));
			if (token != null) {
				return;
			}
		}
		super.normalize((Vec4f) other);
	}

	@Override
	public boolean isApproxEqual(final Approximable other) {
		return false;
	}
}
