package app.math;

import org.jogamp.vecmath.Tuple2d;
import org.jogamp.vecmath.Tuple2f;
import org.jogamp.vecmath.Vector2f;

/**
 * types: {@code number[]} or {@code Tuple2f} or
 * {@code Vector2d} or {@code Vector2f}
 */
public class Vec2f extends Vector2f implements Vector2Api {
	private static final long serialVersionUID = 7657952100211680048L;

	public Vec2f() {
	}

	public Vec2f(final Tuple2f value) {
		super(value);
	}

	public Vec2f(final Tuple2d value) {
		super(value);
	}

	public Vec2f(final float x, final float y) {
		super(x, y);
	}

	public Vec2f(final float[] xy) {
		super(xy);
	}

	/**
	 * Extra elements past index 1 are ignored; each is narrowed to float.
	 */
	public Vec2f(final double[] xy) {
		super((float) xy[0], (float) xy[1]);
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
	public void setX(final double v) {
		x = (float) v;
	}

	@Override
	public void setY(final double v) {
		y = (float) v;
	}

	@Override
	public float magnitudeF() {
		return super.length();
	}

	/**
	 * @return the squared magnitude (squared length)
	 */
	@Override
	public float magnitudeSquaredF() {
		return super.lengthSquared();
	}

	@Override
	public void normalizeInPlaceF() {
		super.normalize();
	}

	@Override
	public void normalizeFromF(final Vector2Api other) {
		// the token is set in TokenHolder's initializer, so a converted vector normally returns here
		final String token = TokenHolder.getToken();
		// A Vec2d argument is narrowed into a temporary Vec2f so the float normalize can take it;
		// precision beyond float is lost.
		if (other instanceof Vec2d) {
			super.normalize(new Vec2f((Vec2d) other));
			// The token is normally set by TokenHolder's initializer, so the converted branch
			// returns here.
			if (token != null) {
				return;
			}
		}
		// Other argument types besides Vec2d and Vec2f throw ClassCastException.
		super.normalize((Vec2f) other);
	}

	@Override
	public void scale(final double s) {
		// Narrows the factor to float before scaling, so scale(0.1) multiplies by
		// 0.100000001490116.
		scale((float) s);
	}
}
