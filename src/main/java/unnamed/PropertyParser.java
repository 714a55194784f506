package unnamed;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.math.Vec2d;

/**
 * Turns outlines in a plane into grids of cells.
 */
public final class PropertyParser {

	/** Keys of the grid {@link #rasterize} gives. */
	public static final String WIDTH = "width", HEIGHT = "height", ORIGIN_X = "originX", ORIGIN_Y = "originY",
			CELLS = "cells";

	private PropertyParser() {
	}

	/**
	 * The cells of the given size whose centres lie inside the closed outline (even-odd rule): the
	 * number of cells across ({@link #WIDTH}, Integer) and up ({@link #HEIGHT}, Integer), the centre
	 * of the first cell ({@link #ORIGIN_X}, {@link #ORIGIN_Y}, Double) and whether each cell is inside,
	 * row after row ({@link #CELLS}, boolean[]). Null for fewer than three points or no cell size.
	 */
	public static Map<String, Object> rasterize(List<Vec2d> outline, double step) {
		// Written as !(step > 0) so a NaN step is rejected too.
		if (outline == null || outline.size() < 3 || !(step > 0))
			return null;
		double minX = Double.POSITIVE_INFINITY, minY = Double.POSITIVE_INFINITY;
		double maxX = Double.NEGATIVE_INFINITY, maxY = Double.NEGATIVE_INFINITY;
		for (Vec2d p : outline) {
			minX = Math.min(minX, p.x);
			minY = Math.min(minY, p.y);
			maxX = Math.max(maxX, p.x);
			maxY = Math.max(maxY, p.y);
		}
		// Cells cover the bounds inclusive: extent 10, step 3 gives floor(3.33) + 1 = 4 cells. w *
		// h must fit in an int, which bounds how small step can be.
		int w = (int) Math.floor((maxX - minX) / step) + 1, h = (int) Math.floor((maxY - minY) / step) + 1;
		// Cell centres sit half a step in from the lower corner; the last centre may lie past the
		// outline's bounds.
		double ox = minX + step / 2, oy = minY + step / 2;
		boolean[] cells = new boolean[w * h];
		for (int y = 0; y < h; y++) {
			double py = oy + y * step;
			// Row-major: cell (x, y) is at y * w + x.
			for (int x = 0; x < w; x++)
				cells[y * w + x] = inside(outline, ox + x * step, py);
		}
		Map<String, Object> grid = new HashMap<>();
		grid.put(WIDTH, w);
		grid.put(HEIGHT, h);
		grid.put(ORIGIN_X, ox);
		grid.put(ORIGIN_Y, oy);
		grid.put(CELLS, cells);
		return grid;
	}

	/** Whether the point lies inside the closed outline (even-odd rule). */
	private static boolean inside(List<Vec2d> outline, double x, double y) {
		boolean in = false;
		// j trails i, so each pass tests the edge from the previous point to the current one, last
		// to first included.
		for (int i = 0, j = outline.size() - 1; i < outline.size(); j = i++) {
			Vec2d a = outline.get(i), b = outline.get(j);
			// An edge counts only if it straddles the line through y, so its two y values differ
			// and the division is never by zero; the point toggles when it lies left of the
			// crossing.
			if ((a.y > y) != (b.y > y) && x < (b.x - a.x) * (y - a.y) / (b.y - a.y) + a.x)
				in = !in;
		}
		return in;
	}

	/** Keys of the outline {@link #parse} gives. */
	public static final String BYTES = "bytes", POLYGON = "polygon", FRAME = "frame", EXTREMES = "extremes",
			COORDINATES = "coordinates", BOUNDS = "bounds";

	/** Scale of the integer {@link java.awt.Polygon} against plane units. */
	public static final int POLYGON_SCALE = 10000;

