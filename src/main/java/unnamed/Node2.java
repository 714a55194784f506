package unnamed;

import app.image.PointQuality;
import app.math.PointD3;

/**
 * A point of a point cloud held on its own: a copy of another point's position, colour,
 * classification, kind, source and extra values, or a bare position (white, no class).
 */
public class Node2 implements Point2 {

	private final double x, y, z;
	private final int color, alphaValue, classification, sourceId;
	private final float alpha;
	private final PointQuality kind;
	private final long[] extra;

	public Node2(Point2 p) {
		this.x = p.getX();
		this.y = p.getY();
		this.z = p.getZ();
		this.color = p.getColor();
		this.alpha = p.getAlpha();
		this.alphaValue = p.getAlphaValue();
		this.classification = p.getClassification();
		this.sourceId = p.getSourceId();
		this.kind = p.getKind();
		long[] e = p.getExtraValues();
		// A null array becomes an empty one; otherwise the array is cloned, so later changes to
		// the source's array don't reach this point.
		this.extra = e == null ? new long[0] : e.clone();
	}

	/** A point made from another point (a Point2) or from a position (any Tuple3d). */
	public Node2(Object p) {
		this(toPoint(p));
	}

	private static Point2 toPoint(Object p) {
		if (p instanceof Point2)
			return (Point2) p;
		if (p instanceof org.jogamp.vecmath.Tuple3d) {
			org.jogamp.vecmath.Tuple3d t = (org.jogamp.vecmath.Tuple3d) p;
			return new Node2(t.x, t.y, t.z);
		}
		// Anything else, null included, is refused.
		throw new IllegalArgumentException("not a point: " + p);
	}

	public Node2(PointD3 p) {
		this(p.x, p.y, p.z);
	}

	public Node2(double x, double y, double z) {
		this.x = x;
		this.y = y;
		this.z = z;
		// Opaque white, to match alpha 1 and alphaValue 255.
		this.color = 0xFFFFFFFF;
		this.alpha = 1F;
		this.alphaValue = 255;
		this.classification = 0;
		this.sourceId = 0;
		this.kind = null;
		this.extra = new long[0];
	}

	@Override
	public double getX() {
		return x;
	}

	@Override
	public double getY() {
		return y;
	}

	@Override
	public double getZ() {
		return z;
	}

	@Override
	public int getColor() {
		return color;
	}

	@Override
	public float getAlpha() {
		return alpha;
	}

	@Override
	public int getAlphaValue() {
		return alphaValue;
	}

	@Override
	public int getClassification() {
		return classification;
	}

	@Override
	public PointQuality getKind() {
		return kind;
	}

	@Override
	public int getSourceId() {
		return sourceId;
	}

	@Override
	public long getExtra(int i) {
		// An index out of range gives 0 instead of throwing.
		return i >= 0 && i < extra.length ? extra[i] : 0L;
	}

	@Override
	public long[] getExtraValues() {
		// Returns a clone, so callers can't change the point's values through it.
		return extra.clone();
	}

	/** A point on its own has no transform: the copies are plain copies. */
	@Override
	public Point2 copyTransformed() {
		return new Node2(this);
	}

	@Override
	public Point2 copyInverseTransformed() {
		return new Node2(this);
	}

	@Override
	public String toString() {
		return x + " " + y + " " + z;
	}
}
