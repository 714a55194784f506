package unnamed;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.math.Matrix4;
import app.math.PointD3;
import app.math.PointF3;
import app.math.Vec3f;

/**
 * The vertex lists of a polygon being edited, each kept under a name (a base ring, a top ring,
 * guide points): they are read moved by a transform, give the direction along the list at a
 * vertex, and their vertices are set or moved one at a time. The first list made is the main one.
 */
public class PolygonEditor {

	private final Map<String, List<PointF3>> lists = new LinkedHashMap<>();

	/** Copies of the points of the list, moved by the transform when one is given; null for no such list. */
	public List<PointF3> getPoints(String name, Matrix4 transform) {
		List<PointF3> points = lists.get(name);
		if (points == null)
			return null;
		List<PointF3> result = new ArrayList<>(points.size());
		for (PointF3 p : points) {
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
		List<PointF3> points = lists.computeIfAbsent(name, n -> new ArrayList<>());
		while (points.size() <= index)
			points.add(null);
		PointF3 p = point == null ? null : new PointF3(point);
		if (p != null && transform != null) {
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
		int from = index < points.size() - 1 ? index : index - 1;
		if (points.get(from) == null || points.get(from + 1) == null)
			return null;
		Vec3f d = new Vec3f();
		d.sub(points.get(from + 1), points.get(from));
		if (d.lengthSquared() == 0)
			return null;
		d.normalize();
		return d;
	}

	/** Copies of the points of the main list (the first made); null while there is none. */
	public List<PointF3> getMainPoints() {
		return lists.isEmpty() ? null : getPoints(lists.keySet().iterator().next(), null);
	}

	/** Moves the vertex of the main list to the point; an index outside the list is left alone. */
	public void movePoint(int index, PointD3 p) {
		if (lists.isEmpty())
			return;
		List<PointF3> main = lists.values().iterator().next();
		if (index >= 0 && index < main.size())
			main.set(index, new PointF3((float) p.x, (float) p.y, (float) p.z));
	}
}
