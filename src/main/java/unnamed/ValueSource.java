package unnamed;

import java.util.List;

/**
 * A flat outline lying in its own plane: the frame of the plane, the u, v of its points and what can be
 * read off them. Callers that hold it as a face of a mesh read it through the defaults below.
 */
public interface ValueSource {

	/** The frame of the outline's plane. */
	ExportProfile getHeader();

	/** The bounds of the outline in its frame. */
	BoundingBox2 getGeometry();

	/**
	 * When this is false, the defaults give 0, null, false or infinity instead of reading the
	 * geometry.
	 */
	boolean isReady();

	/** Whether the plane point (u, v) lies inside the outline. */
	boolean containsPoint(double u, double v);

	/** Distance of the plane point (u, v) to the outline; 0 inside. */
	double valueAtPoint(double u, double v);

	boolean hasValues();

	int count();

	/** The u of the point at index. */
	float valueAt(int index);

	/** The v of the point at index. */
	float slopeAt(int index);

	float angleAt(int index);

	float widthAt(int index);

	float heightAt(int index);

	float minimum();

	float maximum();

	float average();

	float deviation();

	List<Integer> indexList();

	default ExportProfile getFrame() {
		return getHeader();
	}

	/** The bounds of the outline, a box aligned with its frame (see {@link #getGeometry()}). */
	default BoundingBox2 getBounds() {
		return getGeometry();
	}

	default boolean isValid() {
		return isReady();
	}

	default int getVertexCount() {
		return count();
	}

	default float getCoordinateX(int index) {
		return valueAt(index);
	}

	default float getCoordinateY(int index) {
		return slopeAt(index);
	}

	default float getMinX() {
		return minimum();
	}

	default float getMaxX() {
		return maximum();
	}

	default float getMinY() {
		// Y bounds come from the geometry box, while X bounds come from minimum() and maximum().
		// When not ready, 0 is returned.
		return isReady() ? (float) getGeometry().getMin().y : 0.0f;
	}

	default float getMaxY() {
		return isReady() ? (float) getGeometry().getMax().y : 0.0f;
	}

	/** Whether the point (x, y, z) of the frame's parent lies on the outline's plane (within tolerance) and inside it. */
	default boolean containsPoint(double x, double y, double z) {
		ExportProfile frame = getHeader();
		// The plane test runs before the projection, with Constants.EPSILON as the tolerance, so
		// points off the plane are never tested as inside.
		return isReady() && frame.distanceTo(x, y, z) <= Constants.EPSILON
				&& containsPoint(frame.projectU(x, y, z), frame.projectV(x, y, z));
	}

	/** Whether the point (x, y, z) lies within the tolerance of the outline's plane and inside the outline. */
	default boolean containsPoint(double x, double y, double z, double tolerance) {
		ExportProfile frame = getHeader();
		return isReady() && frame.distanceTo(x, y, z) <= tolerance
				&& containsPoint(frame.projectU(x, y, z), frame.projectV(x, y, z));
	}

	/** Distance of the point (x, y, z) to the outline: in its plane and off it. */
	default double distanceTo(double x, double y, double z) {
		// Infinity when not ready, so the outline loses any nearest-outline comparison.
		if (!isReady())
			return Double.POSITIVE_INFINITY;
		ExportProfile frame = getHeader();
		// The distance in the plane (0 inside) is combined with the height above the plane. A
		// point 4 outside an edge and 3 above the plane gives 5; one inside and 3 above gives 3.
		double inPlane = valueAtPoint(frame.projectU(x, y, z), frame.projectV(x, y, z));
		return Math.hypot(inPlane, frame.distanceTo(x, y, z));
	}

	default double distance(double x, double y, double z) {
		return distanceTo(x, y, z);
	}

	/** The third per-vertex value, after u and v: the direction of the edge from the vertex (see {@link #angleAt}). */
	default float getCoordinateZ(int index) {
		return angleAt(index);
	}

	/** The u extent of the edge from the vertex (see {@link #widthAt}). */
	default float getCoordinateW(int index) {
		return widthAt(index);
	}

	/** The v extent of the edge from the vertex (see {@link #heightAt}). */
	default float getCoordinateV(int index) {
		return heightAt(index);
	}

	/** The length of the edge from the vertex at index to the next one. */
	default double edgeLength(int index) {
		// The width and height of the edge give its length: 3 and 4 give 5.
		return Math.hypot(widthAt(index), heightAt(index));
	}

	/** Whether the point (x, y, z), projected along the normal onto the outline's plane, lies inside the outline. */
	default boolean contains(double x, double y, double z) {
		ExportProfile frame = getHeader();
		// Unlike containsPoint(x, y, z), there is no plane distance check, so a point at any
		// height above the outline projects inside.
		return isReady() && containsPoint(frame.projectU(x, y, z), frame.projectV(x, y, z));
	}

	/** The vertex of the outline at the point (within {@link Constants#EPSILON}); null when none is there. */
	default VertexSink verticesAt(app.math.PointD3 point) {
		ExportProfile frame = getHeader();
		// Returns the first vertex within EPSILON. Vertices lie in the plane at height 0 of the
		// frame.
		for (int i = 0, n = count(); i < n && isReady(); i++) {
			app.math.PointD3 v = frame.toWorld(valueAt(i), slopeAt(i), 0.0);
			if (v.distance(point) <= Constants.EPSILON) {
				VertexSink hit = new LineCursor();
				hit.addTupleD(v);
				return hit;
			}
		}
		return null;
	}

	/**
	 * The hit of the ray on the outline, no farther than maxDistance along it: the point with the
	 * plane's normal, turned against the ray when {@code facing}; null when the ray misses.
	 */
	default VertexSink pick(app.math.PointD3 origin, app.math.Vec3d direction, boolean facing, double maxDistance) {
		if (!isReady())
			return null;
		ExportProfile frame = getHeader();
		app.math.Vec3d n = frame.getNormal();
		double denom = direction.dot(n);
		// A ray nearly parallel to the plane, with |direction·normal| below 1e-12, never hits.
		if (Math.abs(denom) < 1e-12)
			return null;
		// t is measured in lengths of direction, so the check scales it by that length: length 2
		// and t = 3 lie 6 away. A negative t is behind the origin.
		double t = -frame.signedDistance(origin.x, origin.y, origin.z) / denom;
		if (t < 0 || t * direction.length() > maxDistance)
			return null;
		double px = origin.x + t * direction.x, py = origin.y + t * direction.y, pz = origin.z + t * direction.z;
		if (!containsPoint(frame.projectU(px, py, pz), frame.projectV(px, py, pz)))
			return null;
		// With facing set, a ray running along the normal gets the normal flipped, so it points
		// back toward the ray origin.
		double sign = facing && denom > 0 ? -1 : 1;
		VertexSink hit = new LineCursor();
		hit.addPoint((float) px, (float) py, (float) pz);
		hit.setNormal(new app.math.PointF3((float) (sign * n.x), (float) (sign * n.y), (float) (sign * n.z)));
		return hit;
	}
}
