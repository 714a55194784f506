/*
 * Traces and shapes tool paths. `buildChain` grows an ordered chain of profiles from a seed point,
 * first forward and then backward. It probes around the latest point with `findNextPoint` and
 * redraws one swept Face through all chain origins with `appendToChain`. `countValidEnds` cuts a
 * Face's ends: `createCapsule` builds a search block, `findSectionPath` searches its sides, and
 * `sliceIntoLayers` clusters found points per layer before a straight segment is fitted.
 * `isCompatiblePair` is a standalone test for two lines. `executeTool` checks the archive's
 * settings chain and runs a probe command.
 */
package unnamed;

import app.math.Direction3;
import app.math.PointD2;
import app.math.PointD3;
import app.math.PointF3;
import app.math.Vec3d;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jogamp.vecmath.Tuple3d;

public class ToolPathBuilder
{
	private static Node4 extendChain(PointD3 start, ExportProfile next, CurveContext context, double discretization, List<ExportProfile> chain, boolean direction, Node4 path, Archive archive)
	{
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
				// Each found profile becomes the previous frame for the next probe. The next probe
				// starts `discretization` units along the found normal from its origin, so the
				// normal also sets the walking direction. The loop ends only when no point is
				// found.
				ExportProfile point = findNextPoint(start, context, context.getSettings(), next, discretization);
				if (point == null)
				{
					break;
				}
				else
				{
					path = appendToChain(point, chain, direction, path, archive);
					start = Geometry2.offsetAlong(point.getOrigin(), point.getNormal(), discretization);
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
		// Forward profiles go to the end. Backward ones are flipped copies put at the front, so
		// the chain stays ordered end to end and the passed profile is left unflipped.
		if (direction)
		{
			chain.add(next);
		}
		else
		{
			ExportProfile copy = new ExportProfile(next);
			copy.flip();
			chain.add(0, copy);
		}
		// With fewer than two profiles there is no line to draw, and path is returned as given,
		// possibly null.
		if (chain.size() < 2)
		{
			return path;
		}
		// The Face is created on the first call that has two profiles and is reused afterwards;
		// later calls only reset its path.
		if (path == null)
		{
			path = new Face(null, archive.getContext());
			List<PointD2> outline = new ArrayList<>();
			// Trapezoid cross-section: half-width 0.02 (0.12/6) at depth -0.16, widening to 0.06
			// (0.12/2) at 0.
			outline.add(new PointD2(-0.12/6, -0.16));
			outline.add(new PointD2(+0.12/6, -0.16));
			outline.add(new PointD2(+0.12/2, 0.0));
			outline.add(new PointD2(-0.12/2, 0.0));
			((Face)path).setOutline(outline);
			((Face)path).recalc();
			path.build (archive, null, true, true, true, true);
		}
		// The path runs through the chain origins in chain order. The update, invalidate and
		// change notification that follow make the shape recalculate.
		List<PointD3> fillets = new ArrayList<>();
		for (ExportProfile profile : chain)
		{
			fillets.add(profile.getOrigin());
		}
		((Face)path).setPath(fillets, 0.060);
		path.update();
		path.invalidate();
		path.notifyChange(ChangeKind.RECALCULATE_SHAPE, true);
		return path;
	}
	public static void executeTool(PointD3 initialPoint, Archive archive, ProgressPanel progress)
	{
		Settings settings = archive.getContext();
		// Each missing link ends the call silently: settings, project file, a FileSource loader,
		// its filter, or a non-empty selection box. The probe runs only when all are present.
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
		List<FileSource> path = new ArrayList<>();
		path.add(fileSource);
		if (!BoundingBox2.isNonEmpty(filter.select(true)))
		{
			return;
		}
		ProbeCommand probeCommand = new ProbeCommand(progress, progress, filter, settings, initialPoint, archive);
		probeCommand.execute();
	}
	static Node4 buildChain(CurveContext context, PointD3 initialPoint, Archive archive)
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
			// The backward pass starts from a flipped copy of the first profile, one step beyond
			// it, so it walks away from the forward part. With an empty chain it restarts at
			// `initialPoint` with no previous frame.
			ExportProfile tailPoint = new ExportProfile(chain.get(0));
			tailPoint.flip();
			next = tailPoint;
			start = Geometry2.offsetAlong(next.getOrigin(), next.getNormal(), discretization);
		}
		else
		{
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
		// With a previous frame, the detector is a box built from that frame moved to `start`.
		// Without one, it is a curve along +y from start - 0.25 to start + 0.25 with width 0.8.
		if (previous != null)
		{
			ExportProfile frame = new ExportProfile(previous);
			frame.setOrigin((Tuple3d) start);
			detector = Bounds2.fromProfile(frame, settings, debugSize, twoSided / 2.0, 0.5);
		}
		else
		{
			detector = new BezierCurve(null, settings);
			Vec3d direction = new Vec3d(0.0, 1.0, 0.0);
			PointD3 begin = Geometry2.offsetAlong(start, direction, -0.5 * twoSided);
			PointD3 end = Geometry2.offsetAlong(start, direction, 0.5 * twoSided);
			((BezierCurve)detector).setAxis(begin, end, debugSize);
			detector.refresh();
		}
		List<Intersection> detections = context.collectIntersections(detector, IntersectionPoint::new);
		if (CollectionUtils.isEmpty(detections))
		{
			return null;
		}
		// Bins of width 0.025 cover y from start.y - 0.25 upward. There are 0.5/0.025 = 20 of
		// them.
		double tau = 0.025;
		double min = start.y - 0.5 * twoSided;
		int n = (int) (twoSided / tau);
		Histogram histogram = new Histogram(n, tau, min);
		for (Intersection detection : detections)
		{
			double y = detection.getPosition();
			histogram.addValue(y);
		}
		Histogram peaks = histogram.filterPeaks(1, true, tau * 2.0);
		double peak = Double.POSITIVE_INFINITY;
		// Scans from the top bin down, so the highest filtered peak wins; the n < 0 check stops
		// the loop. Example: start.y 1.0 gives min 0.75, and a peak in bin 19 is centered at 0.75
		// + 19.5·0.025 = 1.2375.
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
			// Only intersections within one bin width (0.025) of the peak center feed the frame
			// fit.
			if (Math.abs(peak - detection.getPosition()) < tau)
			{
				times.add(detection);
			}
		}
		if (CollectionUtils.isEmpty(times))
		{
			return null;
		}
		FitResult fit = FrameFitter.computeFrame(times, null);
		Vec3d normal = new Vec3d(fit.pivots[fit.index]);
		// The fitted normal must pass `isAligned` against the previous normal at cos 2.5°. A
		// negative dot product then flips it, so successive normals, and with them the walking
		// direction, keep one orientation.
		double angleThresholdDeg = 2.5;
		double angleThresholdRad = Geometry2.toRadians(angleThresholdDeg);
		Vec3d normal2 = null;
		if (previous != null)
		{
			normal2 = previous.getNormal();
		}
		if (normal2 != null)
		{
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
		if (previous != null && Geometry2.distance(previous.getOrigin(), center) < Constants.MIN_SPACING)
		{
			return null;
		}
		// The new profile's origin is the fit pivot and its direction is the checked normal.
		ExportProfile next = new ExportProfile();
		next.setOrigin((Tuple3d) center);
		next.setDirection((Direction3) normal, false);
		return next;
	}

