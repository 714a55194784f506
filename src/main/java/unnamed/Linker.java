package unnamed;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import app.math.PointD3;
import app.math.Vec3d;

/**
 * Follows the point cloud from the end of a tube: a band of the tube's radius grows along the direction, one
 * diameter a step, while the cloud has points within the next step.
 */
final class Linker {

	private Linker() {
	}

	/**
	 * @param start     where the band starts
	 * @param direction the direction it grows in
	 * @param radius    the half width of the band
	 * @param context   the cloud and the clipping the points are read with
	 * @param segments  the most steps the band grows by
	 * @param folder    where the results of the run are kept (unused by the band itself)
	 * @param name      the name of the band
	 * @param trees     the octrees loaded while following, to be released by the caller
	 * @param build     whether the band's geometry is built now
	 * @param style     the look of the layer the band goes to; applied when built
	 * @return the band, or null when the cloud has no points past the start
	 */
	static Face createCurve(PointD3 start, Vec3d direction, double radius, CurveContext context, int segments,
			Path folder, String name, Map<Float, OctreeNode2> trees, boolean build, ColorStyle style) {
		// A zero or negative radius or a zero direction gives no band; follow could not normalise
		// a zero direction.
		if (start == null || direction == null || context == null || radius <= 0 || direction.length() == 0)
			return null;
		Settings settings = context.getSettings();
		List<PointD3> path = new ArrayList<>();
		path.add(new PointD3(start));
		path.addAll(follow(start, direction, radius, context, segments));
		// Only the start means the first step already found no points.
		if (path.size() < 2)
			return null;
		Face band = new Face(AppContext3.current(), settings);
		band.setPath(path, radius);
		band.setName(name, false);
		if (build) {
			band.initialize();
			band.attach(style, "", true, true, false, false);
		}
		// The step count leaves out the start.
		Log.LOGGER.debug(name + ": " + (path.size() - 1) + " steps");
		return band;
	}

	/**
	 * A band through a point of the cloud, grown both ways along the axis while the cloud has points within
	 * the next step.
	 *
	 * @param origin  the point the band passes through
	 * @param axis    the direction of the band
	 * @param radius  the half width of the band
	 * @param context the cloud and the clipping the points are read with
	 * @param steps   the most steps the band grows by each way; {@link Constants#segmentCount} when not positive
	 * @param folder  where the results of the run are kept (unused by the band itself)
	 * @param name    the name of the band
	 * @param trees   the octrees loaded while following, to be released by the caller
	 * @param build   whether the band's geometry is built now
	 * @param layer   the layer whose look the band takes when built
	 * @return the band, or null when the cloud has no points along the axis
	 */
	static Face link(PointD3 origin, Vec3d axis, double radius, CurveContext context, int steps, Path folder,
			String name, Map<Point2, OctreeNode2> trees, boolean build, Archive layer) {
		if (origin == null || axis == null || context == null || radius <= 0 || axis.length() == 0)
			return null;
		// Steps of 0 or less fall back to Constants.segmentCount.
		int n = steps > 0 ? steps : Constants.segmentCount;
		Vec3d back = new Vec3d(axis);
		back.negate();
		List<PointD3> path = follow(origin, back, radius, context, n);
		// The backward half is reversed, so the path runs from its farthest point back, through
		// the origin, to its farthest point ahead, in the axis's direction.
		Collections.reverse(path);
		path.add(new PointD3(origin));
		path.addAll(follow(origin, axis, radius, context, n));
		// Only the origin means the cloud had points neither way.
		if (path.size() < 2)
			return null;
		Face band = new Face(AppContext3.current(), context.getSettings());
		band.setPath(path, radius);
		band.setName(name, false);
		if (build) {
			band.initialize();
			band.configure(layer, "", true, true, false, false);
		}
		return band;
	}

	/** The points one diameter apart from the start along the direction, while the cloud has points about each step. */
	private static List<PointD3> follow(PointD3 start, Vec3d direction, double radius, CurveContext context, int steps) {
		Vec3d d = new Vec3d(direction);
		// Normalised so each step is exactly one diameter, e.g. radius 0.5 gives steps of 1.
		d.normalize();
		Settings settings = context.getSettings();
		List<PointD3> points = new ArrayList<>();
		PointD3 p = new PointD3(start);
		for (int i = 0; i < steps; i++) {
			PointD3 q = new PointD3(p);
			// q = p + 2 radius d.
			q.scaleAdd(2 * radius, d, p);
			BezierCurve probe = new BezierCurve(null, settings);
			probe.setAxis(p, q, radius);
			// Growth stops at the first step without points, so points beyond a gap are never
			// reached.
			if (context.collectIntersections(probe, pt -> pt).isEmpty())
				break;
			points.add(q);
			// The next step starts where this one ended.
			p = q;
		}
		return points;
	}
}
