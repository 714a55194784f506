package unnamed;

/**
 * Segment tests in the plane of the screen: where a point lies along a segment, and its squared
 * distance to the segment or to the line through it. Coordinates are pixels.
 */
public final class Planar {

	private Planar() {
	}

	/**
	 * Where p lies along the segment a-b: -1 before a, 1 beyond b, 0 between them (judged by its
	 * projection onto the segment's line).
	 */
	public static int segmentPosition(double px, double py, double pz, double ax, double ay, double az, double bx,
			double by, double bz) {
		// t is 0 at a and 1 at b, so a point whose projection lies exactly on an end still counts
		// as between. Unlike the other tests, this one also uses z.
		double t = parameter(px - ax, py - ay, pz - az, bx - ax, by - ay, bz - az);
		return t < 0 ? -1 : t > 1 ? 1 : 0;
	}

	/** The squared distance from (sx, sy) to the segment a-b. */
	public static double segmentDistance(double sx, double sy, double ax, double ay, double bx, double by) {
		// Clamping t to [0, 1] takes the nearest point on the segment itself, so points past an
		// end measure to that end.
		double t = Math.max(0, Math.min(1, parameter(sx - ax, sy - ay, 0, bx - ax, by - ay, 0)));
		double dx = ax + t * (bx - ax) - sx, dy = ay + t * (by - ay) - sy;
		return dx * dx + dy * dy;
	}

	/** The squared distance from (sx, sy) to the line through a and b (not limited to the segment). */
	public static double segmentSpan(double sx, double sy, double ax, double ay, double bx, double by) {
		// t is not clamped, so the foot of the perpendicular may lie beyond a or b.
		double t = parameter(sx - ax, sy - ay, 0, bx - ax, by - ay, 0);
		double dx = ax + t * (bx - ax) - sx, dy = ay + t * (by - ay) - sy;
		return dx * dx + dy * dy;
	}

	/** The parameter of the projection of v onto d (0 when d has no length). */
	private static double parameter(double vx, double vy, double vz, double dx, double dy, double dz) {
		double len2 = dx * dx + dy * dy + dz * dz;
		// A segment of zero length gives t = 0 instead of dividing by zero, so both distances then
		// measure to a.
		return len2 == 0 ? 0 : (vx * dx + vy * dy + vz * dz) / len2;
	}
}
