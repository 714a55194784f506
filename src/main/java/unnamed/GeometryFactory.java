package unnamed;

import java.util.List;

import org.jogamp.java3d.Appearance;
import org.jogamp.java3d.Geometry;
import org.jogamp.java3d.GeometryArray;
import org.jogamp.java3d.LineAttributes;
import org.jogamp.java3d.LineStripArray;
import org.jogamp.java3d.Node;
import org.jogamp.java3d.Shape3D;
import org.jogamp.vecmath.AxisAngle4f;
import org.jogamp.vecmath.Matrix3f;
import org.jogamp.vecmath.Tuple3d;
import org.jogamp.vecmath.Tuple3f;

import app.math.Color3f2;
import app.math.PointF3;
import app.math.Vec3f;

/**
 * Builds the line figures of handles and view markers: circles in a frame, fans and cones around
 * a view direction, and coloured outlines through a list of points.
 */
public class GeometryFactory {

	private GeometryFactory() {
	}

	/** Points of a circle of the given radius around the frame's origin, in its first two axes. */
	public static PointF3[] circlePoints(final ExportProfile frame, final double radius, final int segments) {
		// segments must not be negative; zero gives an empty array. The circle is left open, so
		// the first point is not repeated at the end.
		final PointF3[] points = new PointF3[segments];
		for (int i = 0; i < segments; i++) {
			// The angle steps evenly around the circle, e.g. segments 4 gives 0, π/2, π and 3π/2.
			final double a = 2 * Math.PI * i / segments;
			points[i] = new PointF3(frame.toWorld(radius * Math.cos(a), radius * Math.sin(a), 0));
		}
		return points;
	}

	public static PointF3[] createCircleGeometry(final ExportProfile frame, final double radius, final int segments) {
		return circlePoints(frame, radius, segments);
	}

	/**
	 * A circular sector: the direction turned about the axis from -halfAngle to +halfAngle (in
	 * radians) in the given number of steps, scaled to the radius and laid from the apex. With
	 * {@code withApex} the apex comes first, so the points enclose the sector.
	 */
	public static PointF3[] createFan(final PointF3 apex, final boolean withApex, final Vec3f direction, final Vec3f axis,
			final float halfAngle, final float radius, final int segments) {
		// A zero direction or axis cannot be normalized. Callers get null rather than an empty
		// array and must check for it.
		if (direction.lengthSquared() == 0 || axis.lengthSquared() == 0 || segments < 1) {
			return null;
		}
		final Vec3f dir = new Vec3f(direction);
		dir.normalize();
		final Vec3f ax = new Vec3f(axis);
		ax.normalize();
		// Both ends of the arc are included, hence segments + 1. E.g. segments 2 gives the angles
		// -halfAngle, 0 and +halfAngle, plus the apex when asked.
		final PointF3[] points = new PointF3[segments + 1 + (withApex ? 1 : 0)];
		int k = 0;
		if (withApex) {
			points[k++] = new PointF3(apex);
		}
		final Matrix3f turn = new Matrix3f();
		for (int i = 0; i <= segments; i++) {
			// The division is in float, so e.g. halfAngle 0.5 and segments 2 give -0.5, 0 and 0.5.
			turn.set(new AxisAngle4f(ax, -halfAngle + 2 * halfAngle * i / segments));
			final Vec3f v = new Vec3f(dir);
			turn.transform(v);
			points[k++] = new PointF3(apex.x + radius * v.x, apex.y + radius * v.y, apex.z + radius * v.z);
		}
		return points;
	}

