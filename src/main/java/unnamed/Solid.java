package unnamed;

import java.util.Date;

import app.math.PointD3;

/**
 * A solid made from a shape point swept over a range: the point that places its shape and the
 * start and end of the stretch it fills.
 */
public class Solid extends Element4 {

	private PointD3 shape = new PointD3();
	private PointD3 start, end;

	public Solid(AppContext3 context, Settings settings) {
		super(context, settings);
	}

	public void setShape(PointD3 point, boolean notify) {
		shape = new PointD3(point);
		setModified(new Date(), notify);
	}

	/** The point that places the solid's shape. */
	public PointD3 getShape() {
		return new PointD3(shape);
	}

	/** The stretch the solid fills, from start to end. */
	public void setRange(PointD3 start, PointD3 end) {
		this.start = start == null ? null : new PointD3(start);
		this.end = end == null ? null : new PointD3(end);
	}

	/** Distance from the point to the solid's stretch (to its shape point when it has none). */
	@Override
	public double distance(double x, double y, double z) {
		PointD3 p = new PointD3(x, y, z);
		// A missing or zero-length range would divide by zero below, so the distance falls back to
		// the shape point.
		if (start == null || end == null || start.distance(end) == 0)
			return p.distance(shape);
		double len = start.distance(end);
		// t projects the point onto the start-end line as a fraction of its length. Clamping to
		// 0..1 picks the nearer end when the projection falls outside.
		double t = ((x - start.x) * (end.x - start.x) + (y - start.y) * (end.y - start.y) + (z - start.z) * (end.z - start.z)) / (len * len);
		// For example, start (0,0,0), end (2,0,0) and point (3,1,0) give t = 6/4 = 1.5. This
		// clamps to 1, so the distance is √2.
		t = Math.max(0, Math.min(1, t));
		return p.distance(new PointD3(start.x + t * (end.x - start.x), start.y + t * (end.y - start.y), start.z + t * (end.z - start.z)));
	}

	@Override
	public void initialize() {
		refreshGeometry();
	}

	public void rebuild() {
		initialize();
	}
}
