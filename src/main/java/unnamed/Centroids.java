package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiPredicate;

import org.jogamp.vecmath.Tuple3d;

import app.math.PointD3;
import app.math.PointF3;
import app.math.Vec3d;

/**
 * Centres, normals and lengths of point lists and polygons. Lists may hold 3D points of either
 * precision or {x, y, z} arrays (read with {@link CollectionUtils#coordinateReader}).
 */
public class Centroids {

	private static Counter[] counters;

	private Centroids() {
	}

	public static Counter[] getCounters() {
		return counters;
	}

	public static void setCounters(final Counter[] values) {
		counters = values;
	}

	/** The coordinates of the points; empty when the list holds no readable positions. */
	private static List<double[]> coordinates(final List<?> points) {
		final List<double[]> result = new ArrayList<>();
		// A null list gets no reader and gives an empty result.
		final BiPredicate<Object, double[]> reader = points == null ? null : CollectionUtils.coordinateReader(points);
		if (reader != null) {
			for (final Object p : points) {
				final double[] xyz = new double[3];
				// Points the reader cannot read are skipped. Weights then pair with the readable
				// points by position.
				if (reader.test(p, xyz)) {
					result.add(xyz);
				}
			}
		}
		return result;
	}

	/**
	 * Weighted mean of the points into out; a weight of 0 leaves a point out, no weights count
	 * every point once. out is left unchanged when no point counts.
	 */
	public static void computeCentroid(final List<?> points, final short[] weights, final double[] out) {
		final List<double[]> xyz = coordinates(points);
		double sx = 0, sy = 0, sz = 0, total = 0;
		for (int i = 0; i < xyz.size(); i++) {
			// Points past the end of the weights count 0. Negative weights subtract.
			final double w = weights == null ? 1 : i < weights.length ? weights[i] : 0;
			if (w != 0) {
				final double[] p = xyz.get(i);
				sx += w * p[0];
				sy += w * p[1];
				sz += w * p[2];
				total += w;
			}
		}
		// A zero total (no points, or weights summing to 0) leaves out as it was, which avoids the
		// division by zero.
		if (total != 0) {
			out[0] = sx / total;
			out[1] = sy / total;
			out[2] = sz / total;
		}
	}

	public static void compute(final List<?> points, final short[] weights, final double[] out) {
		computeCentroid(points, weights, out);
	}

	/** Mean of the points; the origin for an empty list. */
	public static PointD3 centroid(final List<?> points) {
		// c starts at zero, so an empty list gives the origin.
		final double[] c = new double[3];
		computeCentroid(points, null, c);
		return new PointD3(c[0], c[1], c[2]);
	}

	public static PointD3 of(final List<PointF3> points) {
		return centroid(points);
	}

	public static Vec3d centroidOf(final List<PointD3> points) {
		return new Vec3d(centroid(points));
	}

	/**
	 * Unit normal of the polygon by Newell's method (right hand along the point order); null when
	 * the points span no area.
	 */
	public static Vec3d normal(final List<?> polygon) {
		final List<double[]> xyz = coordinates(polygon);
		double nx = 0, ny = 0, nz = 0;
		for (int i = 0; i < xyz.size(); i++) {
			// The modulo joins the last point back to the first. Example: (0,0,0),(1,0,0),(0,1,0)
			// gives nz = 1, so the normal is (0,0,1).
			final double[] a = xyz.get(i), b = xyz.get((i + 1) % xyz.size());
			nx += (a[1] - b[1]) * (a[2] + b[2]);
			ny += (a[2] - b[2]) * (a[0] + b[0]);
			nz += (a[0] - b[0]) * (a[1] + b[1]);
		}
		final double len = Math.sqrt(nx * nx + ny * ny + nz * nz);
		// The 1e-12 limit is absolute. Collinear points, or fewer than three, give null.
		return len < 1e-12 ? null : new Vec3d(nx / len, ny / len, nz / len);
	}

	public static Vec3d normalOf(final List<?> polygon) {
		return normal(polygon);
	}