	/**
	 * Label and message table, read by fixed index in `sliceIntoLayers`, `findSectionPath` and
	 * `countValidEnds`; filled once in the static block.
	 */
	private static final String[] strings;

	static
	{
		String[] output = new String[5];
		java.util.Arrays.fill( output, "" );
		int count = unpackStrings( "", '\u0016', 72, output, 0 );
		// The second call writes from the index the first one returned, so the two calls fill
		// consecutive slots.
		unpackStrings( "", '\r', 94, output, count );
		strings = output;
	}

	// each entry is preceded by its length; the first length is passed in
	private static int unpackStrings(String packed, int firstLength, int key, String[] output, int start)
	{
		if (packed.isEmpty())
		{
			return start;
		}
		int[] mask = { 48, 77, 94, 55, 9, 47, 119 };
		int count = start;
		int length = firstLength;
		int pos = 0;
		while (true)
		{
			char[] chars = packed.substring( pos, pos + length ).toCharArray();
			int k = 0;
			do
			{
				chars[k] = (char)(chars[k] ^ (key ^ mask[k % 7]));
				k++;
			}
			while (k < chars.length);
			// Entries land in consecutive output slots from `start`. The next entry's length is
			// the character after the current one, and the returned value is the next free slot.
			output[count++] = new String( chars ).intern();
			pos += length;
			if (pos >= packed.length())
			{
				return count;
			}
			length = packed.charAt( pos );
			pos++;
		}
	}

