package unnamed;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.math.Matrix4;
import app.math.Matrix4Store;
import app.math.PointD3;
import app.math.PointF3;
import app.math.Vec3f;

/**
 * The vertex lists of a polygon being edited, each kept under a name (a base ring, a top ring,
 * guide points): they are read moved by a transform, give the direction along the list at a
 * vertex, and their vertices are set or moved one at a time. The first list made is the main one.
 */
public class PolygonEditor {

	/**
	 * Insertion order is kept, so the first name added stays the main list.
	 */
	private final Map<String, List<PointF3>> lists = new LinkedHashMap<>();

	/** Copies of the points of the list, moved by the transform when one is given; null for no such list. */
	public List<PointF3> getPoints(String name, Matrix4 transform) {
		List<PointF3> points = lists.get(name);
		if (points == null)
			return null;
		List<PointF3> result = new ArrayList<>(points.size());
		for (PointF3 p : points) {
			// Null vertices stay null so that indexes line up with the stored list.
			PointF3 q = p == null ? null : new PointF3(p);
			if (q != null && transform != null)
				transform.transform(q);
			result.add(q);
		}
		return result;
	}

	/**
	 * Sets the vertex of the named list (made, and grown, as needed) to the point, which is given in
	 * the coordinates the transform takes the list to (the list's own without a transform); a null
	 * point clears the vertex. The label names the change in messages only.
	 */
	public void setPoint(int index, String name, PointF3 point, Matrix4 transform, String label) {
		// The first setPoint on an empty editor makes this list the main one.
		List<PointF3> points = lists.computeIfAbsent(name, n -> new ArrayList<>());
		// The list grows with null placeholders: setting index 3 of an empty list gives [null,
		// null, null, p].
		while (points.size() <= index)
			points.add(null);
		PointF3 p = point == null ? null : new PointF3(point);
		if (p != null && transform != null) {
			// The point comes in the transformed frame, so the inverse brings it back. Inverting a
			// copy leaves the caller's matrix unchanged.
			Matrix4 inverse = new Matrix4(transform);
			inverse.invert();
			inverse.transform(p);
		}
		points.set(index, p);
		if (label != null)
			Log.LOGGER.debug(label + ": vertex " + index + " of " + name + " set to " + p);
	}

	/**
	 * The unit direction along the list at the vertex: towards the next vertex, or from the one
	 * before for the last; turned by the transform when one is given. Null when the list has no such
	 * step or the two vertices coincide.
	 */
	public Vec3f getDirection(String name, int index, Matrix4 transform) {
		List<PointF3> points = getPoints(name, transform);
		if (points == null || points.size() < 2 || index < 0 || index >= points.size())
			return null;
		// The last vertex uses the step before it: with four vertices, index 3 uses the step from
		// 2 to 3.
		int from = index < points.size() - 1 ? index : index - 1;
		if (points.get(from) == null || points.get(from + 1) == null)
			return null;
		Vec3f d = new Vec3f();
		d.sub(points.get(from + 1), points.get(from));
		// Coinciding vertices would make normalize divide by zero, so they return null first.
		if (d.lengthSquared() == 0)
			return null;
		d.normalize();
		return d;
	}

	/** Copies of the points of the main list (the first made); null while there is none. */
	public List<PointF3> getMainPoints() {
		// The first key in insertion order names the main list.
		return lists.isEmpty() ? null : getPoints(lists.keySet().iterator().next(), null);
	}

	/** Moves the vertex of the main list to the point; an index outside the list is left alone. */
	public void movePoint(int index, PointD3 p) {
		if (lists.isEmpty())
			return;
		List<PointF3> main = lists.values().iterator().next();
		// The point is written into the stored list as it is, with no transform; an index out of
		// range is dropped silently.
		if (index >= 0 && index < main.size())
			main.set(index, new PointF3((float) p.x, (float) p.y, (float) p.z));
	}

