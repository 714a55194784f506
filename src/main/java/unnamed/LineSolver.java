package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.math.PointD3;
import app.math.Vec3d;

/**
 * Where the line along a surface's normal at a point meets the centre of the sphere that the
 * surface's points lie on. Each point p gives the centre of the sphere that touches the line's
 * origin o, with the line as its normal there, and passes through p: it lies on the line at
 * t = |p - o|^2 / (2 (p - o).d) along the unit direction d.
 */
public final class LineSolver {

	/** No points, or as many centres on either side. */
	public static final int BALANCED = 0;
	/** More centres behind the origin than in front of it: the direction points away from the centre. */
	public static final int BEHIND = 1;
	/** More centres in front of the origin than behind it: the direction points to the centre. */
	public static final int IN_FRONT = 2;

	private LineSolver() {
	}

	/**
	 * The centres the points give along the line (origin, direction): x the number behind the
	 * origin, y the number in front of it, z the median distance of those behind (0 when none is).
	 */
	public static Vec3d intersect(PointD3 origin, Vec3d direction, List<Point2> points) {
		Vec3d d = new Vec3d(direction);
		// A zero direction is left as it is. Every h is then 0, so every point counts on neither
		// side.
		if (d.lengthSquared() > 0)
			d.normalize();
		int front = 0;
		List<Double> behind = new ArrayList<>();
		if (points != null)
			for (Point2 p : points) {
				if (p == null)
					continue;
				double ux = p.getX() - origin.x, uy = p.getY() - origin.y, uz = p.getZ() - origin.z;
				double h = ux * d.x + uy * d.y + uz * d.z;
				// h == 0 means the point is at a right angle to the line (or at the origin); no
				// centre lies on the line, and t = 0 counts on neither side. With o = (0,0,0), d =
				// (0,0,1) and p = (1,0,1): |u|^2 = 2, h = 1, t = 1, a centre at (0,0,1) one unit
				// from both.
				double t = h == 0 ? 0 : (ux * ux + uy * uy + uz * uz) / (2 * h);
				if (t > 0) {
					front++;
				} else if (t < 0) {
					behind.add(-t);
				}
			}
		Collections.sort(behind);
		// For an even count the upper middle is taken, e.g. [1, 2, 3, 4] gives 3.
		return new Vec3d(behind.size(), front, behind.isEmpty() ? 0 : behind.get(behind.size() / 2));
	}

	/** Which side holds more of the centres counted by {@link #intersect}: {@link #BEHIND}, {@link #IN_FRONT} or {@link #BALANCED}. */
	public static int classify(double behind, double front) {
		// A tie gives BALANCED.
		return behind > front ? BEHIND : front > behind ? IN_FRONT : BALANCED;
	}
}
