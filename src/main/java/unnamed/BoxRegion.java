package unnamed;

import app.math.Matrix4;
import app.math.Matrix4Store;
import app.math.PointD3;
import app.math.PointF3;

/**
 * An axis-aligned box used as a region that tools select by, e.g. to find the cells of a grid
 * that lie within reach of a point. Its bounds matrix maps the unit cube onto the box.
 */
public class BoxRegion implements Marker {

	private final BoundingBox2 box = new BoundingBox2();

	public BoxRegion(BoundingBox2 box) {
		// The region holds a box of its own, grown to the given one.
		this.box.extend(box);
	}

	@Override
	public boolean contains(double x, double y, double z) {
		return box.hasPoints() && box.distanceTo(x, y, z) == 0;
	}

	@Override
	public double clampedDistance(double x, double y, double z) {
		return box.distanceTo(x, y, z);
	}

	@Override
	public double distanceTo(double x, double y, double z) {
		return box.distanceTo(x, y, z);
	}

	/** The distance outside the box; inside, minus the distance to the nearest face. */
	@Override
	public double planeDistance(double x, double y, double z) {
		if (!contains(x, y, z))
			return box.distanceTo(x, y, z);
		PointD3 lo = box.getMin(), hi = box.getMax();
		// This is the nearest of the six faces, so a point on any face gives 0.
		double inside = Math.min(Math.min(x - lo.x, hi.x - x), Math.min(Math.min(y - lo.y, hi.y - y), Math.min(z - lo.z, hi.z - z)));
		return -inside;
	}

	/** The scale and translation that take the unit cube onto the box. */
	@Override
	public Matrix4 getBounds() {
		Matrix4 m = new Matrix4();
		m.setIdentity();
		// An empty box leaves the identity.
		if (box.hasPoints()) {
			PointD3 lo = box.getMin();
			// The values are narrowed to float, so large coordinates lose precision here.
			m.m00 = (float) box.getSizeX();
			m.m11 = (float) box.getSizeY();
			m.m22 = (float) box.getSizeZ();
			m.m03 = (float) lo.x;
			m.m13 = (float) lo.y;
			m.m23 = (float) lo.z;
		}
		return m;
	}

	/** Makes the box the image of the unit cube under the matrix's scale and translation. */
	@Override
	public void setBounds(Matrix4 bounds) {
		box.clear();
		box.include(bounds.m03, bounds.m13, bounds.m23);
		box.include(bounds.m03 + bounds.m00, bounds.m13 + bounds.m11, bounds.m23 + bounds.m22);
	}

	@Override
	public Matrix4 computeBounds(Matrix4Store gl, ConfigStore config, boolean worldSpace, boolean ignoreGeometry,
			boolean ignoreEffect, boolean ignoreApp) {
		return getBounds();
	}

	/** The smallest distance from a corner of the other box to this one. */
	@Override
	public double minDistance(BoundingBox2 other) {
		double dist = Double.POSITIVE_INFINITY;
		for (PointF3 p : other.getCorners(false))
			dist = Math.min(dist, box.distanceTo(p.x, p.y, p.z));
		return dist;
	}

	/** Moves the box so that its centre is at the point. */
	@Override
	public boolean setPosition(float x, float y, float z, boolean fromAnimation) {
		// An empty box has no centre to move.
		if (!box.hasPoints())
			return false;
		// Centre and corners are read before clear(), which would lose them.
		PointD3 c = box.getCenter();
		PointD3 lo = box.getMin(), hi = box.getMax();
		box.clear();
		box.include(lo.x + x - c.x, lo.y + y - c.y, lo.z + z - c.z);
		box.include(hi.x + x - c.x, hi.y + y - c.y, hi.z + z - c.z);
		return true;
	}

	@Override
	public PointF3 getPosition() {
		return new PointF3(box.getCenter());
	}

	@Override
	public FilterResult classify(BoundingBox2 other) {
		if (!box.intersects(other))
			return FilterResult.EXCLUDED;
		PointD3 lo = other.getMin(), hi = other.getMax();
		// For axis-aligned boxes, having both the min and max corners inside means the whole box
		// is inside.
		return contains(lo.x, lo.y, lo.z) && contains(hi.x, hi.y, hi.z) ? FilterResult.INCLUDED : FilterResult.PARTIALLY;
	}
}