	public static List<List<SurfacePatch>> sliceIntoLayers(ExportProfile plane, double halfU, double halfV,
		List<unnamed.Point2> points, String label, double layerThickness, double minRadius, double maxRadius,
		double gapTol, Vec3d toolAxis, PointD3 toolOrigin, double bulgeTol, Path outDir, Tolerance tol,
		double bandWidth, double stepZ, int layers, double sectionWidth, int maxFits)
	{
		// Returns one entry per layer, null for layers without accepted patches. Returns null
		// overall when `points` is empty or fewer than two layers got patches.
		String parallel = SolverBase.getPrefix();
		if (CollectionUtils.isEmpty( points ))
		{
			return null;
		}
		PointD3 planeOrigin = plane.getOrigin();
		Vec3d planeNormal = new Vec3d( plane.getAxis() );
		List<List<SurfacePatch>> results = new ArrayList<List<SurfacePatch>>( layers );
		double extent = 0.5 * halfU;
		double extentV = 0.5 * halfV;
		Bundle2[] bundles = new Bundle2[layers];
		// without a prefix the first layer is built before the bound is checked
		boolean unchecked = parallel == null;
		int idx = 0;
		// Creates one bundle per layer. Layer k's plane is the input plane shifted k·stepZ along
		// its axis, and the bundle holds its label, that plane, the projected 2D points and their
		// indices.
		while (unchecked || idx < layers)
		{
			unchecked = false;
			double offset = idx * stepZ;
			String layerLabel = label + ToolPathBuilder.strings[3] + idx;
			ExportProfile layerPlane = new ExportProfile( plane );
			layerPlane.setOrigin( (Tuple3d)Geometry2.pointAlong( planeOrigin, planeNormal, offset ) );

			Bundle2 bundle = new Bundle2();
			bundles[idx] = bundle;
			bundle.title = layerLabel;
			bundle.source = layerPlane;
			bundle.regions = new ArrayList<>();
			bundle.ids = new ArrayList<Integer>();
			idx++;
		}
		// pass 1: sort the points into the layers they fall in
		int pointIdx = -1;
		for (unnamed.Point2 pt : points)
		{
			pointIdx++;
			// When a prefix is set, points are kept only if |u| is within halfU/2 and |v| within
			// halfV/2, the extents computed above.
			double pu = plane.projectU( pt.getX(), pt.getY(), pt.getZ() );
			if (Math.abs( pu ) > extent && parallel != null)
			{
				continue;
			}
			double pv = plane.projectV( pt.getX(), pt.getY(), pt.getZ() );
			if (Math.abs( pv ) > extentV && parallel != null)
			{
				continue;
			}
			double pw = plane.projectW( pt.getX(), pt.getY(), pt.getZ() );
			// The layer comes from the height above the plane. Example: stepZ 0.1 and pw 0.25 give
			// (int)2.5 = 2, and the 0.05 remainder is within one step, so the point joins layer 2.
			int layerIdx = (int)(pw / stepZ);
			if (layerIdx >= 0 && (layerIdx < layers || parallel == null)
				&& (!(pw - layerIdx * stepZ > stepZ) || parallel == null))
			{
				Bundle2 b = bundles[layerIdx];
				b.regions.add( new PolyPoints( pu, pv ) );
				// `ids` keep each point's index in `points`, so clustered patches can map back to
				// the original points.
				b.ids.add( Integer.valueOf( pointIdx ) );
			}
		}
		// pass 2: cluster each populated layer
		int populated = 0;
		for (int buildIdx = 0; buildIdx < layers; buildIdx++)
		{
			List<SurfacePatch> accepted = null;
			Bundle2 b = bundles[buildIdx];
			if (b != null)
			{
				SphereCluster clusterer = SphereCluster.buildCluster( b.source, halfU, halfV, b.regions, b.ids, sectionWidth, layerThickness, gapTol, outDir, b.title, true, null, bandWidth, minRadius, maxRadius, maxFits );
				// `nearestTo` picks the patches to keep, using the tool axis, tool origin and
				// bulge tolerance. A null clusterer or result leaves the layer's entry null.
				accepted = clusterer == null ? null : clusterer.nearestTo( true, toolAxis, toolOrigin, bulgeTol );
			}
			results.add( accepted );
			if (accepted != null)
			{
				Iterator<SurfacePatch> patchIter = accepted.iterator();
				boolean uncheckedPatch = parallel == null;
				while (uncheckedPatch || patchIter.hasNext())
				{
					uncheckedPatch = false;
					// `resolveVertices` receives the full `points` list, which the stored indices
					// refer to.
					patchIter.next().resolveVertices( points );
				}
				populated++;
			}
		}
		if (populated < 2)
		{
			return null;
		}
		return results;
	}

