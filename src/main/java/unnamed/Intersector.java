package unnamed;

import app.math.PointD3;
import app.math.Vec3d;

/** Hit tests of the transform handles: where the pointer's ray passes an axis of a handle. */
final class Intersector {

	private Intersector() {
	}

	/**
	 * The point of the handle's axis (from the centre along the axis, {@code length} long) nearest the
	 * ray (origin, direction), when the ray passes it closer than {@code maxOffset} times the handle's
	 * scale; null when it does not (or when the ray runs along the axis, or, with {@code rayOnly}, the
	 * point lies behind the ray's origin).
	 */
	static PointD3 intersect(PointD3 center, Vec3d axis, double scale, double length, PointD3 rayOrigin, PointD3 direction,
			boolean rayOnly, double maxOffset) {
		if (center == null || axis == null || rayOrigin == null || direction == null)
			return null;
		Vec3d unit = new Vec3d(axis);
		// A zero axis cannot be normalised and has no direction to test along.
		if (unit.length() == 0)
			return null;
		unit.normalize();
		Vec3d dir = new Vec3d(direction);
		// The closest point on the axis line is found without bounding the axis. The range check
		// below limits it to the handle.
		PointD3 onAxis = Geometry2.closestPoint(center, unit, rayOrigin, dir, false);
		// The ray side is bounded by its origin only when rayOnly is set.
		PointD3 onRay = Geometry2.closestPoint(rayOrigin, dir, center, unit, rayOnly);
		if (onAxis == null || onRay == null)
			return null;
		// Signed distance from the centre along the unit axis, in the same units as length. With
		// centre (0,0,0), axis (0,0,2) and onAxis (0,0,1.5), along is 1.5.
		double along = Geometry2.dot(onAxis.x - center.x, onAxis.y - center.y, onAxis.z - center.z, unit.x, unit.y, unit.z);
		// Only the part of the axis from the centre up to length on the axis's own side is hit.
		if (along < 0 || along > length)
			return null;
		// The tolerance grows with the handle's scale. maxOffset 0.1 at scale 20 allows 2 units
		// between the lines.
		return Geometry2.distance(onAxis, onRay) <= maxOffset * scale ? onAxis : null;
	}
}
