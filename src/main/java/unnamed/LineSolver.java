package unnamed;

import java.util.List;

import app.math.PointD3;
import app.math.Vec3d;

/**
 * Where a patch of points lies along a line through a point: how many lie in front of the point
 * and how many behind it (along the line's direction), and how far the patch reaches in front.
 */
public final class LineSolver {

	/** No points, or as many in front as behind. */
	public static final int BALANCED = 0;
	/** More points in front of the point than behind it. */
	public static final int IN_FRONT = 1;
	/** More points behind the point than in front of it. */
	public static final int BEHIND = 2;

	private LineSolver() {
	}

	/**
	 * The points measured along the line (origin, direction): x the number in front of the origin,
	 * y the number behind it, z the largest distance in front (0 when none is in front).
	 */
	public static Vec3d intersect(PointD3 origin, Vec3d direction, List<Point2> points) {
		Vec3d d = new Vec3d(direction);
		if (d.lengthSquared() > 0)
			d.normalize();
		int front = 0, behind = 0;
		double reach = 0;
		if (points != null)
			for (Point2 p : points) {
				if (p == null)
					continue;
				double t = (p.getX() - origin.x) * d.x + (p.getY() - origin.y) * d.y + (p.getZ() - origin.z) * d.z;
				if (t > 0) {
					front++;
					reach = Math.max(reach, t);
				} else if (t < 0) {
					behind++;
				}
			}
		return new Vec3d(front, behind, reach);
	}

	/** Which side holds more of the points counted by {@link #intersect}: {@link #IN_FRONT}, {@link #BEHIND} or {@link #BALANCED}. */
	public static int classify(double front, double behind) {
		return front > behind ? IN_FRONT : behind > front ? BEHIND : BALANCED;
	}
}
