package unnamed;

import java.util.Arrays;

import app.math.PointD3;

/** A face of four corners in any shape, as the outline through them in order. */
public class QuadShape extends PolygonPixelSource {

	public QuadShape(PointD3 a, PointD3 b, PointD3 c, PointD3 d) {
		// The order a, b, c, d traces the outline; swapping two corners crosses it.
		super(Arrays.asList(a, b, c, d), false);
	}
}
