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
		int w = (int) Math.floor((maxX - minX) / step) + 1, h = (int) Math.floor((maxY - minY) / step) + 1;
		double ox = minX + step / 2, oy = minY + step / 2;
		boolean[] cells = new boolean[w * h];
		for (int y = 0; y < h; y++) {
			double py = oy + y * step;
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
		for (int i = 0, j = outline.size() - 1; i < outline.size(); j = i++) {
			Vec2d a = outline.get(i), b = outline.get(j);
			if ((a.y > y) != (b.y > y) && x < (b.x - a.x) * (y - a.y) / (b.y - a.y) + a.x)
				in = !in;
		}
		return in;
	}
}