	private static BezierCurve createSegment(PointD3 start, Settings startSettings, PointD3 end, Settings endSettings, Settings settings, double width)
	{
		BezierCurve seg = new BezierCurve( null, settings );
		// Each end is resolved from its own settings into the target settings before the curve is
		// set up and rebuilt.
		seg.setAxis( Session2.resolvePoint( start, startSettings, settings ), Session2.resolvePoint( end, endSettings, settings ), width );
		seg.rebuild();

		return seg;
	}

	private static BezierCurve findSectionPath(Bounds2 src, double inset, boolean[] camera, List<AbstractIndex> pool, List<AbstractTool> refs, boolean collide, int budget, float bulgeTol, double outerRadius, float extent, Vec3d stockAxis, PointD3 stockPt, Path outDir, Tolerance tol, Map<OctreeNode2, OctreeNode2> transposition, int depth, double rMin, double rMax)
	{
		// Tries the six sides of `src` in order and returns a straight segment for the first side
		// that succeeds, or null. When `SolverBase` has a prefix, a side is skipped if `camera`
		// excludes it or if any later step fails.
		Settings settings = src.getContext();
		String parallel = SolverBase.getPrefix();
		for (int s = 0; s < 6; s++)
		{
			if (!camera[s] && parallel != null)
			{
				continue;
			}
			List<PointF3> side = src.getPoints( s, false );
			Vec3d inward = Centroids.normal( side );
			PointF3 origin = src.getAnchor();
			PointF3 reference = side.get( 0 );
			// The sign of the first side point's offset from the anchor along the side normal
			// decides whether the point list goes through `Centroids.rotateList` before the
			// centroid plane is built.
			double proj = Geometry2.dot( reference.x - origin.x, reference.y - origin.y, reference.z - origin.z, inward.x, inward.y, inward.z );
			if (proj < 0.0)
			{
				side = Centroids.rotateList( side, 0 );
			}
			String sliceLabel = src.getName() + ToolPathBuilder.strings[2] + s;
			if (outDir != null)
			{
				CollectionUtils.createDirectory( outDir, sliceLabel, true );
			}
			Vec3d cdir = Centroids.normal( side );
			PointD3 centroidPos = Centroids.centroidOnPlane( side, cdir );
			ExportProfile splane = new ExportProfile();
			splane.setAxis( (Direction3)cdir, false );
			splane.setOrigin( (Tuple3d)centroidPos );
			Bounds2 slicer = new Bounds2( null, settings );
			// The thickness LAYER_COUNT·LAYER_HEIGHT equals the total height `sliceIntoLayers`
			// covers, LAYER_COUNT layers of LAYER_HEIGHT each.
			slicer.setPoints( side, Constants.LAYER_COUNT * Constants.LAYER_HEIGHT );
			slicer.finish();
			List<AbstractTool> boundaries = new ArrayList<AbstractTool>();
			boundaries.add( new Filter3( slicer ) );
			// find paths in this section
			List<unnamed.Point2> found = FeatureFlags.collectPaths( boundaries, pool, refs, settings, depth, collide, budget, null, 0, Node2::new, transposition );
			if (CollectionUtils.isEmpty( found ) && parallel != null)
			{
				continue;
			}
			ExportProfile compacted = splane;
			PointD3 sectionOrigin = compacted.getOrigin();
			// point the section axis towards the stock point
			Vec3d toward = Geometry2.difference( stockPt, sectionOrigin );
			Vec3d advance = new Vec3d( compacted.getAxis() );
			double side2 = Geometry2.dot( toward, advance );
			if (side2 < 0.0)
			{
				advance.negate();
			}
			ExportProfile dplane = new ExportProfile();
			dplane.setOrigin( (Tuple3d)sectionOrigin );
			dplane.setAxis( (Direction3)advance, false );
			// slice paths along the stock direction in this section
			List<List<SurfacePatch>> sliced = sliceIntoLayers( dplane, inset, inset, found, sliceLabel, bulgeTol, rMin, rMax, outerRadius, stockAxis, stockPt, extent, outDir, tol, Constants.SLICE_SPAN, Constants.LAYER_HEIGHT, Constants.LAYER_COUNT, Constants.SLICE_WIDTH, Constants.SAMPLE_COUNT );
			if (sliced == null && parallel != null)
			{
				continue;
			}
			// straight line through the endpoints of the slices
			PointD3[] endPts = SphereCluster.spanEndpoints( sliced, 0.0, 0.0, true, true );
			if (endPts == null && parallel != null)
			{
				continue;
			}
			PointD3 epS = endPts[0];
			if (epS == null && parallel != null)
			{
				continue;
			}
			PointD3 epE = endPts[1];
			if (epE == null && parallel != null)
			{
				continue;
			}
			Vec3d pathDir = Geometry2.directionBetween( epS, epE );
			// a valid direction not too closely aligned with the stock axis
			if ((pathDir != null || parallel == null) && !Double.isNaN( pathDir.x ) && !Double.isNaN( pathDir.y )
				&& (!Double.isNaN( pathDir.z ) || parallel == null)
				&& (!(Geometry2.dot( pathDir, stockAxis ) > Constants.ALIGNMENT_LIMIT) || parallel == null))
			{
				Log.LOGGER.debug( ToolPathBuilder.strings[0] + pathDir );
				return createSegment( epS, settings, epE, settings, settings, bulgeTol );
			}
		}
		return null;
	}