	/**
	 * The base circle of the cone with the given apex, axis and half opening angle (radians),
	 * at the given distance along the axis; it starts on the side of the reference direction.
	 * With {@code withApex} the apex comes first.
	 */
	public static PointF3[] createCone(final PointF3 apex, final boolean withApex, final Vec3f axis, final Vec3f reference,
			final float halfAngle, final float distance, final int segments) {
		if (axis.lengthSquared() == 0 || segments < 1) {
			return null;
		}
		final Vec3f ax = new Vec3f(axis);
		ax.normalize();
		// the reference made square to the axis
		final Vec3f side = new Vec3f(reference);
		// The part of the reference along the axis is removed. A reference parallel to the axis
		// leaves nothing, and null is returned.
		final Vec3f along = new Vec3f(ax);
		along.scale(side.dot(ax));
		side.sub(along);
		if (side.lengthSquared() == 0) {
			return null;
		}
		side.normalize();
		// This is the base radius, e.g. distance 2 and halfAngle π/4 give r = 2. It grows without
		// bound as halfAngle nears π/2.
		final float r = (float) (distance * Math.tan(halfAngle));
		final PointF3 center = new PointF3(apex.x + distance * ax.x, apex.y + distance * ax.y, apex.z + distance * ax.z);
		final PointF3[] points = new PointF3[segments + (withApex ? 1 : 0)];
		int k = 0;
		if (withApex) {
			points[k++] = new PointF3(apex);
		}
		final Matrix3f turn = new Matrix3f();
		// The points are open, as in circlePoints: the first is not repeated at the end.
		for (int i = 0; i < segments; i++) {
			turn.set(new AxisAngle4f(ax, (float) (2 * Math.PI * i / segments)));
			final Vec3f v = new Vec3f(side);
			turn.transform(v);
			points[k++] = new PointF3(center.x + r * v.x, center.y + r * v.y, center.z + r * v.z);
		}
		return points;
	}

	/**
	 * A coloured line strip through the points, back to the first one when {@code closed},
	 * lifted by the given amount along z (to draw it over faces in the same place).
	 */
	public static Geometry createOutline(final Tuple3f[] points, final boolean closed, final Color3f2 color, final float lift) {
		// Closing adds the first point once more at the end; an empty array stays at 0.
		final int n = points.length + (closed && points.length > 0 ? 1 : 0);
		// A strip needs at least two vertices. One point gives two copies of it, and no points
		// give two at the origin.
		final LineStripArray lines = new LineStripArray(Math.max(n, 2), GeometryArray.COORDINATES | GeometryArray.COLOR_3, new int[] { Math.max(n, 2) });
		for (int i = 0; i < Math.max(n, 2); i++) {
			// Math.min repeats the last point when padding to two vertices. The modulo turns the
			// closing index back to 0, e.g. 3 points closed: n = 4, i = 3 → 3 % 3 = 0.
			final Tuple3f p = points.length == 0 ? new PointF3() : points[Math.min(i, n - 1) % points.length];
			lines.setCoordinate(i, new PointF3(p.x, p.y, p.z + lift));
			lines.setColor(i, color);
		}
		return lines;
	}

	/**
	 * A shape of the coloured line through the points (3D points of either precision); a line
	 * width above zero is set on the appearance. {@code pickable} decides whether picks find it.
	 */
	public static Node createGeometryNode(final Object points, final boolean closed, final Color3f2 color, final float lineWidth,
			final Appearance appearance, final boolean pickable) {
		final Tuple3f[] array = toPoints(points);
		final Shape3D shape = new Shape3D(createOutline(array, closed, color, 0f));
		// A given appearance is altered in place, so other shapes sharing it get the line width
		// too.
		final Appearance app = appearance != null ? appearance : new Appearance();
		if (lineWidth > 0) {
			// The third argument turns on line antialiasing.
			app.setLineAttributes(new LineAttributes(lineWidth, LineAttributes.PATTERN_SOLID, true));
		}
		shape.setAppearance(app);
		shape.setPickable(pickable);
		return shape;
	}

	public static Node create(final List<?> points, final boolean closed, final Color3f2 color, final float lineWidth,
			final Appearance appearance, final boolean pickable) {
		return createGeometryNode(points, closed, color, lineWidth, appearance, pickable);
	}

	/** The 3D points of a list or array; other entries are left out. */
	private static Tuple3f[] toPoints(final Object points) {
		// Anything other than a list or an array yields no points, which draws as a two-vertex
		// line at the origin.
		final Object[] items = points instanceof List ? ((List<?>) points).toArray() : points instanceof Object[] ? (Object[]) points : new Object[0];
		final List<Tuple3f> result = new java.util.ArrayList<>();
		for (final Object o : items) {
			if (o instanceof Tuple3f) {
				result.add((Tuple3f) o);
			} else if (o instanceof Tuple3d) {
				// Double points are narrowed to float.
				result.add(new PointF3((Tuple3d) o));
			}
		}
		return result.toArray(new Tuple3f[0]);
	}
}
