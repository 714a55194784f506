package unnamed;

import org.jogamp.vecmath.Tuple3d;

import app.image.PointQuality;
import app.math.Approximable;
import app.math.PointD3;

/**
 * A bare position used where a cloud point is expected: sample, waypoint and fitted points. It
 * carries no measured attributes, so it reports an opaque white colour, no classification and
 * no source.
 */
public class FanPoints implements Point2 {

	/**
	 * Kept in step with getAlpha and getAlphaValue, which report full opacity.
	 */
	private static final int WHITE = 0xFFFFFFFF;

	private final PointD3 position;

	public FanPoints(final double x, final double y, final double z) {
		this.position = new PointD3(x, y, z);
	}

	public FanPoints(final Tuple3d p) {
		this(p.x, p.y, p.z);
	}

	public FanPoints(final PointD3 p) {
		this(p.x, p.y, p.z);
	}

	/**
	 * Only the position of the approximation is kept, through its toPoint3d.
	 */
	public FanPoints(final Approximable p) {
		this(p.toPoint3d());
	}

	@Override
	public double getX() {
		return position.x;
	}

	@Override
	public double getY() {
		return position.y;
	}

	@Override
	public double getZ() {
		return position.z;
	}

	@Override
	public int getColor() {
		return WHITE;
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
	public int getClassification() {
		return 0;
	}

	@Override
	public PointQuality getKind() {
		return PointQuality.UNDEFINED;
	}

	@Override
	public int getSourceId() {
		return 0;
	}

	@Override
	public long getExtra(final int i) {
		return 0;
	}

	@Override
	public long[] getExtraValues() {
		// There are no extra values: null rather than an empty array, while getExtra gives 0 for
		// any index.
		return null;
	}

	@Override
	public Point2 copyTransformed() {
		// The transformed copy is again a bare position, so no attributes are carried over.
		return new FanPoints(TransformUtils.flipPointReverse(position.x, position.y, position.z));
	}

	@Override
	public Point2 copyInverseTransformed() {
		return new FanPoints(TransformUtils.flipPoint(position.x, position.y, position.z));
	}

	/** A copy of the position. */
	@Override
	public PointD3 getPoint() {
		// A copy, so callers cannot move this point through the result.
		return new PointD3(position);
	}

	@Override
	public String toString() {
		return position.toString();
	}
}