	/**
	 * Tests whether two lines, each a point r with direction d, thickness t and clearance a, can
	 * pair. The thicknesses must match, the lines must not be parallel within `skewLimit`, and the
	 * closest crossing must lie near both lines.
	 */
	public static boolean isCompatiblePair(PointD3 ri, PointD3 rj, Vec3d di, Vec3d dj, double ti, double tj, double ai, double aj, double skewLimit, double seQ)
	{
		// thickness must match
		if (!ViewSampler.isCloseDefault( ti, tj ))
		{
			return false;
		}
		// must not be parallel
		if (Geometry2.areParallel( di, dj, skewLimit, false ))
		{
			return false;
		}
		// closest point between the two lines
		PointD3 intersect = Geometry2.closestPoint( ri, di, rj, dj, false );
		// The limit uses ti alone because the thicknesses already matched. Example: seQ 2 and ti
		// 0.1 give 0.2, and both axial distances must be below it.
		double limit = seQ * ti;
		double dI = Geometry2.axialDistance( intersect, ri, di );
		double dJ = Geometry2.axialDistance( intersect, rj, dj );
		boolean hits = (dI < limit) && (dJ < limit);
		if (!hits)
		{
			return false;
		}
		// A positive signed gap along di between ri and the crossing that is smaller than ai
		// rejects the pair. Zero, negative or larger gaps pass, and the same rule then applies to
		// rj.
		double gapI = Geometry2.dot( Geometry2.difference( ri, intersect ), di );
		if (gapI > 0.0 && gapI < ai)
		{
			return false;
		}
		double gapJ = Geometry2.dot( Geometry2.difference( rj, intersect ), dj );
		if (gapJ > 0.0 && gapJ < aj)
		{
			return false;
		}

		return true;
	}