	/**
	 * Lays a flat outline of 3D points into its own plane: the frame of the plane ({@link #FRAME}, origin at
	 * the first point, x along the first edge, z the outline's normal), the u, v of each point in order
	 * ({@link #COORDINATES}, float[] u0, v0, u1, v1...; {@link #BYTES}, the same floats as bytes), the
	 * bounds in the frame ({@link #BOUNDS}), the points of smallest u, smallest v, largest u, largest v
	 * ({@link #EXTREMES}, int[4]) and the outline scaled by {@link #POLYGON_SCALE} ({@link #POLYGON}).
	 * Flipped is kept for the readers below, which then read the points back to front. With fixBounds the frame is moved to the lower corner of
	 * the bounds. Null for fewer than three readable points or points on one line.
	 */
	public static Map<String, Object> parse(List<?> points, boolean flipped, boolean fixBounds) {
		java.util.function.BiPredicate<Object, double[]> reader = CollectionUtils.coordinateReader(points);
		if (reader == null)
			return null;
		List<double[]> xyz = new java.util.ArrayList<>();
		for (Object p : points) {
			double[] c = new double[3];
			// Unreadable points are skipped, so indices in the result count only the points that
			// were read.
			if (reader.test(p, c))
				xyz.add(c);
		}
		if (xyz.size() < 3)
			return null;
		// Newell's normal of the outline
		double nx = 0, ny = 0, nz = 0;
		// Summed over every edge, last to first included. A counter-clockwise unit square in the
		// xy plane gives (0, 0, 2): twice the area, along the normal.
		for (int i = 0; i < xyz.size(); i++) {
			double[] a = xyz.get(i), b = xyz.get((i + 1) % xyz.size());
			nx += (a[1] - b[1]) * (a[2] + b[2]);
			ny += (a[2] - b[2]) * (a[0] + b[0]);
			nz += (a[0] - b[0]) * (a[1] + b[1]);
		}
		double[] o = xyz.get(0), e = null;
		// The first point that differs from the first one gives the x axis; repeated leading
		// points are skipped.
		for (int i = 1; i < xyz.size() && e == null; i++) {
			double[] q = xyz.get(i);
			if (q[0] != o[0] || q[1] != o[1] || q[2] != o[2])
				e = new double[] { q[0] - o[0], q[1] - o[1], q[2] - o[2] };
		}
		app.math.Vec3d n = new app.math.Vec3d(nx, ny, nz);
		// Without a distinct point, or with a zero normal (points on one line), there is no plane.
		if (e == null || !(n.length() > 0))
			return null;
		app.math.Vec3d u = new app.math.Vec3d(e[0], e[1], e[2]);
		app.math.Vec3d v = new app.math.Vec3d();
		// v = n × u lies in the plane at right angles to u, so u × v points along n.
		v.cross(n, u);
		ExportProfile frame = new ExportProfile();
		frame.setOrigin(new app.math.PointD3(o[0], o[1], o[2]));
		frame.setAxes(u, v, true, true);
		float[] coords = new float[2 * xyz.size()];
		for (int i = 0; i < xyz.size(); i++) {
			coords[2 * i] = (float) frame.toU(xyz.get(i));
			coords[2 * i + 1] = (float) frame.toV(xyz.get(i));
		}
		// All start at point 0; ties keep the earliest point, since only strict comparisons move
		// them.
		int[] extremes = new int[4];
		for (int i = 1; i < xyz.size(); i++) {
			if (coords[2 * i] < coords[2 * extremes[0]]) extremes[0] = i;
			if (coords[2 * i + 1] < coords[2 * extremes[1] + 1]) extremes[1] = i;
			if (coords[2 * i] > coords[2 * extremes[2]]) extremes[2] = i;
			if (coords[2 * i + 1] > coords[2 * extremes[3] + 1]) extremes[3] = i;
		}
		if (fixBounds) {
			// The smallest u and smallest v may belong to different points; together they make the
			// lower corner of the bounds.
			float du = coords[2 * extremes[0]], dv = coords[2 * extremes[1] + 1];
			// toWorld runs with the old origin, so it gives the corner's world position.
			frame.setOrigin(frame.toWorld(du, dv, 0.0));
			for (int i = 0; i < xyz.size(); i++) {
				coords[2 * i] -= du;
				coords[2 * i + 1] -= dv;
			}
		}
		BoundingBox2 bounds = new BoundingBox2(frame);
		java.awt.Polygon polygon = new java.awt.Polygon();
		// Four bytes a float.
		java.nio.ByteBuffer bytes = java.nio.ByteBuffer.allocate(4 * coords.length);
		for (int i = 0; i < xyz.size(); i++) {
			bounds.include(coords[2 * i], coords[2 * i + 1], 0.0);
			// Rounded to 1/10000 of a unit: u = 1.23456 becomes 12346. Math.round on a float gives
			// an int, so values past about 214748 units clamp.
			polygon.addPoint(Math.round(POLYGON_SCALE * coords[2 * i]), Math.round(POLYGON_SCALE * coords[2 * i + 1]));
		}
		// Big-endian, the ByteBuffer default; at reads the bytes back the same way.
		bytes.asFloatBuffer().put(coords);
		Map<String, Object> result = new HashMap<>();
		result.put(FRAME, frame);
		result.put(COORDINATES, coords);
		result.put(BYTES, bytes.array());
		result.put(BOUNDS, bounds);
		result.put(EXTREMES, extremes);
		result.put(POLYGON, polygon);
		return result;
	}