	/**
	 * Where the vertices of the ring go when the vertex at index moves to the point: the vertex itself
	 * (kept on the ring's plane, through the vertex with the normal, unless the ring may leave it), and
	 * for a rectangle the two neighbours too, so that the corner opposite stays and the sides keep
	 * their directions. Null when the index is outside the ring.
	 */
	public static ConfigStore<Integer, PointF3> previewMove(List<PointF3> ring, int index, PointD3 target,
			boolean rectangle, boolean editable3d, Vec3f normal, ExportProfile plane) {
		if (ring == null || index < 0 || index >= ring.size() || target == null)
			return null;
		PointF3 p = new PointF3(target);
		// The point is projected onto the plane by removing its signed distance along the unit
		// normal, so a point 5 above the plane moves 5 down.
		if (!editable3d && normal != null && normal.length() > 0) {
			Vec3f n = new Vec3f(normal);
			n.normalize();
			// The plane passes through the plane's origin when one is given, or else through the
			// vertex's current position.
			PointF3 on = plane != null ? plane.getOriginF() : ring.get(index);
			float d = (p.x - on.x) * n.x + (p.y - on.y) * n.y + (p.z - on.z) * n.z;
			p.set(p.x - d * n.x, p.y - d * n.y, p.z - d * n.z);
		}
		ConfigStore<Integer, PointF3> moves = new ConfigStore<>();
		int n = ring.size();
		if (rectangle && n == 4) {
			// The opposite corner stays fixed: for index 0 it is corner 2, and the neighbours are
			// 1 and 3.
			PointF3 o = ring.get((index + 2) % 4);
			int next = (index + 1) % 4, prev = (index + 3) % 4;
			// Each neighbour slides along its side from the fixed corner to the foot of the new
			// point, so the sides keep their directions.
			moves.set(next, along(o, ring.get(next), p));
			moves.set(prev, along(o, ring.get(prev), p));
		}
		moves.set(index, p);
		return moves;
	}

	/** The foot of the point on the line from o through a. */
	private static PointF3 along(PointF3 o, PointF3 a, PointF3 p) {
		Vec3f e = new Vec3f();
		e.sub(a, o);
		// A side of zero length gives no direction, so the neighbour keeps its place.
		if (e.lengthSquared() == 0)
			return new PointF3(a);
		e.normalize();
		// t is negative when the point lies behind o, and the foot then falls beyond o.
		float t = (p.x - o.x) * e.x + (p.y - o.y) * e.y + (p.z - o.z) * e.z;
		return new PointF3(o.x + t * e.x, o.y + t * e.y, o.z + t * e.z);
	}

	/**
	 * Moves the vertex of the main list to the point, given in the model: it is taken into the list's
	 * frame by the inverse of the transform (of the rotation without one). A rectangle moves its two
	 * neighbours along, and the vertex stays on the plane unless the list may leave it. Nothing moves
	 * while locked.
	 */
	public void moveVertex(int index, PointD3 target, Matrix4Store transform, org.jogamp.vecmath.Matrix3d rotation,
			boolean locked, boolean rectangle, boolean editable3d, ExportProfile plane) {
		// getMainPoints returns copies, so the preview works on a snapshot, and the changes reach
		// the list only through movePoint.
		List<PointF3> main = getMainPoints();
		if (locked || main == null || target == null)
			return;
		PointD3 local = new PointD3(target);
		// A transform takes precedence over the rotation, and with neither the target is used as
		// it is.
		if (transform != null) {
			Matrix4Store inverse = new Matrix4Store(transform);
			inverse.invert();
			inverse.transform(local);
		} else if (rotation != null) {
			org.jogamp.vecmath.Matrix3d inverse = new org.jogamp.vecmath.Matrix3d(rotation);
			inverse.invert();
			inverse.transform(local);
		}
		ConfigStore<Integer, PointF3> moves = previewMove(main, index, local, rectangle, editable3d,
				plane != null ? plane.getZAxisF() : null, plane);
		if (moves == null)
			return;
		for (Map.Entry<Integer, PointF3> e : moves.entries())
			movePoint(e.getKey(), new PointD3(e.getValue()));
	}
}
