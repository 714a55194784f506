package unnamed;

/**
 * A bare point in a plane (u, v), used where a cloud point is expected: the projected points
 * of a slice that circles and polygons are fitted to. Its height is 0; it carries no measured
 * attributes, so it reports an opaque white colour.
 */
public class PolyPoints implements Point2 {

	private final double u;
	private final double v;

	public PolyPoints(final double u, final double v) {
		this.u = u;
		this.v = v;
	}

	@Override
	public double getX() {
		return u;
	}

	@Override
	public double getY() {
		return v;
	}

	@Override
	public double getZ() {
		// A plane point is always at height 0.
		return 0.0;
	}

	@Override
	public int getColor() {
		// This is opaque white in ARGB, matching alpha 1 and 255.
		return 0xFFFFFFFF;
	}

	@Override
	public float getAlpha() {
		return 1f;
	}

	@Override
	public int getAlphaValue() {
		return 255;
	}

	@Override
	public String toString() {
		return "(" + u + ", " + v + ")";
	}
}