	public static int countValidEnds(Face face, List<AbstractTool> tools, List<AbstractIndex> indexes, boolean collide, int maxDepth, Path outDir, Tolerance tol, Map<OctreeNode2, OctreeNode2> transposition, int depth, boolean trim, boolean s, boolean e, ProgressPanel progress)
	{
		// Returns how many face ends were cut, or -1 as soon as an end fit fails. Boundaries are
		// the given tools plus exclusion strips as wide as the face thickness plus OFFSET_MARGIN,
		// along the first edge and, when the face has more than two points, the last edge.
		String parallel = SolverBase.getPrefix();
		Settings settings = face.getContext();
		Document2 document = face.getArchive() != null ? face.getArchive().getDocument() : null;
		float width = face.getThickness( false );
		List<AbstractTool> boundaries = new ArrayList<AbstractTool>();
		if (!CollectionUtils.isEmpty( tools ))
		{
			boundaries.addAll( tools );
		}
		// exclude strips along the first and last edges of the face
		PointD3 basePt = new PointD3( face.getPoint( 0, false ) );
		PointD3 adjacentPt = new PointD3( face.getPoint( 1, false ) );
		PointD3 pointAPt = face.getPointCount() > 2 ? new PointD3( face.getPoint( face.getPointCount() - 2, false ) ) : null;
		PointD3 pointBPt = face.getPointCount() > 2 ? new PointD3( face.getPoint( face.getPointCount() - 1, false ) ) : null;
		BezierCurve baseStrip = new BezierCurve( null, settings );
		double overlap = face.getThickness( false ) + Constants.OFFSET_MARGIN;
		baseStrip.setAxis( basePt, adjacentPt, overlap );
		baseStrip.rebuild();
		boundaries.add( new Filter3( baseStrip, CollisionMode.EXCLUDE ) );
		if (pointAPt != null && pointBPt != null)
		{
			BezierCurve tipStrip = new BezierCurve( null, settings );
			tipStrip.setAxis( pointAPt, pointBPt, overlap );
			tipStrip.rebuild();
			boundaries.add( new Filter3( tipStrip, CollisionMode.EXCLUDE ) );
		}
		int made = 0;
		boolean progressed;
		// Passes repeat while any end connected in the previous pass, so one end may be cut
		// several times. With a prefix set, ends 0 and 1 are tried only when `s` and `e` allow
		// them.
		do
		{
			progressed = false;
			for (int end = 0; end < 2; end++)
			{
				if ((end != 0 || s || parallel == null) && (end != 1 || e || parallel == null))
				{
					// offset from start for end=0, offset from end for end=1
					int from = (end == 0) ? 0 : face.getPointCount() - 1;
					int far = (end == 0) ? 1 : face.getPointCount() - 2;
					PointD3 pFrom = new PointD3( face.getPoint( from, false ) );
					PointD3 pPast = new PointD3( face.getPoint( far, false ) );
					// The capsule spans the end point and its neighbor; its label joins strings[4]
					// with the end number.
					BezierCurve roundover = createCapsule( pFrom, pPast, width, indexes, boundaries, settings, document, collide, maxDepth, outDir, ToolPathBuilder.strings[4] + end, tol, transposition, depth );
					if (roundover != null)
					{
						if (ShapeFitter.fitEndsChecked( roundover, boundaries, indexes, tol, collide, maxDepth, trim, transposition, depth, progress ) == null)
						{
							// Returning -1 here drops the count from earlier passes.
							return -1;
						}
						// update face with the trimmed ends
						boolean connected = face.applyCut( end, new PointD3( roundover.getEndPoint( 0, false ) ), new PointD3( roundover.getEndPoint( 1, false ) ), trim );
						if (connected)
						{
							made++;
							progressed = true;
							// widen the exclusion along the first edge
							BezierCurve grow = new BezierCurve( null, settings );
							// The wider strip reuses the first-edge points captured before any
							// cut, with width half the roundover length plus OFFSET_MARGIN.
							double vsAverage = 0.5 * roundover.getLength( false ) + Constants.OFFSET_MARGIN;
							grow.setAxis( basePt, adjacentPt, vsAverage );
							grow.rebuild();
							boundaries.add( new Filter3( grow, CollisionMode.EXCLUDE ) );
							// After each connected cut, listeners get the face, its total length
							// and its last point index.
							PropagationReport evt = new PropagationReport();
							evt.setMode( Phase.DETECT );
							evt.setState( Status2.ONGOING );
							evt.setData( face );
							evt.setMagnitude( face.getTotalLength() );
							evt.setLevel( face.getPointCount() - 1 );
							TaskScheduler.notifyListeners( new SourceHolder( evt ) );
						}
					}
				}
			}
		}
		while (progressed);
		// Solving and the attribute write happen only when at least one end was cut.
		if (made > 0)
		{
			SolverBase solved = face.solve( indexes, tools, collide, maxDepth, transposition, depth );
			if (solved != null)
			{
				face.setAttribute( ToolPathBuilder.strings[1], solved.toString(), false );
			}
		}

		return made;
	}

