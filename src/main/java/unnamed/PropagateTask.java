/*
 * Extends a curve by one fitted segment. A cylinder is fitted around the seed, and the code picks
 * the curve end nearer the seed and the fitted end nearer that curve end. The fit is accepted only
 * when half its length matches the curve's half width, and when its axis either crosses the end
 * axis or continues it within a tolerance. On success the curve's end vertices are moved or one is
 * inserted, the curve is rebuilt, and valid ends are counted on the target. Octree handles
 * gathered in a map are then invalidated, and a report of the outcome goes to listeners.
 */
package unnamed;

import app.math.Matrix4;
import app.math.PointD3;
import app.math.PointF3;
import app.math.Vec3f;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Background task that fits a shape at the seed and, when the fit matches,
 * joins it to the end of the curve nearer to the seed.
 */
class PropagateTask extends BackgroundTask {

	/**
	 * Curve extended in place when the fit is accepted.
	 */
	final Face curve;

    private final PointD3 seed;
    private final Settings options;
    private final boolean forward;
    private final int mode;
    /**
     * Face whose ends are counted after a success; its total length and point count go into the
     * report.
     */
    private final Face target;
    private static final String[] decodedStrings;

	// Decodes the string table from two encoded blocks.
	static {
		String[] decoded = new String[4];
		int count = 0;
		String encoded = "";
		int encodedLength = ""
				.length();
		char chunkLength = '$';
		int position = -1;
		int key = 16;
		boolean lastBlock = false;
		java.util.Arrays.fill(decoded, "");
		if (encoded.length() > 0)
		while (true) {
			position++;
			char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
					case 0:
						mask = 58;
						break;
					case 1:
						mask = 121;
						break;
					case 2:
						mask = 122;
						break;
					case 3:
						mask = 71;
						break;
					case 4:
						mask = 87;
						break;
					case 5:
						mask = 114;
						break;
					default:
						mask = 120;
						break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			position += chunkLength;
			if (position < encodedLength) {
				chunkLength = encoded.charAt(position);
				continue;
			}
			if (lastBlock) {
				break;
			}
			lastBlock = true;
			encoded = "";
			encodedLength = ""
					.length();
			chunkLength = '\u0017';
			position = -1;
			key = 24;
		}
		decodedStrings = decoded;
	}

	PropagateTask(Face curve, PointD3 seed, Settings options, boolean forward, int mode, Face target) {
		this.curve = curve;
		this.seed = seed;
		this.options = options;
		this.forward = forward;
		this.mode = mode;
		this.target = target;
	}

