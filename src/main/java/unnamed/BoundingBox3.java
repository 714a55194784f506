package unnamed;

import org.jogamp.vecmath.Point4d;

import app.math.Matrix4Store;
import app.math.PointD3;

/**
 * A bounding box used mostly in the image plane (x, y), as for screen regions and view
 * footprints: the 2D forms include points at z = 0 and measure areas in x and y.
 */
public class BoundingBox3 extends BoundingBox2 {

	/**
	 * An invalid box is never a valid BoundingBox3 either, since it uses the same test as its
	 * parent.
	 */
	public static boolean isValid(final BoundingBox3 box) {
		return BoundingBox2.isValid(box);
	}

	public void includePoint(final double x, final double y) {
		include(x, y, 0);
	}

	public void add(final double x, final double y) {
		include(x, y, 0);
	}

	public void addPointXY(final double x, final double y) {
		include(x, y, 0);
	}

	public void addPoint(final PointD3 p) {
		include(p);
	}

	/** Centres the box on (x, y), keeping its size. */
	public void setOrigin(final double x, final double y) {
		// An empty box has no centre to keep, so z falls to 0 there.
		setCenter(new PointD3(x, y, hasPoints() ? getCenter().z : 0));
	}

	/** Sets the half width and half height around the current centre (flat in z). */
	public void setHalfExtents(final double halfWidth, final double halfHeight) {
		// The centre is read before clear(), which would lose it. An empty box is centred on the
		// origin.
		final PointD3 c = hasPoints() ? getCenter() : new PointD3();
		clear();
		include(c.x - halfWidth, c.y - halfHeight, c.z);
		include(c.x + halfWidth, c.y + halfHeight, c.z);
	}

	/** Makes the box the cube around its centre that holds the sphere of the given radius. */
	public void setRadius(final double radius) {
		setHalfSize(radius);
	}

	/** Width times height. */
	public double getArea() {
		return getWidth() * getHeight();
	}

	/**
	 * The box in x and y around the corners of the given box taken through the projection (with
	 * the perspective divide); its depth is the spread of the projected z.
	 */
	public static BoundingBox3 transformBox(final BoundingBox3 box, final Matrix4Store projection) {
		final BoundingBox3 result = new BoundingBox3();
		// An invalid box yields an empty result, not a box around garbage corners.
		if (isValid(box)) {
			for (int i = 0; i < 8; i++) {
				final PointD3 c = box.getCorner(i, false);
				final Point4d p = new Point4d(c.x, c.y, c.z, 1);
				projection.transform(p);
				// A w of 0 would divide by zero. It is taken as 1, so that corner keeps its
				// undivided coordinates.
				final double w = p.w == 0 ? 1 : p.w;
				result.include(p.x / w, p.y / w, p.z / w);
			}
		}
		return result;
	}

	/** The width of the box once taken through the projection. */
	public static double projectedWidth(final BoundingBox3 box, final Matrix4Store projection) {
		return transformBox(box, projection).getWidth();
	}

	/** The area in x and y that the two boxes share; 0 when they do not meet. */
	public static double overlap(final BoundingBox3 a, final BoundingBox3 b) {
		if (!isValid(a) || !isValid(b)) {
			return 0;
		}
		final PointD3 aMin = a.getMin(), aMax = a.getMax(), bMin = b.getMin(), bMax = b.getMax();
		final double w = Math.min(aMax.x, bMax.x) - Math.max(aMin.x, bMin.x);
		final double h = Math.min(aMax.y, bMax.y) - Math.max(aMin.y, bMin.y);
		// Boxes that only touch along an edge give w or h of 0 and count as not overlapping.
		return w > 0 && h > 0 ? w * h : 0;
	}
}