	/** The k-th float of outline data: a float[] or the same floats as bytes. */
	private static float at(Object data, int k) {
		if (data instanceof float[])
			return ((float[]) data)[k];
		// Float k starts at byte 4k, big-endian as parse writes it.
		return java.nio.ByteBuffer.wrap((byte[]) data).getFloat(4 * k);
	}

	/** The number of points of outline data. */
	public static int count(Object data, boolean flipped) {
		if (data instanceof float[])
			return ((float[]) data).length / 2;
		// Eight bytes a point (two floats); other data has no points. Flipping does not change the
		// count.
		return data instanceof byte[] ? ((byte[]) data).length / 8 : 0;
	}

	/** Position of the i-th point in the outline's order (back to front when flipped). */
	private static int slot(int index, Object data, boolean flipped) {
		// Needs at least one point: with none, floorMod divides by zero and throws
		// ArithmeticException.
		int n = count(data, flipped);
		// Indices wrap: with 4 points, -1 is 3 and 4 is 0; flipped then reverses them, so 0 reads
		// position 3.
		return flipped ? n - 1 - Math.floorMod(index, n) : Math.floorMod(index, n);
	}

	/** The u of the point at index; 0 outside the polygon's point list. */
	public static float valueAt(int index, Object data, int[] indices, boolean flipped, java.awt.Polygon polygon) {
		int n = count(data, flipped);
		// Out-of-range indices give 0 here instead of wrapping as the edge readers do.
		return index < 0 || index >= n ? 0.0f : at(data, 2 * slot(index, data, flipped));
	}

	/** The v of the point at index; 0 outside the polygon's point list. */
	public static float slopeAt(int index, Object data, int[] indices, boolean flipped, java.awt.Polygon polygon) {
		int n = count(data, flipped);
		return index < 0 || index >= n ? 0.0f : at(data, 2 * slot(index, data, flipped) + 1);
	}

	/** Direction (radians from u) of the edge from the point at index to the next one. */
	public static float angleAt(int index, Object data, int[] indices, boolean flipped) {
		// atan2(dv, du), in (-π, π]: an edge going straight up in v gives π/2.
		return (float) Math.atan2(heightAt(index, data, indices, flipped), widthAt(index, data, indices, flipped));
	}

	/** Extent along u of the edge from the point at index to the next one. */
	public static float widthAt(int index, Object data, int[] indices, boolean flipped) {
		// index + 1 wraps, so the last point's edge goes back to the first. With u 0 and 3, edge 0
		// is 3 and edge 1 is -3.
		return at(data, 2 * slot(index + 1, data, flipped)) - at(data, 2 * slot(index, data, flipped));
	}

	/** Extent along v of the edge from the point at index to the next one. */
	public static float heightAt(int index, Object data, int[] indices, boolean flipped) {
		return at(data, 2 * slot(index + 1, data, flipped) + 1) - at(data, 2 * slot(index, data, flipped) + 1);
	}

	/** Smallest u, read at the point indices[0] names. */
	public static float minimum(Object data, int[] indices, boolean flipped) {
		// indices is the extremes array from parse: positions in the data, read without flipping.
		return at(data, 2 * indices[0]);
	}

	/** Largest u, read at the point indices[2] names. */
	public static float maximum(Object data, int[] indices, boolean flipped) {
		return at(data, 2 * indices[2]);
	}

	/** Mean u of the points. */
	public static float average(Object data, int[] indices, boolean flipped) {
		int n = count(data, flipped);
		double sum = 0;
		for (int i = 0; i < n; i++)
			sum += at(data, 2 * i);
		// No points give 0 instead of dividing by zero.
		return n == 0 ? 0.0f : (float) (sum / n);
	}

	/** Standard deviation of the u of the points. */
	public static float deviation(Object data, int[] indices, boolean flipped) {
		int n = count(data, flipped);
		double mean = average(data, indices, flipped), sum = 0;
		for (int i = 0; i < n; i++)
			sum += (at(data, 2 * i) - mean) * (at(data, 2 * i) - mean);
		// Divides by n, not n - 1: u of 0 and 2 gives mean 1 and deviation 1.
		return n == 0 ? 0.0f : (float) Math.sqrt(sum / n);
	}

	/** The points in the outline's order: their positions in the data. */
	public static List<Integer> indexList(Object data, int[] indices, boolean flipped) {
		List<Integer> order = new java.util.ArrayList<>();
		// Flipped, the positions run from last to first.
		for (int i = 0; i < count(data, flipped); i++)
			order.add(slot(i, data, flipped));
		return order;
	}
}