	@Override
	public Integer doInBackground() {

		super.doInBackground();
		setProgress(0);
		if (progress != null) {
			progress.update(true, false, true, decodedStrings[2], 0);
		}

		// Shared with countValidEnds; once the fit is settled, each non-null handle in it is
		// invalidated, whether the fit succeeded or not.
		Map<OctreeNode2, OctreeNode2> wgHandles = new HashMap<>();
		// A null fit leaves successfulFit false, so only the failure report is sent.
		BezierCurve fitResult = ShapeFitter.fitCylinder(Session2.getIndexes(), null, seed, options,
				forward, mode, Constants.positionTolerance, Constants.angleTolerance, Constants.sizeTolerance,
				true, options, curve.getDocument(), 2);
		boolean successfulFit = false;
		if (fitResult != null) {
			// Half the fitted length is compared below with the curve's half width.
			double fittedLength = 0.5 * fitResult.getLength(false);
			fitResult.normalize();
			PointF3 fittedStart = fitResult.getPoint(0, false);
			PointF3 fittedEnd = fitResult.getPoint(1, false);
			double currentLength = curve.getHalfWidth(false);
			PointF3 currentStart = curve.getPoint(0, false);
			PointF3 currentFirstPoint = curve.getPoint(1, false);
			PointF3 currentFinish = curve.getPoint(curve.getPointCount() - 1, false);
			PointF3 currentBehindFinish = curve.getPoint(curve.getPointCount() - 2, false);
			// inDir follows the first segment and outDir the last; whichever belongs to the chosen
			// end serves as that end's axis.
			Vec3f inDir = VectorMath.direction(currentFirstPoint, currentStart);
			Vec3f outDir = VectorMath.direction(currentBehindFinish, currentFinish);
			// side is the vertex index of the end nearer the seed, and a tie picks the finish.
			// E.g. with 5 points, distances 3 and 7 give side 0, while 7 and 3 give side 4.
			int side = (VectorMath.distance(currentStart, seed) < VectorMath.distance(currentFinish, seed)) ? 0
					: curve.getPointCount() - 1;
			PointF3 currentEndPoint = (side == 0) ? currentStart : currentFinish;
			// The fitted end nearer the chosen curve end becomes newPoint1, and newPoint2 is the
			// far end the curve should reach.
			int useEndPoint = (VectorMath.distanceBetween(fittedStart, currentEndPoint)
					< VectorMath.distanceBetween(fittedEnd, currentEndPoint)) ? 0 : 1;
			PointF3 newPoint1 = (useEndPoint == 0) ? fittedStart : fittedEnd;
			PointF3 newPoint2 = (useEndPoint == 0) ? fittedEnd : fittedStart;
			Vec3f newDirection = VectorMath.direction(newPoint1, newPoint2);
			Vec3f sideDir = (side == 0) ? inDir : outDir;
			boolean mergeFit = false;

			boolean lengthsMatch = ViewSampler.isCloseDefault(currentLength, fittedLength);
			// Allowed gap is three length tolerances scaled by the half width; e.g. tolerance 0.01
			// and half width 5 give 0.15.
			double collinearTh = 3.0 * Constants.lengthTolerance * currentLength;

			PointF3 newPoint3 = null;
			final boolean endPointExists;
			// With an absolute dot below 0.9 the axes are treated as crossing. The point closest
			// to both lines becomes a corner, and both lines must pass within the gap of it.
			if (Math.abs(VectorMath.dot(sideDir, newDirection)) < 0.9) {
				//skewed lines
				newPoint3 = VectorMath.closestPoint(currentEndPoint, sideDir, newPoint1, newDirection, false);
				double dist1 = VectorMath.distanceToLine(newPoint3, currentEndPoint, sideDir);
				double dist2 = VectorMath.distanceToLine(newPoint3, newPoint1, newDirection);
				endPointExists = (dist1 < collinearTh) && (dist2 < collinearTh);
			} else {
				// For near-parallel axes, the fit counts as a straight continuation when its near
				// end lies within the gap of the curve's end axis.
				mergeFit = (VectorMath.distanceToLine(newPoint1, currentEndPoint, sideDir) < collinearTh);
				endPointExists = mergeFit;
			}

			successfulFit = lengthsMatch && endPointExists;
			if (successfulFit) {
				Matrix4 matrix = curve.getMatrix();
				Matrix4 invMatrix = curve.getInverseMatrix();
				// Collinear case: the end vertex slides out to the fit's far end.
				if (mergeFit) {
					curve.moveVertex(side, new PointD3(newPoint2),
							invMatrix);
				}
				// Corner case: the end vertex moves to the corner, and a vertex inserted at 0 or
				// side + 1 takes the fit's far end. E.g. with 5 points and side 4, the corner is
				// vertex 4 and the new end is vertex 5.
				if (newPoint3 != null) {
					curve.moveVertex(side, new PointD3(newPoint3),
							invMatrix);
					int index = (side == 0) ? 0 : side + 1;
					curve.insertVertex(index);
					curve.moveVertex(index, new PointD3(newPoint2), invMatrix);
				}
				curve.initialize();
				curve.refresh();

				List<AbstractIndex> tasks = Session2.getIndexes();
				// A debug path from the working file is passed only in debug mode.
				Path debug = (Feature2.DebugMode.isEnabled()) ? Paths.get(options.getWorkingFile().getPath()) : null;
				Tolerance tol = new Tolerance(Constants.positionTolerance, Constants.angleTolerance, Constants.sizeTolerance);
				ArrayList<AbstractTool> flushList = new ArrayList<>();
				// The last two flags mark the extended end: the start when side is 0, the finish
				// otherwise.
				ToolPathBuilder.countValidEnds(target, flushList, tasks, forward, mode, debug, tol,
						wgHandles, 2, true, side == 0, side != 0, progress);
				curve.clearPicks();
			}
		}

		//clean up wgHandles
		for (Iterator<Map.Entry<OctreeNode2, OctreeNode2>> iterator = wgHandles.entrySet().iterator(); iterator.hasNext(); ) {
        	Map.Entry<OctreeNode2, OctreeNode2> entry = iterator.next();
			OctreeNode2 handle = entry.getValue();
			if (handle != null) {
				handle.invalidate();
			}
		}

		PropagationReport report = new PropagationReport();
		report.setMode(Phase.PROPAG);
		String successPart;
		// Failure sends only the fail state; success also reports the target's total length and
		// its segment count, which is its points minus one.
		if (!successfulFit) {
			report.setState(Status2.DONE_FAIL);
			successPart = decodedStrings[0];
		} else {
			report.setState(Status2.DONE_SUCCESS);
			report.setMagnitude(target.getTotalLength());
			report.setLevel(target.getPointCount() - 1);
			successPart = decodedStrings[1];
		}
		TaskScheduler.notifyListeners(new SourceHolder(report));

		setProgress(Math.min(100, 100));
		if (progress != null) {
			progress.setControlsVisible(false);
		}
		return null;
	}


}
