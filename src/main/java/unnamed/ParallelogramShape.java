package unnamed;

import java.util.Arrays;

import app.math.PointD3;

/** A face of four corners whose opposite sides are parallel, given by three corners; the fourth is a + c - b. */
public class ParallelogramShape extends PolygonPixelSource {

	public ParallelogramShape(PointD3 a, PointD3 b, PointD3 c) {
		// The fourth corner, a + c - b, makes b and d opposite. a=(0,0,0), b=(1,0,0) and c=(1,1,0)
		// give d=(0,1,0).
		super(Arrays.asList(a, b, c, new PointD3(a.x + c.x - b.x, a.y + c.y - b.y, a.z + c.z - b.z)), false);
	}

	/** Whether the four corners, in order, form a parallelogram: the diagonals share their midpoint within the tolerance. */
	public static boolean isParallelogram(PointD3 a, PointD3 b, PointD3 c, PointD3 d, double tolerance) {
		// a + c - b - d is twice the gap between the diagonals' midpoints, so the tolerance bounds
		// twice that gap on each axis.
		return Math.abs(a.x + c.x - b.x - d.x) <= tolerance && Math.abs(a.y + c.y - b.y - d.y) <= tolerance
				&& Math.abs(a.z + c.z - b.z - d.z) <= tolerance;
	}
}
