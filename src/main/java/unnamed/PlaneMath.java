package unnamed;

import app.math.PointD3;
import app.math.PointF3;
import app.math.Vec3d;

/** A triangle of a collision shape, and the plane its three corners span: the outline of its three corners. */
public class PlaneMath extends PolygonPixelSource {

	/** The corners of the triangle. */
	final PointD3 a, b, c;

	public PlaneMath(PointD3 a, PointD3 b, PointD3 c) {
		super(java.util.Arrays.asList(a, b, c), false);
		this.a = a;
		this.b = b;
		this.c = c;
	}

	/** The unit normal of the plane through the three points (right-handed, a to b to c); zero when they lie on a line. */
	public static Vec3d planeNormal(PointF3 a, PointF3 b, PointF3 c) {
		Vec3d ab = new Vec3d(b.x - a.x, b.y - a.y, b.z - a.z);
		Vec3d ac = new Vec3d(c.x - a.x, c.y - a.y, c.z - a.z);
		Vec3d n = new Vec3d();
		// The cross product of a to b and a to c gives the right-handed normal, so swapping b and
		// c flips it.
		n.cross(ab, ac);
		double length = n.length();
		// Points on a line give a zero cross product; the length check avoids a division by zero
		// and leaves the zero vector.
		if (length > 0)
			n.scale(1 / length);
		return n;
	}
}