	/** Whether all points lie on one plane, within a millionth of the polygon's size. */
	public static boolean isPlanar(final List<PointD3> points) {
		// Three points or fewer always count as planar, even when they coincide.
		if (points.size() <= 3) {
			return true;
		}
		final Vec3d n = normal(points);
		if (n == null) {
			// More than three points that span no area count as not planar.
			return false;
		}
		final PointD3 c = centroid(points);
		double size = 0;
		for (final PointD3 p : points) {
			size = Math.max(size, p.distance(c));
		}
		// The tolerance scales with the radius, with a floor of 1e-6. Example: radius 500 gives
		// 5e-4.
		final double tolerance = 1e-6 * Math.max(size, 1.0);
		for (final PointD3 p : points) {
			if (Math.abs(Geometry2.dot(p.x - c.x, p.y - c.y, p.z - c.z, n.x, n.y, n.z)) > tolerance) {
				return false;
			}
		}
		return true;
	}

	/**
	 * The points in opposite order, starting with the one at index first: turns a polygon's
	 * winding around while keeping its start.
	 */
	public static List<PointF3> reverse(final List<PointF3> points, final int first) {
		final int n = points.size();
		final List<PointF3> result = new ArrayList<>(n);
		for (int i = 0; i < n; i++) {
			// Adding n keeps the index non-negative. Example: n=4, first=1 gives indices 1,0,3,2.
			// An empty list never reaches the modulo.
			result.add(points.get(((first - i) % n + n) % n));
		}
		return result;
	}

	/**
	 * This reverses the list as well; it does not only rotate it.
	 */
	public static List<PointF3> rotateList(final List<PointF3> points, final int first) {
		return reverse(points, first);
	}

	/** The point farthest from the centroid of the list. */
	public static PointD3 mostDistantPoint(final List<PointD3> points) {
		final PointD3 c = centroid(points);
		PointD3 best = null;
		// Starting at -1 makes the first point always taken. Ties keep the earlier point, and an
		// empty list gives null.
		double bestDistance = -1;
		for (final PointD3 p : points) {
			final double d = p.distanceSquared(c);
			if (d > bestDistance) {
				bestDistance = d;
				best = p;
			}
		}
		return best;
	}

	/** Length of the path through the points in order. */
	public static double pathLength(final List<PointF3> points) {
		double length = 0;
		// The path is open, so the last point is not joined to the first. Fewer than two points
		// give 0.
		for (int i = 1; i < points.size(); i++) {
			length += points.get(i - 1).distance(points.get(i));
		}
		return length;
	}

	/**
	 * Area centroid of the polygon seen along the given normal; the mean of the corners when the
	 * polygon has no area in that view.
	 */
	public static PointD3 centroidOnPlane(final List<PointF3> polygon, final Tuple3d normal) {
		final List<double[]> xyz = coordinates(polygon);
		if (xyz.isEmpty()) {
			return new PointD3();
		}
		final double[] o = xyz.get(0);
		double sx = 0, sy = 0, sz = 0, area = 0;
		// Triangles fan out from the first corner, with signed areas along the normal. Parts wound
		// the other way subtract, so concave polygons still work. The normal's length cancels in
		// the division.
		for (int i = 1; i + 1 < xyz.size(); i++) {
			final double[] a = xyz.get(i), b = xyz.get(i + 1);
			final Vec3d cross = Geometry2.cross(new Vec3d(a[0] - o[0], a[1] - o[1], a[2] - o[2]), new Vec3d(b[0] - o[0], b[1] - o[1], b[2] - o[2]));
			final double w = Geometry2.dot(cross, normal) / 2;
			sx += w * (o[0] + a[0] + b[0]) / 3;
			sy += w * (o[1] + a[1] + b[1]) / 3;
			sz += w * (o[2] + a[2] + b[2]) / 3;
			area += w;
		}
		// Fewer than three corners, or an edge-on view, fall back to the mean of the corners.
		return Math.abs(area) < 1e-12 ? centroid(polygon) : new PointD3(sx / area, sy / area, sz / area);
	}
}
