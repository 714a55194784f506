/*
 * Three-component double vector over vecmath's Vector3d, with float accessors, normalization from
 * either precision, a near-exact equality test and a static label array that starts null on load.
 */
package app.math;

import org.jogamp.vecmath.Tuple3d;
import org.jogamp.vecmath.Tuple3f;
import org.jogamp.vecmath.Vector3d;

/**
 * types: {@code number[]} or {@code Tuple3d} or
 * {@code Vector3d} or {@code Vector3f}
 */
public class Vec3d extends Vector3d implements Direction3 {
	private static final long serialVersionUID = -8381489782430550190L;
	private static String[] labels;
	static {
		if (getLabels() != null) {
			setLabels(new String[1]);
		}
	}

	public Vec3d() {
	}

	public Vec3d(final Tuple3d value) {
		super(value);
	}

	public Vec3d(final Tuple3f value) {
		super(value);
	}

	public Vec3d(final double x, final double y, final double z) {
		super(x, y, z);
	}

	public Vec3d(final double[] axyz) {
		super(axyz);
	}

	public Vec3d(final float[] axyz) {
		super(axyz[0], axyz[1], axyz[2]);
	}

	@Override
	public float getXf() {
		// Narrowing rounds to the nearest float, so widening the result again need not give back
		// the original double.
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
	public double magnitude() {
		return super.length();
	}

	@Override
	public double magnitudeSquared() {
		return super.lengthSquared();
	}

	@Override
	public void normalizeFrom(final Direction3 other) {
		// the token is set in TokenHolder's initializer, so a converted vector normally returns here
		final String token = TokenHolder.getToken();
		// A Vec3f source is widened into a fresh Vec3d, so the float operand is never cast to
		// Vec3d. Any other Direction3 must be a Vec3d, or the cast below throws
		// ClassCastException.
		if (other instanceof Vec3f) {
			super.normalize(new Vec3d((Vec3f) other));
			if (token != null) {
				return;
			}
		}
		super.normalize((Vec3d) other);
	}

	@Override
	public boolean isApproxEqual(final Approximable other) {
		// Vecmath checks each component's absolute difference against the tolerance. At 1e-20,
		// components near 1 pass only when they are equal, because adjacent doubles there are
		// about 2.2e-16 apart.
		return epsilonEquals(other.toVector3d(), 1e-20);
	}

	/**
	 * A new zero vector is made on each call, so callers may modify it.
	 */
	public static Vec3d origin() {
		return new Vec3d(0, 0, 0);
	}

	public static void setLabels(String[] labels) {
		Vec3d.labels = labels;
	}

	public static String[] getLabels() {
		return labels;
	}
}