	private static BezierCurve createCapsule(PointD3 pS, PointD3 pE, float width, List<AbstractIndex> indexes, List<AbstractTool> tools, Settings settings, Document2 document, boolean collide, int maxDepth, Path outDir, String label, Tolerance tol, Map<OctreeNode2, OctreeNode2> transposition, int depth)
	{
		// Builds a square search block on a plane through the midpoint, with its axis from pS to
		// pE, then searches every side but the first. Example: dBase 0.05 gives dDiam 0.1 and
		// dSize 0.055.
		float length = (float)Geometry2.distance( pS, pE );
		Vec3d direction = Geometry2.directionBetween( pS, pE );
		PointD3 midP = Geometry2.midpoint( pS, pE );
		ExportProfile plane = new ExportProfile();
		plane.setOrigin( (Tuple3d)midP );
		plane.setAxis( (Direction3)direction, false );
		double dBase = Constants.RADIUS_SCALE * width;
		// diameter across
		double dDiam = 2.0 * dBase;
		double dSize = 1.1 * dBase;
		// The square's two sides are dDiam. The third argument combines -0.5·length, -dDiam and
		// 0.8·CAPSULE_DEPTH; with length 2 and dDiam 0.1 it is -1.1 + 0.8·CAPSULE_DEPTH.
		List<PointF3> square = plane.createRect( 0.0, 0.0, -0.5 * length - dDiam + 0.8 * (float)Constants.CAPSULE_DEPTH, dDiam, dDiam );
		Bounds2 block = new Bounds2( null, settings );
		block.setLabel( label, false );
		block.setPoints( square, dDiam );
		block.finish();
		// every side except the first
		boolean[] cams = new boolean[] { false, true, true, true, true, true };
		// Positional mapping: dDiam is the inset, width the bulge tolerance, dSize the outer
		// radius and length the extent. `direction` and `midP` serve as stock axis and stock
		// point, and the radius range is unbounded.
		return findSectionPath( block, dDiam, cams, indexes, tools, collide, maxDepth, width, dSize, length, direction, midP, outDir, tol, transposition, depth, 0.0, Double.POSITIVE_INFINITY );
	}
}
