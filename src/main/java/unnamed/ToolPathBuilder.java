package unnamed;

import app.math.Direction3;
import math.Point2;
import app.math.PointD3;
import app.math.Vec3d;

import java.util.ArrayList;
import java.util.List;

import org.jogamp.vecmath.Tuple3d;

public class ToolPathBuilder
{
	private static Node4 extendChain(PointD3 start, ExportProfile next, CurveContext context, double discretization, List<ExportProfile> chain, boolean direction, Node4 path, Archive archive)
	{
		// The loop ends only when findNextPoint returns null.
		boolean none = false;
		int n = 0;
		do
		{
			if (none)
			{
				break;
			}
			else
			{
				ExportProfile point = findNextPoint(start, context, context.getSettings(), next, discretization);
				if (point == null)
				{
					break;
				}
				else
				{
					path = appendToChain(point, chain, direction, path, archive);
					// The next probe starts one discretization step past the accepted point, along
					// its direction.
					start = Geometry2.offsetAlong(point.getPoint(), point.getDirection(), discretization);
					next = point;
					n++;
				}
			}
		}
		while (true);
		return path;
	}
	private static Node4 appendToChain(ExportProfile next, List<ExportProfile> chain, boolean direction, Node4 path, Archive archive)
	{
		if (next == null)
		{
			return path;
		}
		if (direction)
		{
			chain.add(next);
		}
		else
		{
			// The backward pass stores a flipped copy at the front, so the chain stays ordered
			// start to end with consistent directions.
			ExportProfile copy = new ExportProfile(next);
			copy.flip();
			chain.add(0, copy);
		}
		// A path needs at least two points, so no geometry is made before that.
		if (chain.size() < 2)
		{
			return path;
		}
		// The face and its trapezoid cross-section are built once, and later calls only replace
		// the path points.
		if (path == null)
		{
			path = new Face(null, archive.getSettings());
			List<Point2> outline = new ArrayList<>();
			outline.add(new Point2(-0.12/6, -0.16));
			outline.add(new Point2(+0.12/6, -0.16));
			outline.add(new Point2(+0.12/2, 0.0));
			outline.add(new Point2(-0.12/2, 0.0));
			((Face)path).setOutline(outline);
			((Face)path).recalc();
			path.build (archive, null, true, true, true, true);
		}
		List<PointD3> fillets = new ArrayList<>();
		for (ExportProfile profile : chain)
		{
			fillets.add(profile.getPoint());
		}
		((Face)path).setPath(fillets, 0.060);
		path.update();
		path.invalidate();
		path.notifyChange(ChangeKind.RECALCULATE_SHAPE, true);
		return path;
	}
	public static void executeTool(PointD3 initialPoint, Archive archive, ProgressPanel progress)
	{
		Settings settings = archive.getSettings();
		if (settings == null)
		{
			return;
		}
		ProjectFile projectFile = settings.getProjectFile();
		if (projectFile == null)
		{
			return;
		}
		if (!(projectFile.getLoader() instanceof FileSource fileSource))
		{
			return;
		}
		Filter4 filter = fileSource.getFilter();
		if (filter == null)
		{
			return;
		}
		// At each early return the tool does nothing and reports nothing.
		List<FileSource> path = new ArrayList<>();
		path.add(fileSource);
		if (!BoundingBox2.isNonEmpty(filter.select(true)))
		{
			return;
		}
		ProbeCommand probeCommand = new ProbeCommand(progress, progress, filter, settings, initialPoint, archive);
		probeCommand.execute();
	}
	private static Node4 buildChain(CurveContext context, PointD3 initialPoint, Archive archive)
	{
		double discretization = 0.5;
		Node4 path = null;
		List<ExportProfile> chain = new ArrayList<>();
		ExportProfile next = null;
		PointD3 start = new PointD3(initialPoint);
		// find next points in positive direction
		path = extendChain(start, next, context, discretization, chain, true, path, archive);
		if (!CollectionUtils.isEmpty(chain))
		{
			// The backward pass seeds from a flipped copy of the first chain element, so it probes
			// away from the forward run.
			ExportProfile tailPoint = new ExportProfile(chain.get(0));
			tailPoint.flip();
			next = tailPoint;
			start = Geometry2.offsetAlong(next.getPoint(), next.getDirection(), discretization);
		}
		else
		{
			// With no forward points, the backward pass restarts at the initial point with no
			// previous profile.
			start = new PointD3(initialPoint);
		}
		// extend the chain in the opposite direction
		path = extendChain(start, next, context, discretization, chain, false, path, archive);
		if (path != null)
		{
			path.setSelected(false);
		}
		return path;
	}
	private static ExportProfile findNextPoint(PointD3 start, CurveContext context, Settings settings, ExportProfile previous, double discretization)
	// probe around the start point and fit the next profile to the intersections of the highest peak
	{
		double debugSize = 0.8;
		Node4 detector;
		double twoSided = 0.5;
		if (previous != null)
		{
			ExportProfile frame = new ExportProfile(previous);
			frame.setPoint((Tuple3d) start);
			// After the first step, the detector is oriented by the previous profile frame. The
			// first probe uses a straight segment along +y instead.
			detector = Bounds2.createNode(frame, settings, debugSize, twoSided / 2.0, 0.5);
		}
		else
		{
			detector = new BezierCurve(null, settings);
			Vec3d direction = new Vec3d(0.0, 1.0, 0.0);
			PointD3 begin = Geometry2.offsetAlong(start, direction, -0.5 * twoSided);
			PointD3 end = Geometry2.offsetAlong(start, direction, 0.5 * twoSided);
			((BezierCurve)detector).setCurve(begin, end, debugSize);
			detector.refresh();
		}
		List<Intersection> detections = context.collectIntersections(detector, IntersectionPoint::new);
		if (CollectionUtils.isEmpty(detections))
		{
			return null;
		}
		double tau = 0.025;
		double min = start.y - 0.5 * twoSided;
		// This gives 0.5 / 0.025 = 20 bins covering start.y ± 0.25.
		int n = (int) (twoSided / tau);
		Histogram histogram = new Histogram(n, tau, min);
		for (Intersection detection : detections)
		{
			double y = detection.getPosition();
			histogram.addValue(y);
		}
		Histogram peaks = histogram.filterPeaks(1, true, tau * 2.0);
		double peak = Double.POSITIVE_INFINITY;
		// The scan runs from the top bin down, so the highest peak wins. The bin centre is min +
		// (n + 0.5)·tau.
		n = n - 1;
		do
		{
			if (n < 0)
			{
				break;
			}
			else if (peaks.getBin(n) > 0)
			{
				peak = min + ((double) n + 0.5) * tau;
				break;
			}
		}
		while (n-- >= 0);
		if (peak == Double.POSITIVE_INFINITY)
		{
			return null;
		}
		List<Intersection> times = new ArrayList<>();
		for (Intersection detection : detections)
		{
			// Only intersections within one bin width of the peak feed the frame fit.
			if (Math.abs(peak - detection.getPosition()) < tau)
			{
				times.add(detection);
			}
		}
		if (CollectionUtils.isEmpty(times))
		{
			return null;
		}
		SolverState fit = FrameFitter.computeFrame(times, null);
		Vec3d normal = new Vec3d(fit.pivots[fit.index]);
		double angleThresholdDeg = 2.5;
		double angleThresholdRad = Geometry2.toRadians(angleThresholdDeg);
		Vec3d normal2 = null;
		if (previous != null)
		{
			normal2 = previous.getDirection();
		}
		if (normal2 != null)
		{
			// A new normal more than 2.5° off the previous direction ends the chain. Otherwise it
			// is negated to point the same way.
			if (!Geometry2.isAligned(normal, normal2, Math.cos(angleThresholdRad), true))
			{
				return null;
			}
			double dot = Geometry2.dot(normal, normal2);
			if (dot < 0.0)
			{
				normal.negate();
			}
		}
		PointD3 center = fit.pivot;
		// reject a point too close to the previous one
		if (previous != null && Geometry2.distance(previous.getPoint(), center) < Constants.MIN_SPACING)
		{
			return null;
		}
		ExportProfile next = new ExportProfile();
		next.setPoint((Tuple3d) center);
		next.setDirection((Direction3) normal, false);
		return next;
	}
}
