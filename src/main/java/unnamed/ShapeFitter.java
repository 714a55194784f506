/*
 * Detects and fits cylinders to sampled surface points and stores each result as a BezierCurve, or
 * as a Face built from it. runJob turns a request and its option string into a ViewJob and calls
 * createItem, which calls refineCylinder; fitCylinder is a second entry that refits a given curve.
 * refineCylinder calls fitCandidatesAll, which probes the points, grows a region over a grid and
 * refits through refineFit, fitAlongAxis and fitLine; then, when job.flipped is set,
 * fitEndsChecked and moveEnd push each end of the curve out until the points thin out or block the
 * way. The cache map of OctreeNode2 states is passed unchanged down to every point collection, and
 * fitCylinder invalidates its entries once the fit is done. main builds a grid of synthetic
 * vertical cylinders and runs slab sampling and clustering on them.
 */
package unnamed;

import app.math.Direction3;
import app.math.Point3Api;
import app.math.PointD3;
import app.math.PointF3;
import app.math.Vec3d;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.jogamp.vecmath.Tuple3d;

public class ShapeFitter {

    // String table, decoded once when the class loads.
    private static final String[] STRINGS;

    static {
        // Every slot starts filled (see the fill call), so any index that is read later returns a
        // non-null string even if decoding fills fewer than all 107 slots.
        String[] table = new String[107];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        // The first chunk length is a char constant read as its code value; each later length
        // comes from the data itself, in the character that follows the previous chunk.
        int chunkLength = '1';
        int pos = -1;
        int key = 107;
        boolean secondBlock = false;
        java.util.Arrays.fill(table, "");
        // Decoding runs only when the data string has characters; otherwise the prefilled table is
        // used as it is.
        if (data.length() > 0)
        while (true) {
            // pos is incremented before each substring, so the length character is skipped and the
            // chunk starts just after it.
            pos++;
            char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                // The mask cycles through seven values by position in the chunk, and each
                // character is XORed with the block key combined with that mask.
                switch (index % 7) {
                    case 0:
                        mask = 110;
                        break;
                    case 1:
                        mask = 54;
                        break;
                    case 2:
                        mask = 83;
                        break;
                    case 3:
                        mask = 77;
                        break;
                    case 4:
                        mask = 121;
                        break;
                    case 5:
                        mask = 117;
                        break;
                    default:
                        mask = 3;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            // Strings are interned, so equal entries share one instance.
            table[count++] = new String(chars).intern();
            // If characters remain after this chunk, the character at the new position gives the
            // next chunk's length and the loop decodes again.
            if ((pos += chunkLength) < dataLength) {
                chunkLength = data.charAt(pos);
                continue;
            }
            // When the first block is used up, the loop switches once to a second block with its
            // own key and starting length; using up the second block ends the loop.
            if (secondBlock) {
                break;
            }
            secondBlock = true;
            data = "";
            dataLength = "".length();
            chunkLength = '\u0016';
            pos = -1;
            key = 111;
        }
        STRINGS = table;
    }

    /**
     * Fits a cylinder for the given items near xyz, or refits the given curve when one is passed,
     * by calling refineCylinder with mutateExisting equal to whether a curve was given; the
     * curve's derive flags are passed through, or false when there is no curve. The return value
     * is the refined curve, or null on failure or cancellation.
     */
    public static BezierCurve fitCylinder(List<AbstractIndex> indexes, BezierCurve curve, PointD3 xyz, Settings settings,
                                                boolean respectAccess, int maxAxisFaceNum, boolean reuseCurve, double minSizeMM, double maxSizeMM,
                                                boolean justHandles, Settings debugSettings, Document2 doc, int lod)
    {
        // runJob calls this constructor with limitRadius, minimum radius and maximum radius, so
        // these three values fill the same slots of the job.
        ViewJob job = new ViewJob(reuseCurve, minSizeMM, maxSizeMM);
        job.setup(xyz, settings);
        job.pixelMap = null;
        // flipped drives refineCylinder's end fitting: when justHandles is true, the detected
        // curve is also extended and trimmed by fitEndsChecked.
        job.flipped = justHandles;
        job.addItems(indexes);
        // Debug output is written only while the debug feature is enabled; otherwise outputPath
        // stays null and the probing steps skip their debug output.
        job.outputPath = Feature2.DebugMode.isEnabled() ? Paths.get(debugSettings.getProvider().getDebugPath()) : null;
        // A fresh cache is made for each call, so states collected here are not shared with other
        // fits.
        Map<OctreeNode2, OctreeNode2> stateCache = new HashMap<>();
        BezierCurve curveResult = refineCylinder(curve, job, null, respectAccess, maxAxisFaceNum, (curve != null), doc, stateCache, lod, true, curve!=null ? curve.getDeriveRailsFaces():false, curve!=null ? curve.getDeriveRailsEdges():false, curve!=null ? curve.getDeriveSideEdges():false);
        // Once the fit has run, every non-null cached state is invalidated, whether the fit
        // succeeded or not.
        for (Map.Entry<OctreeNode2, OctreeNode2> afEntry : stateCache.entrySet()) {
            OctreeNode2 state = afEntry.getValue();
            if (state != null) {
                state.invalidate();
            }
        }
        return curveResult;
    }

    /**
     * Finds a cylinder near the job's origin, or along its start-to-end segment. It probes
     * cross-sections, clusters them into a seed axis, collects nearby points through a probe
     * shape, grows a region over those points while refitting, and finally checks coverage and
     * that each probe point lies on the fitted surface. It returns null on cancellation or on any
     * failed stage.
     */
    public static EdgeRecord fitCandidates(ViewJob job, List<AbstractTool> tools, boolean respectAccess, int maxAxisFaceNum, Document2 doc, double toolDia_mm, double maxDistMatch_mm, double maxDistCandidates_mm, double maxDiaRatio, Map<OctreeNode2, OctreeNode2> stateCache, int lod) {
        // Tolerance for the final check: a probe point farther than 0.01 mm from the fitted
        // surface, on either side, rejects the whole fit.
        double minCutLen_mm = 0.01;
        Settings settings = doc!=null ? doc.getSettings():null;
        ConfigProvider provider = settings!=null ? settings.getProvider():null;
        Camera notifier = settings!=null ? settings.getCamera():null;
        // The end points bound the search only when both are set; one point alone is ignored.
        boolean filterEnds = (job.startPoint!=null && job.endPoint!=null);
        Marker marker = null;
        Vec3d [] v3_dir_a = null;
        // An optional preferred direction is converted into the document's frame and passed as a
        // one-element array; null lets findBestView try its own directions.
        if (job.direction != null) {
            Vec3d v3_dir = Session2.convertVector(job.direction, job.auxContext, settings);
            Geometry2.isValid(v3_dir);
            v3_dir_a = new Vec3d[] { v3_dir };
        }
        PointD3[] xyz_a=null;
        PointD3 xyzStart = filterEnds ? Session2.resolvePoint(job.startPoint, job.sourceContext, settings):null;
        PointD3 xyzEnd = filterEnds ? Session2.resolvePoint(job.endPoint, job.targetContext, settings):null;
        Vec3d v3_forward = filterEnds ? Geometry2.direction(xyzStart, xyzEnd):null;
        // A job origin takes precedence: it yields a single probe point, and the start and end
        // points are then used only to bound the probe shape further down.
        if (job.getOrigin()==null) {
            if (filterEnds) {
                if (v3_forward != null) {
                    double axdist_mm = Geometry2.distance(xyzStart, xyzEnd);
                    // Probe count is one plus the segment length divided by maxDiaRatio, capped at
                    // MAX_PROBES. Example: length 2.5 mm and ratio 0.5 give 1+5 = 6 probes at
                    // steps of 2.5/5 = 0.5 mm, so both end points are probed.
                    int probeCount = Math.min(1+(int)((float)axdist_mm/maxDiaRatio), Constants.MAX_PROBES);
                    // With one probe the step is zero, which avoids dividing by zero when the
                    // segment is shorter than one spacing.
                    double step_mm = probeCount==1?0.0:axdist_mm/(probeCount-1);
                    xyz_a = new PointD3[probeCount];
                    for (int i=0; i<probeCount; i++) {
                        xyz_a[i] = Geometry2.offset(xyzStart, v3_forward, i*step_mm);
                    }
                } else {
                    // When no direction can be formed between the two points, only the start point
                    // is probed.
                    xyz_a = new PointD3[] { xyzStart };
                }
            }
        } else {
            xyz_a = new PointD3[] { Session2.resolvePoint(job.getOrigin(), job.getContext(), settings)};
        }
        // Reached when there is no origin and the end points are incomplete.
        if (xyz_a==null) {
            Log.LOGGER.debug(STRINGS[16]);
            return null;
        }

        PointD3 pointOrigin = null, xyzForward = null;
        Vec3d v3_armz = null;
        double maxdist_mm = 0.0;

        if (job.outputPath != null) {
            CollectionUtils.prepareDebugOutput(job.outputPath, STRINGS[29], true);
        }
        Log.LOGGER.debug(STRINGS[48]+xyz_a.length+"");
        SurfacePatch [] detected_a = new SurfacePatch[xyz_a.length];
        // Probes are searched one at a time, and a cancel request is checked before each search so
        // a long series can stop early.
        for (int i=0; i<xyz_a.length; i++) {
            if (ProgressPanel.isActive(job.solver))
                return null;
            detected_a[i] = ViewSampler.findBestView(xyz_a[i], v3_dir_a, toolDia_mm, maxDistMatch_mm, maxDistCandidates_mm, job.limits, settings, job.getItems(), tools, respectAccess, maxAxisFaceNum, job.outputPath, STRINGS[23]+i, true, stateCache, lod);
        }
        // The returned list holds indices into detected_a; its first entry seeds the axis
        // position, and its last entry sets the axis direction.
        List candidateIdxs = SphereCluster.clusterIndices(detected_a);
        if (!CollectionUtils.isEmpty((Collection) candidateIdxs)) {
            int idx = (Integer) candidateIdxs.get(0);
            SurfacePatch patchTuple = detected_a[idx];
            // A clustered index can still point at a probe whose search found nothing, so this
            // guard rejects that case.
            if (patchTuple == null) {
                Log.LOGGER.error(STRINGS[13]);
                return null;
            }
            // xyzForward is the centre of the first clustered cross-section, and its radius
            // becomes the initial radius tolerance.
            xyzForward = new PointD3(patchTuple.getX(), patchTuple.getY(), patchTuple.getZ());
            maxdist_mm = patchTuple.radius;
            // pointOrigin is the probe point itself, not the patch centre; it later seeds the grid
            // search.
            pointOrigin = xyz_a[idx];
            // With one cross-section there is no second centre, so the axis comes from the normal
            // of that patch's frame.
            if (candidateIdxs.size() == 1) {
                Log.LOGGER.debug(STRINGS[28]);
                v3_armz = new Vec3d(patchTuple.getFrame().getNormal());
                v3_armz.normalize();
            } else {
                // With several cross-sections the axis runs from the first centre to the last one.
                SurfacePatch patchBack = detected_a[(Integer) candidateIdxs.get(candidateIdxs.size()-1)];
                PointD3 xyzBack = new PointD3(patchBack.getX(), patchBack.getY(), patchBack.getZ());
                v3_armz = Geometry2.direction(xyzForward, xyzBack);
                // When end points exist, a direct fit between the two centres is tried first,
                // seeded with the mean radius (radii 0.10, 0.12 and 0.14 give 0.12). If it
                // succeeds, region growing is skipped entirely.
                if (filterEnds) {
                    double radiusSum = 0.0;
                    for (Object afIdx : candidateIdxs) {
                        radiusSum += detected_a[(Integer) afIdx].radius;
                    }
                    EdgeRecord spanRecord = fitSpan(xyzForward, xyzBack, radiusSum/candidateIdxs.size(), settings, job.getItems(), tools, respectAccess, maxAxisFaceNum, stateCache, lod);
                    if (spanRecord != null) {
                        spanRecord.marker = marker;
                        return spanRecord;
                    }
                }
            }
        }
        PointD3 xyzA = null, xyzB = null;
        double maxDistTol = 0.0;
        // Fallback probe sphere diameter is a fifth of the tool diameter; half of it also serves
        // as the grid search radius. Example: tool 1.0 mm gives a 0.2 mm sphere and a 0.1 mm
        // search radius.
        double sphereDia_mm = 0.2*toolDia_mm;
        Element4 probeShape;
        if (xyzForward != null && v3_armz != null && pointOrigin != null) {
            Log.LOGGER.debug(STRINGS[22]);
            Log.LOGGER.debug(STRINGS[104]+xyzForward);
            Log.LOGGER.debug(STRINGS[27]+v3_armz);
            Log.LOGGER.debug(STRINGS[58]+maxdist_mm);
            // The seed axis for refitting is maxDiaRatio long and centred on xyzForward; a ratio
            // of 0.5 puts the ends 0.25 mm on either side.
            xyzA = Geometry2.offset(xyzForward, v3_armz, -maxDiaRatio/2.0);
            xyzB = Geometry2.offset(xyzForward, v3_armz, maxDiaRatio/2.0);
            maxDistTol = maxdist_mm;
            // The probe is a cylinder along the seed axis whose size argument is 1.2 times the
            // detected radius, so points slightly off the detected surface are still collected.
            probeShape = new BezierCurve(null, settings);
            PointD3 pt0, pt1;
            if (filterEnds) { //then distal points set the bounds of detection
                // The start and end points are projected onto the seed axis, assuming a unit axis
                // vector; a start 1 mm behind xyzForward gives tEnd0 = -1 and moves pt0 back by 1
                // mm.
                double tEnd0 = Geometry2.dot(Geometry2.vectorBetween(xyzForward, xyzStart), v3_armz);
                double tEnd1 = Geometry2.dot(Geometry2.vectorBetween(xyzForward, xyzEnd), v3_armz);
                pt0 = Geometry2.offset(xyzForward, v3_armz, tEnd0);
                pt1 = Geometry2.offset(xyzForward, v3_armz, tEnd1);
            } else {
                // Without end points the probe cylinder is one tool diameter long and centred on
                // the first cross-section.
                pt0 = Geometry2.offset(xyzForward, v3_armz, -toolDia_mm/2.0);
                pt1 = Geometry2.offset(xyzForward, v3_armz, toolDia_mm/2.0);
            }
            ((BezierCurve)probeShape).setAxis(pt0, pt1, 1.2*maxdist_mm);
        } else {
            // When no axis could be seeded, a small sphere around the first probe point collects
            // the candidates instead.
            Log.LOGGER.debug(STRINGS[89]+sphereDia_mm+"");
            pointOrigin = xyz_a[0];
            probeShape = new SphereShape(null, settings);
            ((SphereShape)probeShape).setCenter(pointOrigin, settings, false);
            ((SphereShape)probeShape).setMeasure(0.5*sphereDia_mm, false);
        }
        if (probeShape == null) {
            return null;
        }
        // The shape is initialized before it is wrapped as a filter, so the filter sees its final
        // geometry.
        probeShape.initialize();
        probeShape.setName(STRINGS[67], false);

        // The probe shape is the only clipping tool, so collectPaths returns just the job's points
        // that fall inside it.
        List toolsCylSlab = new ArrayList<>();
        toolsCylSlab.add(new Filter3(probeShape));
        List candidates = FeatureFlags.collectPaths(toolsCylSlab, job.getItems(), tools, settings, lod, respectAccess, maxAxisFaceNum, null, 0, Node2::new, stateCache);
        Log.LOGGER.debug(STRINGS[52]+(candidates!=null?candidates.size():0));
        if (CollectionUtils.isEmpty((Collection) candidates)) {
            Log.LOGGER.debug(STRINGS[3]);
            return null;
        }

        double mag_mm = 0.5*sphereDia_mm;
        // The candidates are bucketed into a grid; nearestCell looks for a cell within half the
        // sphere diameter of pointOrigin, and region growing starts from that cell.
        Grid grid = new Grid(100, 0.01f, candidates, settings);
        Mode3 node = grid.nearestCell(pointOrigin.x, pointOrigin.y, pointOrigin.z, mag_mm);
        if (node==null) {
            Log.LOGGER.debug(STRINGS[73]);
            return null;
        }
        // The expander grows outward from the seed cell over neighbouring grid cells and hands
        // back batches of EXPAND_BATCH cells per call.
        Expander expander = new Expander(grid, node);
        EdgeRecord detected = new EdgeRecord();
        PointD3 xyzFitA = null, xyzFitB = null;
        SolverBase firstFit = null, bestFit = null;
        int timeOfMinFit = 0;
        int pointCount = 0;
        boolean exceededScans = false, timeToStop = false;
        BoundingBox2 boundsEnds = new BoundingBox2();
        List pointsAll = new ArrayList<>();
        List pointsCur = new ArrayList<>();
        List branchNeighborsAll = new ArrayList<>();
        int iter = 0;
        // New points build up in pointsCur until more than MIN_NEW_POINTS have arrived, and only
        // then are they committed and a refit run. Example: with 50 needed, batches of 30 and then
        // 25 points commit 55 points on the second pass.
        while (!timeToStop) {
            if (ProgressPanel.isActive(job.solver)) {
                return null;
            }
            List neighborNodes = expander.expand(Constants.EXPAND_BATCH);
            // The done check comes right after expand, so the loop ends without adding the points
            // returned by the call that finished the expansion.
            if (expander.isDone()) {
                timeToStop = true;
                break;
            }
            if (neighborNodes != null) {
                branchNeighborsAll.addAll(neighborNodes);
                for (Object neighbor : neighborNodes) {
                    List contour = ((Mode3) neighbor).getPoints();
                    if (contour != null) {
                        pointsCur.addAll(contour);
                    }
                }
            }
            int pointSize2 = pointCount+pointsCur.size();
            if (pointSize2 > pointCount+Constants.MIN_NEW_POINTS) {
                pointCount = pointSize2;
                pointsAll.addAll(pointsCur);
                boundsEnds.addAll(pointsCur);
                pointsCur.clear();
                iter++;
                // The current seed ends and radius tolerance go in, and the previous record goes
                // in as oldRecord, so a new fit is accepted only if its RMSD beats that record.
                EdgeRecord fitResult = refineFit(pointsAll, boundsEnds, xyzA, xyzB, maxDistTol, job.limits.getLowerLimit(), job.limits.getUpperLimit(), maxDiaRatio, detected);
                if (fitResult == null) {
                    // A rejected fit keeps the old seed, and expansion carries on; this skips the
                    // scan-limit check below.
                    continue;
                }
                SolverBase cylTupleBest = fitResult.fit;
                xyzFitA = fitResult.start;
                xyzFitB = fitResult.end;
                detected = fitResult;
                boolean leastNecessaryScans = false;
                // The stall window starts at the first successful fit, not at the best one.
                // Example: STALL_SCANS 5 and a first fit at pass 3 stop the loop at the first
                // successful fit after pass 8.
                if (firstFit == null) {
                    firstFit = cylTupleBest;
                    bestFit = firstFit;
                    timeOfMinFit = iter;
                    int iterOfBest = iter;
                } else if (cylTupleBest.getRmsd() < bestFit.getRmsd()) {
                    bestFit = cylTupleBest;
                    int iterOfBest = iter;
                }
                // Every accepted fit reseeds the next one with its ends and with parameter 4 (the
                // radius slot used throughout), stored as a float.
                xyzA = xyzFitA;
                xyzB = xyzFitB;
                maxDistTol = (float)cylTupleBest.getParameters()[4];
                if (iter>timeOfMinFit+Constants.STALL_SCANS || iter>=Constants.MAX_SCANS) {
                    leastNecessaryScans = true;
                }
                if (leastNecessaryScans) {
                    exceededScans = true;
                    timeToStop = true;
                    break;
                }
            }
            // Passes without a commit, or with a rejected fit, end here; the loop goes on until
            // iter passes MAX_SCANS or the expander finishes.
            if (!exceededScans && iter <= Constants.MAX_SCANS) {
                continue;
            }
            timeToStop = true;
            break;
        }
        //use either (1) best fit of the scan or (2) a fit over all candidates
        List fitPoints = pointsAll;
        // Fallback when region growing produced no fit but a seed axis exists: the solver gets all
        // candidates with its parameters taken from the seed, and each point is flagged 1 only if
        // it projects strictly between the ends. Ends 1 mm apart flag a point at 0.4 mm but not
        // one at 1.2 mm.
        if (bestFit==null && xyzA != null && xyzB != null) {
            fitPoints = candidates;
            xyzFitA = new PointD3(xyzA);
            xyzFitB = new PointD3(xyzB);
            bestFit = new LeastSquaresFit();
            bestFit.setParameters(LeastSquaresFit.initialParameters(xyzFitA, xyzFitB, maxDistTol));
            Vec3d v3_forward2 = Geometry2.direction(xyzFitA, xyzFitB);
            double maxx = Geometry2.distance(xyzFitA, xyzFitB);
            short [] inListRng = new short[fitPoints.size()];
            for (int i=0; i<fitPoints.size(); i++) {
                PointF3 xyz2 = ((Point2) fitPoints.get(i)).getPointF();
                double relz = Geometry2.dotComponents(xyz2.x-xyzA.x, xyz2.y-xyzA.y, xyz2.z-xyzA.z, v3_forward2.x, v3_forward2.y, v3_forward2.z);
                inListRng[i] = (short)((relz>0.0 && relz<maxx) ? 1:0);
            }
            double[] minDists = new double[fitPoints.size()];
            bestFit.setInput(fitPoints, inListRng);
            // A NaN RMSD means the solver found no usable residual, so no cylinder is returned.
            if (Double.isNaN(bestFit.getRmsd())) {
                Log.LOGGER.debug(STRINGS[68]+bestFit.getRmsd());
                return null;
            }
            Log.LOGGER.debug(STRINGS[38]);
        }

        // A curve is built only when some fit produced both ends; applyFit then moves it onto the
        // solver parameters.
        if (xyzFitA != null && xyzFitB != null) {
            BezierCurve curve = new BezierCurve(null, settings);
            double[] cylParms = bestFit.getParameters();
            curve.setAxis(xyzFitA, xyzFitB, (float)cylParms[4]);
            curve.applyFit(cylParms, xyzFitA, xyzFitB);
            PointD3 xyz0 = curve.getEndPoint(0, false);
            PointD3 xyz1 = curve.getEndPoint(1, false);
            double radius_mm = 0.5*curve.getDiameter(false);
            double minCoverage = 0.05;
            double pointArea = Constants.POINT_SPACING*Constants.POINT_SPACING;
            // Expected point count is the lateral area divided by the square of the point spacing.
            // Example: radius 0.1 mm, length 2 mm and spacing 0.01 mm give about 12566 points, so
            // at least about 629 must lie within SURFACE_TOLERANCE.
            int expectedPoints = (int)(2*Math.PI*radius_mm*curve.getLength(false)/pointArea);
            int onSurface = 0;
            for (Object pointObj : fitPoints) {
                if (Math.abs(curve.surfaceDistance(((Point2) pointObj).getPoint())) < Constants.SURFACE_TOLERANCE) {
                    onSurface++;
                }
            }
            // With an expected count of zero the ratio is NaN or infinity, and neither compares
            // below 0.05, so such a fit is not rejected here.
            if ((double)onSurface/expectedPoints < minCoverage) {
                Log.LOGGER.debug(STRINGS[86]);
                return null;
            }
            //every probe point must lie on the fitted surface
            for (PointD3 xyzProbe : xyz_a) {
                double offSurface = LeastSquaresFit.distanceToCylinder(xyzProbe.x, xyzProbe.y, xyzProbe.z, xyz0.x, xyz0.y, xyz0.z, xyz1.x, xyz1.y, xyz1.z, radius_mm);
                if (Math.abs(offSurface) > minCutLen_mm) {
                    Log.LOGGER.debug(STRINGS[14]+offSurface+STRINGS[0]);
                    return null;
                }
            }
            double fitRadius_mm = bestFit.getParameters()[4];
            Log.LOGGER.debug(STRINGS[102]+(float)fitRadius_mm+STRINGS[7]+bestFit.getRmsd());
            Vec3d v3_forward2 = curve.getDirection(false);
            Log.LOGGER.debug(STRINGS[75]+v3_forward2);
            // Final refit along the curve's own direction from xyzFitA over its full length, using
            // every fit point with no in-range mask.
            if (Geometry2.isValid(v3_forward2) && !CollectionUtils.isEmpty((Collection) fitPoints)) {
                Log.LOGGER.debug(STRINGS[66]+v3_forward2+STRINGS[24]+bestFit.getRmsd());
                PointD3 xyzC = Geometry2.offset(xyzFitA, v3_forward2, curve.getLength(false));
                bestFit.getRmsd();
                // bestFit is reassigned before the checks, so the returned record carries this
                // refit whether or not its parameters were applied to the curve.
                bestFit = fitLine(xyzFitA, xyzC, 0.5f * curve.getDiameter(false), fitPoints, false);
                double radiusAfter = bestFit.getParameters()[4];
                // The refit replaces the curve's parameters only if its RMSD is below MAX_RMSD and
                // its radius lies inside the job limits.
                if (bestFit!=null && bestFit.getRmsd() < Constants.MAX_RMSD && job.limits.isWithin(radiusAfter)) {
                    curve.applyFit(bestFit.getParameters(), xyzFitA, xyzFitB);
                    Log.LOGGER.debug(STRINGS[60]+bestFit.getRmsd());
                }
            }
            // The curve is initialized only after its last parameter change, so the record holds
            // the finished geometry.
            curve.initialize();
            EdgeRecord result = new EdgeRecord();
            result.start = xyzFitA;
            result.end = xyzFitB;
            result.curve = curve;
            result.marker = marker;
            result.fit = bestFit;
            return result;
        }
        return null;
    }

    /**
     * Fits a cylinder between two known axis points. It collects points inside a probe curve 1.1
     * times the given size, flags those that project strictly between A and B, and runs a weighted
     * least-squares fit. Only the fitted radius, parameter 4, is used: the returned curve keeps A
     * and B as its ends.
     */
    public static EdgeRecord fitSpan(PointD3 xyzA, PointD3 xyzB, double toolDia_mm, Settings settings, List<AbstractIndex> indexes, List<AbstractTool> tools, boolean respectAccess, int maxAxisFaceNum, Map<OctreeNode2, OctreeNode2> stateCache, int lod) {
        BezierCurve curve = new BezierCurve(null, settings);
        curve.setAxis(xyzA, xyzB, 1.1*toolDia_mm);
        curve.initialize();
        curve.setName(STRINGS[26], false);
        Vec3d v3_ab = Geometry2.direction(xyzA, xyzB);
        List paths;
        List toolsProbe = new ArrayList<>();
        toolsProbe.add(new Filter3(curve));
        paths = FeatureFlags.collectPaths(toolsProbe, indexes, tools, settings, lod, respectAccess, maxAxisFaceNum, null, 0, Node2::new, stateCache);

        if (CollectionUtils.isEmpty((Collection) paths))
            return null;
        // The initial parameters come from the axis and the given size, which is the same seeding
        // that fitLine uses.
        double[] bounds = LeastSquaresFit.initialParameters(xyzA, xyzB, toolDia_mm);
        SolverBase solutionCy = new LeastSquaresFit();
        solutionCy.setParameters(bounds);
        double len = Geometry2.distance(xyzA, xyzB);
        // The flags restrict the fit to the span itself: with A and B 2 mm apart, a point at 0.5
        // mm along the axis is flagged 1, and points before A or beyond B get 0.
        short[] inListCy = new short[paths.size()];
        for (int i=0; i<paths.size(); i++) {
            Point2 pt3 = (Point2) paths.get(i);
            double relz = Geometry2.dotComponents(pt3.getX()-xyzA.x, pt3.getY()-xyzA.y, pt3.getZ()-xyzA.z, v3_ab.x, v3_ab.y, v3_ab.z);
            inListCy[i] = (short)((relz>0.0 && relz<len) ? 1:0);
        }
        // The zero-filled third array is sized to the points, just as fitLine passes it.
        solutionCy.fitWeighted(paths, inListCy, new double[paths.size()]);
        double[] bestCy = solutionCy.getParameters();
        double avgMinDist = solutionCy.getRmsd();
        // NaN is tested separately because a NaN RMSD would fail the greater-than test and would
        // otherwise pass.
        if (Double.isNaN(avgMinDist) || avgMinDist > Constants.MAX_RMSD) {
            return null;
        } else {
            double r_mm = bestCy[4];
            BezierCurve bestCurve = new BezierCurve(null, settings);
            bestCurve.setAxis(xyzA, xyzB, (float)r_mm);
            Vec3d v3_forward = bestCurve.getDirection(false);
            Log.LOGGER.debug(STRINGS[32]+v3_forward);
            Log.LOGGER.debug(STRINGS[72]+avgMinDist);
            bestCurve.initialize();
            EdgeRecord bestRecord = new EdgeRecord();
            bestRecord.start = xyzA;
            bestRecord.end = xyzB;
            bestRecord.curve = bestCurve;
            bestRecord.fit = solutionCy;
            return bestRecord;
        }
    }

    /**
     * Fits a cylinder whose axis is parallel to a given direction. It bounds the points in a frame
     * aligned with that direction, takes the z extent as the length and half the larger cross
     * extent as the radius, and refits through fitLine. The fit is rejected if it is too short,
     * too loose, wider than the limit, or no better than oldRecord.
     */
    private static EdgeRecord fitAlongAxis(List<Point2> points, Vec3d v3_forward, double toolDia_mm, double dist_mm, EdgeRecord oldRecord)
    {
        if (CollectionUtils.isEmpty((Collection) points)) {
            return null;
        }
        // A zero-length direction cannot be normalized into a frame, so it is rejected before
        // that.
        if (v3_forward==null || v3_forward.lengthSquared()==0.0) {
            return null;
        }
        Vec3d v3_armx = new Vec3d(v3_forward);
        v3_armx.normalize();
        ExportProfile camEst = new ExportProfile();
        camEst.setDirection((Direction3) v3_armx, false);
        BoundingBox2 boundsEnds = new BoundingBox2(camEst);
        boundsEnds.addAll(points);
        double dimx_mm = boundsEnds.sizeX();
        double dimy_mm = boundsEnds.sizeY();
        double dimz_mm = boundsEnds.sizeZ();
        // The box's z extent runs along the direction; runs shorter than dist_mm are not treated
        // as a cylinder.
        if (dimz_mm < dist_mm) {
            return null;
        }
        // The one radius is used as the offset on both x and y, so the axis sits at the centre of
        // the larger extent. Example: extents 0.4 by 0.3 mm give radius 0.2, and the axis lies 0.2
        // mm in from both minimum edges.
        double rad_mm = 0.5  * Math.max(dimx_mm, dimy_mm);
        double minx = boundsEnds.getMin().x;
        double miny = boundsEnds.getMin().y;
        double minz = boundsEnds.getMin().z;
        double maxz = boundsEnds.getMax().z;
        PointD3 xyzA = camEst.toWorld(minx+rad_mm, miny+rad_mm, minz);
        PointD3 xyzB = camEst.toWorld(minx+rad_mm, miny+rad_mm, maxz);
        SolverBase context = oldRecord!=null ? oldRecord.fit:null;
        SolverBase combined;
        if ((combined=fitLine(xyzA, xyzB, rad_mm, points, false)) == null || combined.getRmsd() > Constants.MAX_RMSD)
            return null;
        // toolDia_mm receives refineFit's upper radius limit, so a fitted parameter 4 above it
        // rejects the fit.
        if (combined.getParameters()[4] > toolDia_mm) return null;
        // A previous fit makes this one conditional: it must have an RMSD no higher than the
        // previous fit's.
        if (context != null)
            if (combined.getRmsd() > context.getRmsd())
                return null;
        EdgeRecord newRecord = new EdgeRecord();
        newRecord.fit = combined;
        newRecord.start = xyzA;
        newRecord.end = xyzB;

        return newRecord;
    }

    /**
     * Refits a cylinder to the grown points. With a usable seed axis it runs fitLine from the seed
     * and accepts the result only within the RMSD and radius bounds, then resets the ends to cover
     * the bounding box along the fitted axis. Without a seed it tries each sampling direction
     * through fitAlongAxis.
     */
    private static EdgeRecord refineFit(List<Point2> points, BoundingBox2 box, PointD3 xyzA, PointD3 xyzB, double rMatch, double rMin, double rMax, double threshDist_mm, EdgeRecord oldRecord) {
        if (CollectionUtils.isEmpty((Collection) points)) {
            return null;
        }
        EdgeRecord result = null;
        SolverBase hbValid = oldRecord!=null ? oldRecord.fit:null;
        PointD3 xyzAValid = oldRecord!=null ? oldRecord.start:null,
                xyzBValid = oldRecord!=null ? oldRecord.end:null;
        EdgeRecord bestRecord = oldRecord;
        // A missing end or a zero radius tolerance means there is no seed axis, so each sampling
        // direction is tried, and each later result must beat the best record so far.
        if (xyzA==null || xyzB==null || rMatch == 0.0) {
            //check extremes along the sampling directions
            for (Object v3 : ViewSampler.directions) {
                EdgeRecord newRecord = fitAlongAxis(points, (Vec3d) v3, rMax, threshDist_mm, bestRecord);
                if (newRecord != null) {
                    bestRecord = newRecord;
                }
            }
            return result;
        }
        SolverBase candidateTuples2 = fitLine(xyzA, xyzB, rMatch, points, false);
        // Acceptance needs an RMSD below MAX_RMSD, a radius strictly between rMin and rMax, and,
        // when a previous fit exists, a strictly lower RMSD than it.
        if (candidateTuples2!=null &&
                candidateTuples2.getRmsd() < Constants.MAX_RMSD &&
                candidateTuples2.getParameters()[4] < rMax &&
                candidateTuples2.getParameters()[4] > rMin &&
                (hbValid==null || candidateTuples2.getRmsd() < hbValid.getRmsd()))
        {
            SolverBase hb = candidateTuples2; //best fitting cylinder (so far...)
            //find new axial-end points
            Vec3d v3_forward = Geometry2.direction(xyzA, xyzB);
            Vec3d v3_armz = LeastSquaresFit.axisOf(hb.getParameters());
            // The fitted axis is flipped to point the same way as A to B, so the start end stays
            // on the seed's A side from one iteration to the next.
            if (Geometry2.dot(v3_armz, v3_forward) <0.0)
                v3_armz.negate();
            double minz_mm=Double.POSITIVE_INFINITY, maxz_mm=Double.NEGATIVE_INFINITY;
            PointF3[] corner_unit = box.getCorners(false);
            // Box corners are projected onto the axis to find the extent of the points along it;
            // only the difference of the projections is used, so the frame's origin does not
            // matter.
            for (PointF3 pt3 : corner_unit) {
                double relz = Geometry2.dotComponents(pt3.x, pt3.y, pt3.z, v3_armz.x, v3_armz.y, v3_armz.z);
                if (relz < minz_mm)
                    minz_mm = relz;
                if (relz > maxz_mm)
                    maxz_mm = relz;
            }
            double dimz_mm = maxz_mm - minz_mm;
            PointD3 mid = Geometry2.midpoint(xyzA, xyzB);
            // New ends are centred on the seed's midpoint, not the box's. Example: corners
            // projecting from -0.3 to 1.7 give an extent of 2.0, so the ends sit 1.0 mm on either
            // side of that midpoint.
            PointD3 xyzAMid = Geometry2.offset(mid, v3_armz, -0.5 * dimz_mm);
            PointD3 xyzBMid = Geometry2.offset(mid, v3_armz, 0.5 * dimz_mm);
            result = new EdgeRecord();
            result.fit = hb;
            result.start = xyzAMid;
            result.end = xyzBMid;
            return result;
        }
        return result;
    }

    /**
     * Runs one detection request: it sets up the job with default radius limits and a cancellable
     * progress monitor, applies the option string, and notifies listeners before and after calling
     * createItem. It returns the outcome text only when the partial-accept option is set, and null
     * otherwise.
     */
    public static String runJob(RenderRequest request, int maxAxisFaceNum, Map<OctreeNode2, OctreeNode2> stateCache, int lod) {
        List indexes = request.items;
        PointD3 xyz = request.origin;
        Settings settings = request.settings;
        boolean justHandles = request.flag;
        int requestFaceNum = request.count;
        String debugPath = request.outputPath;
        Object options = request.tag;
        Document2 doc = request.options;
        boolean limitRadius = Constants.LIMIT_RADIUS;
        double minRadius_mm = Constants.MIN_RADIUS;
        double maxRadius_mm = Constants.MAX_RADIUS;
        ViewJob job = new ViewJob(limitRadius, minRadius_mm, maxRadius_mm);
        job.setup(xyz, settings);
        job.addItems(indexes);
        job.outputPath = debugPath != null ? Paths.get(debugPath) : null;
        job.label = null;
        job.visible = true;
        // The progress object doubles as the cancel signal: every later isActive check tests
        // job.solver.
        job.solver = AppContext3.getInstance() != null ? AppContext3.getInstance().getProgress() : null;
        ProgressPanel.setInfoText(job.solver, LocalizedText.format(STRINGS[74], new Object[0]));
        job.score = 100.0f;
        if (job.solver != null) {
            job.solver.setCancellable(true);
        }
        // The default name uses maxAxisFaceNum only here; a non-blank request label replaces it
        // further down.
        String label = STRINGS[92] + maxAxisFaceNum;
        job.label = null;
        job.flipped = false;
        job.mirrored = false;
        boolean acceptPartial = false,
                mutateExisting = false, registerItem = true,
                deriveRailsFaces = true, deriveRailsEdges = true,
                deriveSideEdges = false, fillHoles = false;
        // Options are read only when the request tag is a String; any other tag leaves every
        // default in place.
        if (options instanceof String) {
            ConfigStore params = LineRenderer.parse((String)options);
            if (params != null) {
                Iterator iterator = params.entries().iterator();
                while (iterator.hasNext()) {
                    Map.Entry afEntry = (Map.Entry) iterator.next();
                    String key = (String) afEntry.getKey();
                    String val = (String) afEntry.getValue();
                    String lowerKey = key.toLowerCase();
                    if (lowerKey.equals(STRINGS[9])) {
                        // Flag options are true only when the key is given with no value or an
                        // empty one: "key" alone turns the flag on, and "key=no" turns it off.
                        job.flipped = val == null || "".equals(val);
                    } else if (lowerKey.equals(STRINGS[84])) {
                        // The mirrored option also sets flipped, so end fitting runs before the
                        // curve is turned into a Face; a flipped key read later in the same map
                        // can still clear it.
                        job.mirrored = val == null || "".equals(val);
                        if (job.mirrored)
                            job.flipped = true;
                    } else if (lowerKey.equals(STRINGS[99])) {
                        acceptPartial = val == null || "".equals(val);
                    } else if (lowerKey.equals(STRINGS[100])) {
                        mutateExisting = val == null || "".equals(val);
                    } else if (lowerKey.equals(STRINGS[39])) {
                        deriveRailsFaces = val == null || "".equals(val);
                    } else if (lowerKey.equals(STRINGS[69])) {
                        deriveRailsEdges = val == null || "".equals(val);
                    } else if (lowerKey.equals(STRINGS[81])) {
                        deriveSideEdges = val == null || "".equals(val);
                    } else if (lowerKey.equals(STRINGS[98])) {
                        limitRadius = true;
                        // The radius options trim and parse their value; a value that is not a
                        // number throws NumberFormatException out of runJob.
                        minRadius_mm = Double.parseDouble(val.trim());
                    } else if (lowerKey.equals(STRINGS[15])) {
                        limitRadius = true;
                        maxRadius_mm = Double.parseDouble(val.trim());
                    } else if (lowerKey.equals(STRINGS[95])) {
                        fillHoles = val == null || "".equals(val);
                    }
                }
            }
            // Limits are reconfigured only when radius limiting is on, either by default or
            // because a radius key was seen.
            if (limitRadius) {
                job.limits.configure(limitRadius, minRadius_mm, maxRadius_mm);
            }
        }
        TaskStatistics stats = new TaskStatistics();
        stats.setPhase(Phase.DETECT);
        stats.setStatus(Status2.ONGOING);
        TaskScheduler.notifyListeners(new SourceHolder(stats));
        // The request count, not the maxAxisFaceNum parameter, becomes the face-number limit used
        // during detection.
        Element4 item = createItem(job, null, justHandles, requestFaceNum, doc, stateCache, lod, mutateExisting, registerItem, deriveRailsFaces, deriveRailsEdges, deriveSideEdges);
        TaskStatistics outcome = new TaskStatistics();
        outcome.setPhase(Phase.DETECT);
        String outcomeTxt;
        if (item==null) {
            outcome.setStatus(Status2.DONE_FAIL);
            outcomeTxt = STRINGS[105];
        } else {
            if (!CollectionUtils.isBlank(request.label)) {
                label = request.label;
            }
            // For a curve, request.label is used as a MessageFormat pattern; its argument is the
            // curve diameter, treated as metres and converted to inches.
            if (item instanceof BezierCurve) {
                float diameter = ((BezierCurve)item).getDiameter(false);
                FileCell cell = new FileCell<>(LengthUnit.METRE, diameter);
                label = MessageFormat.format((request.label != null ? request.label:""), cell.convertTo(LengthUnit.INCH).format(1));
            }
            item.setName(label, true);
            if (item.getSettings() != null && item.getSettings().getCamera() != null) {
                item.getSettings().getCamera().notifyChange(ChangeKind.GROUP_MODIFIED, doc, false);
            }
            if (fillHoles) {
                AppContext4.getInstance().highlight(item);
            }
            outcome.setStatus(Status2.DONE_SUCCESS);
            // Faces report their total length and their segment count minus one; any other item is
            // cast to BezierCurve, which holds because createItem returns only a curve or a Face.
            double vol_cc = (item instanceof Face) ? ((Face)item).getTotalLength():((BezierCurve)item).getLength(false);
            int maxDepths = (item instanceof Face) ? ((Face)item).getSegmentCount()-1 : 1;
            outcome.setValue(vol_cc);
            outcome.setCount(maxDepths);
            outcome.setItem(item);
            outcomeTxt = STRINGS[42];
        }
        ProgressPanel.finish(job.solver);
        TaskScheduler.notifyListeners(new SourceHolder(outcome));
        Log.LOGGER.debug(STRINGS[71]+outcomeTxt);
        // Listeners are notified before the return, so the outcome is published even when the
        // caller receives null.
        return acceptPartial ? outcomeTxt:null;
    }

    /**
     * Detects a cylinder for the job and makes sure it is added to the document once:
     * refineCylinder adds it when mutateExisting is true, and this method adds it when it is
     * false. When the job is mirrored, the curve is then replaced by a Face through groupItem.
     */
    public static Element4 createItem(ViewJob job, List<AbstractTool> tools, boolean justHandles, int maxAxisFaceNum, Document2 doc, Map<OctreeNode2, OctreeNode2> stateCache, int lod, boolean mutateExisting, boolean registerItem, boolean deriveRailsFaces, boolean deriveRailsEdges, boolean deriveSideEdges) {
        Document2 activeDoc = doc;
        // Without a document, the active view's active archive supplies one; if none is found,
        // settings stay null and the curve is not added.
        if (activeDoc == null) {
            Project2 view = AppContext4.getActiveView();
            ConfigProvider provider = view!=null ? view.getConfig() : null;
            activeDoc = provider!=null && provider.getActiveArchive()!=null ? provider.getActiveArchive().getDocument():null;
        }
        Settings settings = activeDoc!=null ? activeDoc.getSettings() : null;
        BezierCurve curve = refineCylinder(null, job, tools, justHandles, maxAxisFaceNum, mutateExisting, activeDoc, stateCache, lod, registerItem, deriveRailsFaces, deriveRailsEdges, deriveSideEdges);
        if (curve == null) {
            return null;
        } else if (!mutateExisting && settings!=null && settings.getProvider()!=null && settings.getCamera()!=null) {
            settings.getProvider().addItem(curve, activeDoc, new Option2(deriveRailsFaces, deriveRailsEdges, deriveSideEdges), registerItem, -1, null);
            settings.getCamera().fireItemChange(ChangeKind.ITEM_ADDED, doc, false, curve);
        }
        // Only mirrored jobs go on to become Faces; all others return the curve itself.
        if (!job.mirrored)
            return curve;
        Face face = groupItem(curve, job, tools, justHandles, maxAxisFaceNum, stateCache, lod, registerItem);
        if (face == null) {
            return null;
        }
        // The Face is deselected and asked to recalculate its shape before it is returned.
        face.setSelected(false);
        face.notifyChange(ChangeKind.RECALCULATE_SHAPE, false);
        return face;
    }

    /**
     * Replaces a curve with a Face along the same two end points, with half the curve's diameter
     * as its second path argument. The curve is deleted through an app action, the Face is added
     * with the curve's derive flags, and then countValidEnds checks the Face. A result of -1
     * deletes the Face again and returns null.
     */
    public static Face groupItem(BezierCurve curve, ViewJob job, List<AbstractTool> tools, boolean justHandles, int maxAxisFaceNum, Map<OctreeNode2, OctreeNode2> stateCache, int lod, boolean registerItem) {
        if (curve==null)
            return null;
        Settings settings = curve.getContext();
        Archive archive = curve.getArchive();
        Document2 doc = archive!=null ? archive.getDocument():null;
        Face face = new Face(null, curve.getContext());
        List contour = new ArrayList<>();
        // The contour holds just the two end points, so the Face is a single straight segment.
        contour.add(curve.getEndPoint(0, false));
        contour.add(curve.getEndPoint(1, false));
        float diam_mm = curve.getDiameter(false);
        face.setPath(contour, diam_mm*0.5f);
        face.initialize();
        List deleteThese = new ArrayList<>();
        deleteThese.add(curve);
        // Deletion goes through the app's action so it is handled like a user delete; with no app
        // instance the curve stays in place.
        if (AppContext3.getInstance()!=null) {
            AppContext3.getInstance().perform(ActionType.DELETE_ITEMS, deleteThese);
        }
        if (settings!=null && doc!=null && settings.getProvider()!=null && settings.getCamera()!=null) {
            boolean deriveRailsFaces = curve.getDeriveRailsFaces(),
                    deriveRailsEdges = curve.getDeriveRailsEdges(),
                    deriveSideEdges = curve.getDeriveSideEdges();
            settings.getProvider().addItem(face, doc, new Option2(deriveRailsFaces, deriveRailsEdges, deriveSideEdges), registerItem, -1, null);
            settings.getCamera().notifyChange(ChangeKind.GROUP_MODIFIED, doc, false);
        }
        // Every check flag is passed as true, and job.solver lets the end check be cancelled.
        int status = ToolPathBuilder.countValidEnds(face, tools, job.getItems(), justHandles, maxAxisFaceNum, job.outputPath, job.limits, stateCache, lod, true, true, true, job.solver);
        if (status == -1) {
            List deleteThese2 = new ArrayList<>();
            deleteThese2.add(face);
            if (AppContext3.getInstance() != null) {
                AppContext3.getInstance().perform(ActionType.DELETE_ITEMS, deleteThese2);
            }
            return null;
        } else {
            return face;
        }
    }

    /**
     * Runs detection through fitCandidatesAll and turns the result into the final curve. Requested
     * end points are projected onto the fitted axis, the geometry is copied into an existing curve
     * when one is given, and the result is added to the document when mutateExisting is set. When
     * the job is flipped, the ends are then refitted through fitEndsChecked. Returns null on
     * failure or cancellation.
     */
    public static BezierCurve refineCylinder(BezierCurve curve, ViewJob job, List<AbstractTool> tools, boolean justHandles, int maxAxisFaceNum, boolean mutateExisting, Document2 doc, Map<OctreeNode2, OctreeNode2> stateCache, int lod, boolean registerItem, boolean deriveRailsFaces, boolean deriveRailsEdges, boolean deriveSideEdges) {
        Document2 activeDoc = doc;
        // The document is taken from the argument first, then from the curve's archive, then from
        // the active view.
        if (activeDoc == null) {
            if (curve != null && curve.getArchive() != null) {
                activeDoc = curve.getArchive().getDocument();
            } else {
                Project2 view = AppContext4.getActiveView();
                if (view != null) {
                    ConfigProvider provider = view.getConfig();
                    activeDoc = provider!=null && provider.getActiveArchive()!=null ? provider.getActiveArchive().getDocument(): null;
                }
            }
        }
        Settings settings = activeDoc!=null ? activeDoc.getSettings():null;
        // An existing curve must belong to the same settings as the resolved document, or no
        // change is made.
        if (curve != null && curve.getContext()!=settings) {
            Log.LOGGER.error(STRINGS[55]);
            return null;
        }
        EdgeRecord bestRecord = fitCandidatesAll(job, tools, justHandles, maxAxisFaceNum, activeDoc, Constants.PROBE_DIAMETER, Constants.MATCH_DISTANCE, Constants.CANDIDATE_DISTANCE, Constants.AXIAL_STEP, stateCache, lod);
        if (bestRecord == null) {
            return null;
        }
        BezierCurve curveResult = bestRecord.curve;
        SolverBase hbResult = bestRecord.fit;
        if (curveResult==null || hbResult==null) {
            return null;
        } else {
            // The solver's text and RMSD are recorded on the detected curve under two table keys;
            // an existing curve gets the same values under two other keys.
            curveResult.setProperty(STRINGS[4], hbResult.toString(), false);
            curveResult.setProperty(STRINGS[31], Double.valueOf(hbResult.getRmsd()), false);

            boolean setCylProps = job.flipped;
            boolean hasEndPoints = (job.startPoint!=null && job.endPoint!=null);
            PointD3 xyzA = hasEndPoints ? Session2.resolvePoint(job.startPoint, job.sourceContext, settings) : null;
            PointD3 xyzB = hasEndPoints ? Session2.resolvePoint(job.endPoint, job.targetContext, settings) : null;
            Vec3d v3_forward = hasEndPoints ? Geometry2.direction(xyzA, xyzB) : null;
            // Without end fitting, the requested end points are projected onto the fitted axis and
            // become its ends, and the radius is kept.
            if (hasEndPoints && !setCylProps) {
                //project the requested end points onto the fitted axis
                PointD3 xyz0 = curveResult.getEndPoint(0, false);
                Vec3d v3_forward2 = curveResult.getDirection(false);
                ExportProfile cam = new ExportProfile();
                cam.setOrigin((Tuple3d) xyz0);
                cam.setDirection((Direction3) v3_forward2, false);
                // Signed distances are measured from end 0 along the fitted direction. Example: an
                // axis along z from the origin and a request at (0.1, 0, -0.5) give -0.5, so the
                // new end is the axis point at z = -0.5.
                double local0z_mm = cam.signedDistance(xyzA.x, xyzA.y, xyzA.z);
                double local1z_mm = cam.signedDistance(xyzB.x, xyzB.y, xyzB.z);
                xyzA = cam.toWorld(0.0, 0.0, local0z_mm);
                xyzB = cam.toWorld(0.0, 0.0, local1z_mm);
                double r_mm = 0.5 * curveResult.getDiameter(false);
                curveResult.setAxis(xyzA, xyzB, r_mm);
                curveResult.rebuild();
            }
            // Cancellation is checked before an existing curve is touched, so a cancelled run
            // leaves that curve as it was.
            if (ProgressPanel.isActive(job.solver))
                return null;
            if (curve!=null) {
                // The existing curve takes the detected ends and half the detected diameter; the
                // detected curve object itself is then discarded.
                curve.setAxis(curveResult.getEndPoint(0, false), curveResult.getEndPoint(1, false), 0.5 * curveResult.getDiameter(false));
                curve.rebuild();
                curve.markDirty();
                curve.setProperty(STRINGS[59], hbResult.toString(), false);
                curve.setProperty(STRINGS[61], Double.valueOf(hbResult.getRmsd()), false);
                if (mutateExisting) {
                    curve.notifyChange(ChangeKind.RECALCULATE_SHAPE, false);
                    curve.notifyChange(ChangeKind.STRUCTURE_MODIFIED, false);
                }
            } else if (mutateExisting && settings!=null && settings.getProvider()!=null && settings.getCamera()!=null) {
                settings.getProvider().addItem(curveResult, activeDoc, new Option2(deriveRailsFaces, deriveRailsEdges, deriveSideEdges), registerItem, -1, null);
                settings.getCamera().fireItemChange(ChangeKind.ITEM_ADDED, activeDoc, false, curveResult);
            }
            BezierCurve curveInfo = curve!=null ? curve : curveResult;
            if (!setCylProps) {
                return curveInfo;
            } else {
                // End fitting uses job.limits as the tolerance for snapping cross-sections, and
                // its failure discards the whole result.
                SolverBase endFit = fitEndsChecked(curveInfo, tools, job.getItems(), job.limits, justHandles, maxAxisFaceNum, mutateExisting, stateCache, lod, job.solver);
                if (endFit == null)
                    return null;
                curveInfo.setProperty(STRINGS[59], endFit.toString(), false);
                curveInfo.setProperty(STRINGS[61], Double.valueOf(endFit.getRmsd()), false);
                return curveInfo;
            }
        }
    }

    /**
     * Fits a cylinder seeded by the A-to-B axis. With validityHack set, only points projecting
     * strictly between A and B are flagged; otherwise a null flag array goes to the solver. It
     * returns null for a missing end, no points, or an axis with no direction.
     */
    public static SolverBase fitLine(PointD3 xyzA, PointD3 xyzB, double r_mm, List<Point2> points, boolean validityHack) {
        if (xyzA!=null && xyzB!=null && !CollectionUtils.isEmpty((Collection) points)) {
            Vec3d v3_forward = Geometry2.direction(xyzA, xyzB);
            if (v3_forward == null)
                return null;

            double len_mm = Geometry2.distance(xyzA, xyzB);
            short [] inListCyComb = null;
            if (validityHack) {
                inListCyComb = new short[points.size()];
                for (int i=0; i<points.size(); i++) {
                    Point2 pt3 = points.get(i);
                    // Points are flagged the same way as in fitSpan: 1 inside the open span from A
                    // to B, 0 outside it.
                    double relz = Geometry2.dotComponents(pt3.xValue()-xyzA.x, pt3.yValue()-xyzA.y, pt3.zValue()-xyzA.z, v3_forward.x, v3_forward.y, v3_forward.z);
                    inListCyComb[i] = (short)((relz>0.0 && relz<len_mm) ? 1:0);
                }
            }
            return fitLine(xyzA, xyzB, r_mm, points, inListCyComb);
        } else {
            return null;
        }
    }

    /**
     * Seeds a LeastSquaresFit from the axis and the given size and runs the weighted fit. Callers
     * pass a radius-like value as the size. The solver is returned even if its RMSD is poor, so
     * callers must check it themselves.
     */
    public static SolverBase fitLine(PointD3 xyzA, PointD3 xyzB, double diam_mm, List<Point2> points, short[] inList) {
        if (xyzA==null || xyzB==null || CollectionUtils.isEmpty((Collection) points))
            return null;
        double [] bounds = LeastSquaresFit.initialParameters(xyzA, xyzB, diam_mm);
        double [] minDists = new double[points.size()];
        SolverBase solutionCy = new LeastSquaresFit();
        solutionCy.setParameters(bounds);
        solutionCy.fitWeighted(points, inList, minDists);
        return solutionCy;
    }

    /**
     * Fits the ends using only the handle's own source index and tools, with face limit 0 and
     * validation off; it returns null when the handle has no source index.
     */
    public static SolverBase fitFromHandle(BezierCurve curve, CurveContext handle, Tolerance access, boolean mutateExisting, Map<OctreeNode2, OctreeNode2> stateCache, int lod, ProgressPanel pm) {
        if (handle==null || handle.getSource()==null || handle.getSource().getIndex()==null)
            return null;
        List edgeMaps = new ArrayList<>();
        edgeMaps.add(handle.getSource().getIndex());
        return fitEndsChecked(curve, handle.getTools(), edgeMaps, access, false, 0, mutateExisting, stateCache, lod, pm);
    }

    /**
     * Extends or trims both ends of the curve until each one meets a cut. For each end it collects
     * points in a probe cylinder reaching outward, bins their depth along the axis for points
     * inside the surface and points on it, and slides a window over the bins. A window that is too
     * full inside, or too thin on the surface, sets the cut; with no cut, the end moves to the
     * last bin and is probed again on the next pass.
     */
    public static SolverBase fitEnds(BezierCurve curve, List<AbstractTool> tools, List<AbstractIndex> indexes, Tolerance access, boolean justHandles, int maxAxisFaceNum, boolean mutateExisting, Map<OctreeNode2, OctreeNode2> stateCache, int lod, ProgressPanel pm) {
        if (curve==null) {
            Log.LOGGER.error(STRINGS[45]);
            return null;
        }

        Settings settings = curve.getContext();
        boolean [] dirDone = new boolean[2];
        //keep moving each end until a cut-off is found on both sides
        while (!(dirDone[0] && dirDone[1])) {
            for (int idxEnd = 0; idxEnd < 2; idxEnd++) {
                if (ProgressPanel.isActive(pm)) {
                    return null;
                }
                if (dirDone[idxEnd]) {
                    continue;
                }
                PointD3 xyz0 = curve.getEndPoint(0, false), xyz1 = curve.getEndPoint(1, false);
                // This value is half the diameter and serves as the radius for the probe and the
                // shell tests.
                double maxDia_mm = 0.5 * curve.getDiameter(false);
                Vec3d v3_forward = curve.getDirection(false);
                PointD3 xyzD = idxEnd == 0 ? xyz0 : xyz1;
                // Each end's outward direction points away from the curve: backward for end 0,
                // forward for end 1.
                Vec3d v3_armz = idxEnd == 0 ? new Vec3d(-v3_forward.x, -v3_forward.y, -v3_forward.z) : new Vec3d(v3_forward);
                double obstProbeDiam_mm = maxDia_mm * Constants.PROBE_RADIUS_RATIO;
                ExportProfile cam = new ExportProfile();
                cam.setOrigin((Tuple3d) xyzD);
                cam.setDirection((Direction3) v3_armz, false);
                // The probe reaches END_LOOKAHEAD plus END_MARGIN beyond the current end.
                PointD3 xyzD2 = Geometry2.offset(xyzD, v3_armz, Constants.END_LOOKAHEAD + Constants.END_MARGIN);
                BezierCurve probeCurve = new BezierCurve(null, settings);
                probeCurve.setAxis(xyzD, xyzD2, obstProbeDiam_mm);
                probeCurve.initialize();
                List toolsClip = new ArrayList<>();
                toolsClip.add(new Filter3(probeCurve, probeCurve.getContext(), CollisionMode.ISOLATE, 0.0F));
                List candidates = FeatureFlags.collectPaths(toolsClip, indexes, tools, settings, lod, justHandles, maxAxisFaceNum, null, 0, Node2::new, stateCache);
                // No points beyond an end means there is nothing to extend into, so that end is
                // finished.
                if (CollectionUtils.isEmpty((Collection) candidates)) {
                    dirDone[idxEnd] = true;
                    continue;
                }
                List localPoints = new ArrayList<>();
                BoundingBox2 localBounds = new BoundingBox2();
                for (Object candidate : candidates) {
                    PointF3 local = cam.toLocal(((Point2) candidate).getPointF());
                    localPoints.add(new FanPoints(local.x, local.y, local.z));
                    localBounds.add((Point3Api) local);
                }
                float depth_mm = localBounds.getExtent().z;
                // Points spanning less than END_MARGIN in depth are too few to judge, so the end
                // stays where it is.
                if (depth_mm < Constants.END_MARGIN) {
                    dirDone[idxEnd] = true;
                    continue;
                }
                // Bin count is the depth divided by BIN_SIZE; 0.5 mm of depth at 0.05 mm bins
                // gives 10 bins.
                int segDens3 = (int) (depth_mm / (float) Constants.BIN_SIZE);
                Histogram offsetsHigh = new Histogram(segDens3, Constants.BIN_SIZE, 0.0), offsetsLow = new Histogram(segDens3, Constants.BIN_SIZE, 0.0);
                double[] radialDists = LeastSquaresFit.radialDistances(localPoints, 0.0, 0.0, 0.0, 0.0, 0.0, Constants.END_LOOKAHEAD, maxDia_mm);
                double shell_mm = Constants.SHELL_RATIO * maxDia_mm;
                for (int i = 0; i < localPoints.size(); i++) {
                    Point2 cpc = (Point2) localPoints.get(i);
                    double radialDist = radialDists[i];
                    // Points well inside the radius count as obstruction, and points within the
                    // shell around the radius count as surface; points farther out are ignored.
                    if (radialDist < -shell_mm) {
                        offsetsHigh.addValue(cpc.zValue());
                    } else if (radialDist < shell_mm) {
                        offsetsLow.addValue(cpc.zValue());
                    }
                }
                int maxBins = Math.max(offsetsHigh.getBinCount(), offsetsLow.getBinCount());
                if (maxBins < Constants.WINDOW_BINS) {
                    dirDone[idxEnd] = true;
                    continue;
                }
                int cutBin = -1;
                int[] limits = ViewJob.toPixelCoords(maxDia_mm, 3.0 * Constants.POINT_SPACING);
                int minDensity = limits[0];
                int maxDensity = limits[1];
                //slide a window along the axis until it is obstructed or too sparse
                for (int bin = 0; bin < maxBins - Constants.WINDOW_BINS; bin++) {
                    int inside = 0;
                    int onSurface = 0;
                    for (int k = 0; k < Constants.WINDOW_BINS; k++) {
                        inside += bin + k < offsetsHigh.getBinCount() ? offsetsHigh.getBin(bin + k) : 0;
                        onSurface += bin + k < offsetsLow.getBinCount() ? offsetsLow.getBin(bin + k) : 0;
                    }
                    // Obstruction is tested before sparseness, so a window that is both full
                    // inside and thin on the surface is logged as obstructed.
                    if (inside > maxDensity) {
                        Log.LOGGER.debug(STRINGS[80] + idxEnd + STRINGS[30] + bin + STRINGS[103] + inside + STRINGS[83] + maxDensity + "");
                        cutBin = bin;
                        break;
                    }
                    if (onSurface < minDensity) {
                        Log.LOGGER.debug(STRINGS[34] + idxEnd + STRINGS[6] + bin + STRINGS[18] + onSurface + STRINGS[76] + minDensity + "");
                        cutBin = bin;
                        break;
                    }
                }
                boolean extend = false;
                int endBin = cutBin;
                // With no cut, the end moves to the last bin and stays open, so the outer loop
                // probes it again from its new position.
                if (endBin == -1) {
                    endBin = maxBins - 1;
                    extend = true;
                } else {
                    dirDone[idxEnd] = true;
                }
                // The end moves outward by endBin times BIN_SIZE; a cut at bin 0 leaves it in
                // place.
                PointD3 xyzNew = Geometry2.offset(idxEnd == 0 ? xyz0 : xyz1, v3_armz, endBin * Constants.BIN_SIZE);
                if (extend) {
                    ExportProfile sampleCam = new ExportProfile();
                    sampleCam.setOrigin((Tuple3d) xyzNew);
                    sampleCam.setDirection((Direction3) v3_armz, false);
                    // An extended end is snapped to the centre of a cross-section found there, but
                    // only if that section's radius is close to the curve's.
                    SurfacePatch patch = ViewSampler.solveCandidate(sampleCam, 2.0 * obstProbeDiam_mm, 2.0 * obstProbeDiam_mm, null, settings, candidates, access, null, null, true, Constants.MATCH_DISTANCE, Constants.CANDIDATE_DISTANCE, Constants.SAMPLE_STEP, 0.0, Double.POSITIVE_INFINITY, Constants.SAMPLE_COUNT);
                    if (patch != null && ViewSampler.isCloseDefault(patch.radius, maxDia_mm)) {
                        xyzNew = new PointD3(patch.getX(), patch.getY(), patch.getZ());
                        Log.LOGGER.debug(STRINGS[101]);
                    }
                }
                curve.setEndPoint(idxEnd, xyzNew);
                curve.rebuild();
                // Change notices are sent only when editing a curve already in the document.
                if (mutateExisting) {
                    curve.markDirty();
                    curve.notifyChange(ChangeKind.RECALCULATE_SHAPE, false);
                    curve.setSelected(false);
                }
            }
        }
        // After both ends are settled, the curve is fitted to the surfaces and that solver is
        // returned.
        return curve==null ? null: curve.fitToSurfaces(indexes, tools, justHandles, maxAxisFaceNum, stateCache, lod);
    }

    /**
     * Builds a 4 by 4 grid of vertical synthetic cylinders 1 mm apart and 4 mm long, with random
     * diameters, and samples points on their surfaces. It then cuts the point cloud into 0.1 mm
     * slabs along z, samples each slab, and chains the results into clusters, making one curve per
     * cluster. The fixed seed makes each run produce the same points.
     */
    public static void main(String[] args)
    {
        double spacing_mm = 1.0;
        double xCount = 4.0, yCount = 4.0, lengthFactor = 4.0;
        double diamMin_mm = 0.02, diamMax_mm = 0.4;
        double pointSpacing_mm = 0.003, jitterPos_mm = 0.001;
        Path outPath = Paths.get(STRINGS[57], STRINGS[70], STRINGS[41]);
        FileUtil.ensureDirectory(outPath);
        Random rng = new Random(0L);
        Settings settings = null;
        Log.LOGGER.debug(STRINGS[19]);
        List pt3s = new ArrayList<>();
        Vec3d v3_up = new Vec3d(0.0, 0.0, 1.0);
        //synthetic grid of vertical cylinders sampled on their surface
        for (int ix = 0; ix < xCount; ix++) {
            for (int iy = 0; iy < yCount; iy++) {
                PointD3 xyz0 = new PointD3(ix * spacing_mm, iy * spacing_mm, 0.0), xyz1 = new PointD3(ix * spacing_mm, iy * spacing_mm, lengthFactor * spacing_mm);
                // Diameters are uniform between 0.02 and 0.4 mm.
                double diam_mm = diamMin_mm + rng.nextDouble() * (diamMax_mm - diamMin_mm);
                Log.LOGGER.debug(STRINGS[82]+xyz0+STRINGS[54]+xyz1+STRINGS[91]+diam_mm);
                List batch = new ArrayList<>();
                ExportProfile cam = new ExportProfile();
                cam.setDirection((Direction3) v3_up, false);
                cam.setOrigin((Tuple3d) Geometry2.midpoint(xyz0, xyz1));
                double axdist = Geometry2.distance(xyz0, xyz1);
                // Sample count is the lateral area over the spacing squared; diameter 0.2 and
                // length 4 at 0.003 spacing give about 558505 points.
                int circumferenceProbes = (int)(2*Math.PI*diam_mm*axdist/(pointSpacing_mm*pointSpacing_mm));
                for (int i=0; i<circumferenceProbes; i++) {
                    double theta = rng.nextDouble() * 2.0 * Math.PI;
                    double local0z_mm = (rng.nextDouble()-0.5) * axdist;
                    // Points lie at diam_mm from the axis, plus or minus half the jitter, and at a
                    // random height across the full length.
                    double radius_mm = diam_mm + (rng.nextDouble()-0.5)*jitterPos_mm;
                    double cos = Math.cos(theta);
                    double sin = Math.sin(theta);
                    double local0x_mm = radius_mm*cos,
                            local0y_mm = radius_mm*sin;
                    double nx = cam.toWorldX(local0x_mm, local0y_mm, local0z_mm);
                    double ny = cam.toWorldY(local0x_mm, local0y_mm, local0z_mm);
                    double nz = cam.toWorldZ(local0x_mm, local0y_mm, local0z_mm);
                    batch.add(new FanPoints(nx, ny, nz));
                }
                if (!CollectionUtils.isEmpty((Collection) batch))
                    pt3s.addAll(batch);
            }
        }
        Log.LOGGER.debug(STRINGS[49]+pt3s.size());
        Log.LOGGER.debug(STRINGS[56]);
        double sliceDepth_mm = 0.1;
        double slabThickness_mm = 0.1;
        double clusterRadius_mm = 5.0*slabThickness_mm;
        double sampleJitter_mm = 0.003;
        double sampleTol_mm = 0.01;
        double sampleScale = 1.0;
        BoundingBox2 boundsTot = new BoundingBox2();
        boundsTot.addAll(pt3s);
        // Slab counts are the bounding box extents divided by the slab thickness; each must exceed
        // 1, or the run logs an error.
        int xDimSlabs = (int)(boundsTot.sizeX()/slabThickness_mm),
                yDimSlabs = (int)(boundsTot.sizeY()/slabThickness_mm),
                zDimSlabs = (int)(boundsTot.sizeZ()/slabThickness_mm);
        if (xDimSlabs>1 && yDimSlabs>1 && zDimSlabs>1) {
            PointD3 rootPt = boundsTot.getCenter();
            new PointD3();
            // For each axis the root point sits on the box's minimum face along that axis and is
            // centred on the other two.
            PointD3 [] rootPt_a = new PointD3[]{ new PointD3(boundsTot.getMin().x, rootPt.y, rootPt.z),
                    new PointD3(rootPt.x, boundsTot.getMin().y, rootPt.z),
                    new PointD3(rootPt.x, rootPt.y, boundsTot.getMin().z),
            };
            int [] sliceCount_a = new int[]{xDimSlabs, yDimSlabs, zDimSlabs};
            Vec3d [] v3_normal_a = new Vec3d[]{Geometry2.unitY(), Geometry2.unitZ(), Geometry2.unitX()};
            Vec3d [] v3_armz_a = new Vec3d[]{Geometry2.unitZ(), Geometry2.unitX(), Geometry2.unitY()};
            Vec3d [] v3_slice_a = new Vec3d[]{Geometry2.unitX(), Geometry2.unitY(), Geometry2.unitZ()};
            Vec3d [] dimensions = new Vec3d[] { new Vec3d(boundsTot.sizeY(), boundsTot.sizeZ(), sliceDepth_mm), new Vec3d(boundsTot.sizeZ(), boundsTot.sizeX(), sliceDepth_mm), new Vec3d(boundsTot.sizeX(), boundsTot.sizeY(), sliceDepth_mm) };
            String [] debugLabel_a = new String[]{STRINGS[50], STRINGS[79], STRINGS[88]};
            new HashMap<>();
            List curves = new ArrayList<>();
            for (int idxOrientation=0; idxOrientation<3; idxOrientation++) {
                // Only the third orientation is processed, which steps slabs along z from the
                // lowest point.
                if (idxOrientation != 2) continue;
                Vec3d v3_slice = v3_slice_a[idxOrientation];
                List patches = new ArrayList<>();
                for (int idxSlab = 0; idxSlab<sliceCount_a[idxOrientation]; idxSlab++) {
                    PointD3 xyz = Geometry2.offset(rootPt_a[idxOrientation], v3_slice, idxSlab*slabThickness_mm);
                    ExportProfile cam = new ExportProfile();
                    cam.setOrigin((Tuple3d) xyz);
                    cam.setAxes(v3_normal_a[idxOrientation], v3_armz_a[idxOrientation], false, false);
                    double sliceRadiusX_mm = 0.6*dimensions[idxOrientation].x;
                    double sliceRadiusY_mm = 0.6*dimensions[idxOrientation].y;
                    double sliceRadiusZ_mm = 0.5*dimensions[idxOrientation].z;
                    String sliceName = debugLabel_a[idxOrientation]+(idxSlab+1);
                    // Each slab is sampled within 0.6 times the cross extents on each side of its
                    // centre, so the window is slightly wider than the box.
                    SphereCluster slice = SphereCluster.fromBoundedPoints(cam, 2.0*sliceRadiusX_mm, 2.0*sliceRadiusY_mm, settings, pt3s, Constants.SAMPLE_STEP, 0.0, 0.0, outPath, sliceName,
                            true, null, sampleJitter_mm, sliceDepth_mm, sampleTol_mm, sampleScale, Constants.SAMPLE_COUNT);
                    if (slice!=null && !CollectionUtils.isEmpty((Collection) slice.items)) {
                        patches.add(slice.items);
                    }
                }
                // Per-slab samples are chained across slabs into clusters, each with at least
                // MIN_CLUSTER_SIZE members and a linking radius of 0.5 mm.
                List clusters = SphereCluster.chainGroups(patches, Constants.MIN_CLUSTER_SIZE, clusterRadius_mm, true, true);
                if (!CollectionUtils.isEmpty((Collection) clusters)) {
                    Log.LOGGER.debug(debugLabel_a[idxOrientation]+STRINGS[33]+clusters.size()+STRINGS[44]);
                    int clusterIdx=0;
                    for (Object clusterObj : clusters) {
                        List afList = (List) clusterObj;
                        clusterIdx++;
                        // The first and last members of a cluster become the curve's ends.
                        SurfacePatch patchHi=(SurfacePatch)afList.get(0), patchLo=(SurfacePatch)afList.get(afList.size()-1);
                        BezierCurve curve = new BezierCurve(null, settings);
                        curve.setName(debugLabel_a[idxOrientation]+clusterIdx, false);
                        PointD3 xyzA = new PointD3(patchHi.getX(), patchHi.getY(), patchHi.getZ());
                        PointD3 xyzB = new PointD3(patchLo.getX(), patchLo.getY(), patchLo.getZ());
                        // The curve's size is the mean of the two end radii.
                        double diam_mm=0.5*(patchHi.radius+patchLo.radius);
                        curve.setAxis(xyzA, xyzB, diam_mm);
                        curve.initialize();
                        curves.add(curve);
                        Log.LOGGER.debug(STRINGS[21]+CollectionUtils.formatPoint(xyzA.x, xyzA.y, xyzA.z, STRINGS[12])+STRINGS[93]+CollectionUtils.formatPoint(xyzB.x, xyzB.y, xyzB.z, STRINGS[94])+STRINGS[35]+CollectionUtils.formatNumber(Double.valueOf(diam_mm)));
                    }
                }
            }
            Log.LOGGER.debug(STRINGS[51]);
            return;
        }
        Log.LOGGER.error(STRINGS[85]);
    }

    /**
     * Detection used by refineCylinder with the fixed probe, match, candidate and step constants.
     * From probe points it seeds an axis, collects the points inside a probe shape, grows a region
     * over a grid with refits, and checks the final curve against the probe points. It returns a
     * record with curve, ends and solver, or null on cancellation or failure.
     */
    public static EdgeRecord fitCandidatesAll(ViewJob job, List<AbstractTool> tools, boolean respectAccess, int maxAxisFaceNum, Document2 doc, double toolDia_mm, double maxDistMatch_mm, double maxDistCandidates_mm, double maxDiaRatio, Map<OctreeNode2, OctreeNode2> stateCache, int lod) {
        double minCutLen_mm = 0.01;
        Settings settings = doc!=null ? doc.getSettings():null;
        ConfigProvider provider = settings!=null ? settings.getProvider():null;
        Camera notifier = settings!=null ? settings.getCamera():null;
        // Both end points must be set before they bound the probes or the probe cylinder.
        boolean filterEnds = (job.startPoint!=null && job.endPoint!=null);
        Marker marker = null;
        Vec3d [] v3_dir_a = null;
        if (job.direction != null) {
            Vec3d v3_dir = Session2.convertVector(job.direction, job.auxContext, settings);
            Geometry2.isValid(v3_dir);
            v3_dir_a = new Vec3d[] { v3_dir };
        }
        PointD3[] xyz_a=null;
        PointD3 xyzStart = filterEnds ? Session2.resolvePoint(job.startPoint, job.sourceContext, settings):null;
        PointD3 xyzEnd = filterEnds ? Session2.resolvePoint(job.endPoint, job.targetContext, settings):null;
        Vec3d v3_forward = filterEnds ? Geometry2.direction(xyzStart, xyzEnd):null;
        if (job.getOrigin()==null) {
            if (filterEnds) {
                if (v3_forward != null) {
                    double axdist_mm = Geometry2.distance(xyzStart, xyzEnd);
                    // As with the probes elsewhere, AXIAL_STEP sets their spacing; for example a
                    // 1.2 mm segment with a 0.4 step gives 4 probes, 0.4 mm apart.
                    int probeCount = Math.min(1+(int)((float)axdist_mm/maxDiaRatio), Constants.MAX_PROBES);
                    double step_mm = probeCount==1?0.0:axdist_mm/(probeCount-1);
                    xyz_a = new PointD3[probeCount];
                    for (int i=0; i<probeCount; i++) {
                        xyz_a[i] = Geometry2.offset(xyzStart, v3_forward, i*step_mm);
                    }
                } else {
                    xyz_a = new PointD3[] { xyzStart };
                }
            }
        } else {
            xyz_a = new PointD3[] { Session2.resolvePoint(job.getOrigin(), job.getContext(), settings)};
        }
        // Without an origin or both end points there is nowhere to probe.
        if (xyz_a==null) {
            Log.LOGGER.debug(STRINGS[1]);
            return null;
        }

        PointD3 pointOrigin = null, xyzForward = null;
        Vec3d v3_armz = null;
        double maxdist_mm = 0.0;

        if (job.outputPath != null) {
            CollectionUtils.prepareDebugOutput(job.outputPath, STRINGS[23], true);
        }
        Log.LOGGER.debug(STRINGS[37]+xyz_a.length+"");
        SurfacePatch [] detected_a = new SurfacePatch[xyz_a.length];
        // Each probe's best cross-section is found independently; cancellation is checked between
        // probes.
        for (int i=0; i<xyz_a.length; i++) {
            if (ProgressPanel.isActive(job.solver))
                return null;
            detected_a[i] = ViewSampler.findBestView(xyz_a[i], v3_dir_a, toolDia_mm, maxDistMatch_mm, maxDistCandidates_mm, job.limits, settings, job.getItems(), tools, respectAccess, maxAxisFaceNum, job.outputPath, STRINGS[23]+i, true, stateCache, lod);
        }
        // The first and last clustered indices give the axis seed; entries between them contribute
        // only to the mean radius.
        List candidateIdxs = SphereCluster.clusterIndices(detected_a);
        if (!CollectionUtils.isEmpty((Collection) candidateIdxs)) {
            int idx = (Integer) candidateIdxs.get(0);
            SurfacePatch patchTuple = detected_a[idx];
            if (patchTuple == null) {
                Log.LOGGER.error(STRINGS[11]);
                return null;
            }
            xyzForward = new PointD3(patchTuple.getX(), patchTuple.getY(), patchTuple.getZ());
            maxdist_mm = patchTuple.radius;
            pointOrigin = xyz_a[idx];
            if (candidateIdxs.size() == 1) {
                Log.LOGGER.debug(STRINGS[53]);
                v3_armz = new Vec3d(patchTuple.getFrame().getNormal());
                v3_armz.normalize();
            } else {
                SurfacePatch patchBack = detected_a[(Integer) candidateIdxs.get(candidateIdxs.size()-1)];
                PointD3 xyzBack = new PointD3(patchBack.getX(), patchBack.getY(), patchBack.getZ());
                v3_armz = Geometry2.direction(xyzForward, xyzBack);
                // With end points and several sections, a direct span fit is tried first and is
                // returned as soon as it succeeds.
                if (filterEnds) {
                    double radiusSum = 0.0;
                    for (Object afIdx : candidateIdxs) {
                        radiusSum += detected_a[(Integer) afIdx].radius;
                    }
                    EdgeRecord spanRecord = fitSpan(xyzForward, xyzBack, radiusSum/candidateIdxs.size(), settings, job.getItems(), tools, respectAccess, maxAxisFaceNum, stateCache, lod);
                    if (spanRecord != null) {
                        spanRecord.marker = marker;
                        return spanRecord;
                    }
                }
            }
        }
        PointD3 xyzA = null, xyzB = null;
        double maxDistTol = 0.0;
        double sphereDia_mm = 0.2*toolDia_mm;
        Element4 probeShape;
        if (xyzForward != null && v3_armz != null && pointOrigin != null) {
            Log.LOGGER.debug(STRINGS[36]);
            Log.LOGGER.debug(STRINGS[46]+xyzForward);
            Log.LOGGER.debug(STRINGS[96]+v3_armz);
            Log.LOGGER.debug(STRINGS[25]+maxdist_mm);
            // The seed ends lie AXIAL_STEP apart, centred on the first section.
            xyzA = Geometry2.offset(xyzForward, v3_armz, -maxDiaRatio/2.0);
            xyzB = Geometry2.offset(xyzForward, v3_armz, maxDiaRatio/2.0);
            maxDistTol = maxdist_mm;
            probeShape = new BezierCurve(null, settings);
            PointD3 pt0, pt1;
            // End points set the probe cylinder's span through their projections onto the seed
            // axis.
            if (filterEnds) { //then distal points set the bounds of detection
                double tEnd0 = Geometry2.dot(Geometry2.vectorBetween(xyzForward, xyzStart), v3_armz);
                double tEnd1 = Geometry2.dot(Geometry2.vectorBetween(xyzForward, xyzEnd), v3_armz);
                pt0 = Geometry2.offset(xyzForward, v3_armz, tEnd0);
                pt1 = Geometry2.offset(xyzForward, v3_armz, tEnd1);
            } else {
                pt0 = Geometry2.offset(xyzForward, v3_armz, -toolDia_mm/2.0);
                pt1 = Geometry2.offset(xyzForward, v3_armz, toolDia_mm/2.0);
            }
            ((BezierCurve)probeShape).setAxis(pt0, pt1, 1.2*maxdist_mm);
        } else {
            // Without a seed axis, a sphere a fifth of the probe diameter wide is used around the
            // first probe point.
            Log.LOGGER.debug(STRINGS[47]+sphereDia_mm+"");
            pointOrigin = xyz_a[0];
            probeShape = new SphereShape(null, settings);
            ((SphereShape)probeShape).setCenter(pointOrigin, settings, false);
            ((SphereShape)probeShape).setMeasure(0.5*sphereDia_mm, false);
        }
        if (probeShape == null) {
            return null;
        }
        probeShape.initialize();
        probeShape.setName(STRINGS[67], false);

        List toolsCylSlab = new ArrayList<>();
        toolsCylSlab.add(new Filter3(probeShape));
        // Only points inside the probe shape become candidates for growing and for the fallback
        // fit.
        List candidates = FeatureFlags.collectPaths(toolsCylSlab, job.getItems(), tools, settings, lod, respectAccess, maxAxisFaceNum, null, 0, Node2::new, stateCache);
        Log.LOGGER.debug(STRINGS[97]+(candidates!=null?candidates.size():0));
        if (CollectionUtils.isEmpty((Collection) candidates)) {
            Log.LOGGER.debug(STRINGS[17]);
            return null;
        }

        double mag_mm = 0.5*sphereDia_mm;
        Grid grid = new Grid(100, 0.01f, candidates, settings);
        // If no grid cell lies within half the sphere diameter of the probe point, growing cannot
        // start, and null is returned.
        Mode3 node = grid.nearestCell(pointOrigin.x, pointOrigin.y, pointOrigin.z, mag_mm);
        if (node==null) {
            Log.LOGGER.debug(STRINGS[8]);
            return null;
        }
        Expander expander = new Expander(grid, node);
        EdgeRecord detected = new EdgeRecord();
        PointD3 xyzFitA = null, xyzFitB = null;
        SolverBase firstFit = null, bestFit = null;
        int timeOfMinFit = 0;
        int pointCount = 0;
        boolean exceededScans = false, timeToStop = false;
        BoundingBox2 boundsEnds = new BoundingBox2();
        List pointsAll = new ArrayList<>();
        List pointsCur = new ArrayList<>();
        List branchNeighborsAll = new ArrayList<>();
        int iter = 0;
        // Same growing cycle as above: commit after more than MIN_NEW_POINTS new points, refit,
        // and stop on a stall, on MAX_SCANS, or when the expander finishes.
        while (!timeToStop) {
            if (ProgressPanel.isActive(job.solver)) {
                return null;
            }
            List neighborNodes = expander.expand(Constants.EXPAND_BATCH);
            if (expander.isDone()) {
                timeToStop = true;
                break;
            }
            if (neighborNodes != null) {
                branchNeighborsAll.addAll(neighborNodes);
                for (Object neighbor : neighborNodes) {
                    List contour = ((Mode3) neighbor).getPoints();
                    if (contour != null) {
                        pointsCur.addAll(contour);
                    }
                }
            }
            int pointSize2 = pointCount+pointsCur.size();
            if (pointSize2 > pointCount+Constants.MIN_NEW_POINTS) {
                pointCount = pointSize2;
                pointsAll.addAll(pointsCur);
                boundsEnds.addAll(pointsCur);
                pointsCur.clear();
                iter++;
                // Each refit starts from the last accepted ends and radius and must beat the last
                // accepted RMSD.
                EdgeRecord fitResult = refineFit(pointsAll, boundsEnds, xyzA, xyzB, maxDistTol, job.limits.getLowerLimit(), job.limits.getUpperLimit(), maxDiaRatio, detected);
                if (fitResult == null) {
                    continue;
                }
                SolverBase cylTupleBest = fitResult.fit;
                xyzFitA = fitResult.start;
                xyzFitB = fitResult.end;
                detected = fitResult;
                boolean leastNecessaryScans = false;
                if (firstFit == null) {
                    firstFit = cylTupleBest;
                    bestFit = firstFit;
                    timeOfMinFit = iter;
                    int iterOfBest = iter;
                } else if (cylTupleBest.getRmsd() < bestFit.getRmsd()) {
                    bestFit = cylTupleBest;
                    int iterOfBest = iter;
                }
                xyzA = xyzFitA;
                xyzB = xyzFitB;
                maxDistTol = (float)cylTupleBest.getParameters()[4];
                // Stopping is measured from the first accepted fit; with MAX_SCANS 20, the loop
                // stops at pass 20 at the latest once fits are being accepted.
                if (iter>timeOfMinFit+Constants.STALL_SCANS || iter>=Constants.MAX_SCANS) {
                    leastNecessaryScans = true;
                }
                if (leastNecessaryScans) {
                    exceededScans = true;
                    timeToStop = true;
                    break;
                }
            }
            if (!exceededScans && iter <= Constants.MAX_SCANS) {
                continue;
            }
            timeToStop = true;
            break;
        }
        //use either (1) best fit of the scan or (2) a fit over all candidates
        List fitPoints = pointsAll;
        // With no accepted fit, the seed axis over all candidates is used, flagging only the
        // points inside its span.
        if (bestFit==null && xyzA != null && xyzB != null) {
            fitPoints = candidates;
            xyzFitA = new PointD3(xyzA);
            xyzFitB = new PointD3(xyzB);
            bestFit = new LeastSquaresFit();
            bestFit.setParameters(LeastSquaresFit.initialParameters(xyzFitA, xyzFitB, maxDistTol));
            Vec3d v3_forward2 = Geometry2.direction(xyzFitA, xyzFitB);
            double maxx = Geometry2.distance(xyzFitA, xyzFitB);
            short [] inListRng = new short[fitPoints.size()];
            for (int i=0; i<fitPoints.size(); i++) {
                PointF3 xyz2 = ((Point2) fitPoints.get(i)).getPointF();
                double relz = Geometry2.dotComponents(xyz2.x-xyzA.x, xyz2.y-xyzA.y, xyz2.z-xyzA.z, v3_forward2.x, v3_forward2.y, v3_forward2.z);
                inListRng[i] = (short)((relz>0.0 && relz<maxx) ? 1:0);
            }
            double[] minDists = new double[fitPoints.size()];
            bestFit.setInput(fitPoints, inListRng);
            if (Double.isNaN(bestFit.getRmsd())) {
                Log.LOGGER.debug(STRINGS[90]+bestFit.getRmsd());
                return null;
            }
            Log.LOGGER.debug(STRINGS[106]);
        }

        // The curve takes the solver's parameters, then the coverage and probe-distance checks
        // follow.
        if (xyzFitA != null && xyzFitB != null) {
            BezierCurve curve = new BezierCurve(null, settings);
            double[] cylParms = bestFit.getParameters();
            curve.setAxis(xyzFitA, xyzFitB, (float)cylParms[4]);
            curve.applyFit(cylParms, xyzFitA, xyzFitB);
            PointD3 xyz0 = curve.getEndPoint(0, false);
            PointD3 xyz1 = curve.getEndPoint(1, false);
            double radius_mm = 0.5*curve.getDiameter(false);
            double minCoverage = 0.05;
            double pointArea = Constants.POINT_SPACING*Constants.POINT_SPACING;
            // Expected point density over the lateral surface, as in the coverage estimate of the
            // earlier method.
            int expectedPoints = (int)(2*Math.PI*radius_mm*curve.getLength(false)/pointArea);
            int onSurface = 0;
            for (Object pointObj : fitPoints) {
                if (Math.abs(curve.surfaceDistance(((Point2) pointObj).getPoint())) < Constants.SURFACE_TOLERANCE) {
                    onSurface++;
                }
            }
            double coverage = (double)onSurface/expectedPoints;
            //every probe point must lie on the fitted surface
            for (PointD3 xyzProbe : xyz_a) {
                double offSurface = LeastSquaresFit.distanceToCylinder(xyzProbe.x, xyzProbe.y, xyzProbe.z, xyz0.x, xyz0.y, xyz0.z, xyz1.x, xyz1.y, xyz1.z, radius_mm);
                if (Math.abs(offSurface) > minCutLen_mm) {
                    Log.LOGGER.debug(STRINGS[43]+offSurface+STRINGS[64]);
                    return null;
                }
            }
            double fitRadius_mm = bestFit.getParameters()[4];
            Log.LOGGER.debug(STRINGS[77]+(float)fitRadius_mm+STRINGS[10]+bestFit.getRmsd());
            Vec3d v3_forward2 = curve.getDirection(false);
            Log.LOGGER.debug(STRINGS[75]+v3_forward2);
            // Final refit along the curve's direction over all fit points; its parameters are
            // applied only when its RMSD and radius pass.
            if (Geometry2.isValid(v3_forward2) && !CollectionUtils.isEmpty((Collection) fitPoints)) {
                Log.LOGGER.debug(STRINGS[2]+v3_forward2+STRINGS[40]+bestFit.getRmsd());
                PointD3 xyzC = Geometry2.offset(xyzFitA, v3_forward2, curve.getLength(false));
                bestFit.getRmsd();
                bestFit = fitLine(xyzFitA, xyzC, 0.5f * curve.getDiameter(false), fitPoints, false);
                double radiusAfter = bestFit.getParameters()[4];
                if (bestFit!=null && bestFit.getRmsd() < Constants.MAX_RMSD && job.limits.isWithin(radiusAfter)) {
                    curve.applyFit(bestFit.getParameters(), xyzFitA, xyzFitB);
                    Log.LOGGER.debug(STRINGS[62]+bestFit.getRmsd());
                }
            }
            curve.initialize();
            EdgeRecord result = new EdgeRecord();
            result.start = xyzFitA;
            result.end = xyzFitB;
            result.curve = curve;
            result.marker = marker;
            result.fit = bestFit;
            return result;
        }
        return null;
    }

    /**
     * Extends or trims both ends of the curve using a probe of fixed length. Depths of inside and
     * surface points are binned, and a sliding window cuts an end when it is obstructed or has
     * been sparse too often. Each move goes through moveEnd, which can snap an extended end to a
     * matching cross-section; the curve is then fitted to the surfaces.
     */
    public static SolverBase fitEndsChecked(BezierCurve curve, List<AbstractTool> tools, List<AbstractIndex> edges, Tolerance access, boolean justValidate, int maxAxisFaceNum, boolean mutateExisting, Map<OctreeNode2, OctreeNode2> stateCache, int lod, ProgressPanel pm) {
        if (curve==null) {
            Log.LOGGER.error(STRINGS[87]);
            return null;
        }
        Settings settings = curve.getContext();
        boolean [] dirDone = new boolean[2];
        //keep moving each end until a cut-off is found on both sides
        while (!(dirDone[0] && dirDone[1])) {
            for (int idxEnd = 0; idxEnd < 2; idxEnd++) {
                if (ProgressPanel.isActive(pm)) {
                    return null;
                }
                if (dirDone[idxEnd]) {
                    continue;
                }
                PointD3 xyz0 = curve.getEndPoint(0, false), xyz1 = curve.getEndPoint(1, false);
                double maxDia_mm = 0.5 * curve.getDiameter(false);
                Vec3d v3_forward = curve.getDirection(false);
                PointD3 xyzD = idxEnd == 0 ? xyz0 : xyz1;
                Vec3d v3_armz = idxEnd == 0 ? new Vec3d(-v3_forward.x, -v3_forward.y, -v3_forward.z) : new Vec3d(v3_forward);
                double obstProbeDiam_mm = maxDia_mm * Constants.PROBE_RADIUS_RATIO;
                ExportProfile cam = new ExportProfile();
                cam.setOrigin((Tuple3d) xyzD);
                cam.setDirection((Direction3) v3_armz, false);
                // The probe reaches END_LOOKAHEAD plus one window of bins beyond the end, and the
                // histograms are sized to that fixed length rather than to the points found.
                double expectedDetectMax_mm = Constants.END_LOOKAHEAD + Constants.BIN_SIZE * Constants.WINDOW_BINS;
                PointD3 xyzD2 = Geometry2.offset(xyzD, v3_armz, expectedDetectMax_mm);
                BezierCurve probeCurve = new BezierCurve(null, settings);
                probeCurve.setAxis(xyzD, xyzD2, obstProbeDiam_mm);
                probeCurve.initialize();
                List toolsClip = new ArrayList<>();
                toolsClip.add(new Filter3(probeCurve));

                List candidates = FeatureFlags.collectPaths(toolsClip, edges, tools, settings, lod, justValidate, maxAxisFaceNum, null, 0, Node2::new, stateCache);
                if (CollectionUtils.isEmpty((Collection) candidates)) {
                    dirDone[idxEnd]=true;
                    continue;
                }

                double shell_mm = Constants.SHELL_RATIO * maxDia_mm;
                double segLen_mm = Constants.BIN_SIZE;
                int segDens3 = (int) (expectedDetectMax_mm / segLen_mm);
                Histogram offsetsHigh = new Histogram(segDens3, segLen_mm, 0.0), offsetsLow = new Histogram(segDens3, segLen_mm, 0.0);
                for (Object candidateBase : candidates) {
                    PointD3 xyzs = ((Point2) candidateBase).getPoint();
                    double relx = cam.projectX(xyzs),
                            rely = cam.projectY(xyzs),
                            relz = cam.projectDepth(xyzs);
                    // Radial distance is measured from the axis minus half the diameter, so
                    // negative values are inside the surface.
                    double radialDist = Math.sqrt(relx*relx+rely*rely)-maxDia_mm;
                    if (radialDist < -shell_mm) {
                        offsetsHigh.addValue(relz);
                    } else if (radialDist < shell_mm) {
                        offsetsLow.addValue(relz);
                    }
                }
                int cutBin = -1;
                // Minimum surface count per window grows with bin length and with radius. Example:
                // 0.05 mm bins and half-diameter 0.1 give 5 times 2 times 100 = 1000 points.
                double minDensity = segLen_mm / 0.01 * (2.0 * maxDia_mm / 0.1) * 100.0;
                int maxSparseWindows = 5;
                int sparseWindows = 0;
                int lastSparseBin = -1;
                int windowBins = Constants.WINDOW_BINS;
                // When the histogram has no more bins than one window, the scan does not run, and
                // the end extends to the last bin.
                int scanBins = segDens3 - windowBins;
                //slide a window along the axis until it is obstructed or stays too sparse
                for (int bin = 0; bin < scanBins; bin++) {
                    int onSurface = 0;
                    int inside = 0;
                    for (int k = 0; k < windowBins; k++) {
                        onSurface += bin + k < offsetsLow.getBinCount() ? offsetsLow.getBin(bin + k) : 0;
                        inside += bin + k < offsetsHigh.getBinCount() ? offsetsHigh.getBin(bin + k) : 0;
                    }
                    // Sparse windows are counted in total, not in a row, and the last one seen is
                    // remembered as a possible cut.
                    if (onSurface < minDensity) {
                        lastSparseBin = bin;
                        sparseWindows++;
                    }
                    // Obstruction needs more than twice the surface minimum inside the radius.
                    if (inside > 2.0 * minDensity) {
                        Log.LOGGER.debug(STRINGS[34] + idxEnd + STRINGS[6] + bin + STRINGS[65] + inside + STRINGS[5] + minDensity + "");
                        cutBin = bin;
                        break;
                    }
                    // The fifth sparse window cuts at itself, because it was just recorded as the
                    // last sparse bin.
                    if (sparseWindows == maxSparseWindows) {
                        Log.LOGGER.debug(STRINGS[34] + idxEnd + STRINGS[6] + bin + STRINGS[63] + onSurface + STRINGS[20] + minDensity + "");
                        cutBin = lastSparseBin;
                        break;
                    }
                    // On the final window, any earlier sparse window becomes the cut even if fewer
                    // than five were seen.
                    if (bin == scanBins - 1 && lastSparseBin != -1) {
                        cutBin = lastSparseBin;
                        break;
                    }
                }
                boolean extend = false;
                int endBin = cutBin;
                if (endBin == -1) {
                    endBin = segDens3 - 1;
                    extend = true;
                } else {
                    dirDone[idxEnd] = true;
                }
                // The curve is moved in place, and the outer loop reads its updated ends on the
                // next pass.
                curve = moveEnd(curve, idxEnd, endBin * segLen_mm, extend, mutateExisting, candidates, access);
            }
        }
        return curve==null ? null: curve.fitToSurfaces(edges, tools, justValidate, maxAxisFaceNum, stateCache, lod);
    }

    /**
     * Moves one end of the curve outward by the given offset, along the direction away from the
     * other end. When tryProbe is set, the new end is snapped to a cross-section found there if
     * its radius is close to the curve's. hollowProfile, which callers fill with mutateExisting,
     * adds dirty marking and change notices.
     */
    private static BezierCurve moveEnd(BezierCurve curve, int endIdx, double end0Offset_mm, boolean tryProbe, boolean hollowProfile, List<Point2> probePts, Tolerance access) {
        PointD3 xyz0 = curve.getEndPoint(0, false), xyz1 = curve.getEndPoint(1, false);
        double radius_mm = 0.5*curve.getDiameter(false);
        Vec3d v3_forward = curve.getDirection(false), v3_armz = endIdx==0 ? new Vec3d(-v3_forward.x, -v3_forward.y, -v3_forward.z): new Vec3d(v3_forward);
        Settings settings = curve.getContext();
        double obstProbeDiam_mm = radius_mm * Constants.PROBE_RADIUS_RATIO;
        // An offset of zero leaves the end where it is; positive offsets lengthen the curve.
        PointD3 xyz2 = Geometry2.offset(endIdx==0 ? xyz0 : xyz1, v3_armz, end0Offset_mm);
        if (tryProbe) {
            //snap the new end to a matching cross-section if one is found there
            ExportProfile cam = new ExportProfile();
            cam.setOrigin((Tuple3d) xyz2);
            cam.setDirection((Direction3) v3_armz, false);
            // The section search window is twice the obstruction probe size on each side, and it
            // uses only the given probe points.
            SurfacePatch patch = ViewSampler.solveCandidate(cam, 2.0*obstProbeDiam_mm, 2.0*obstProbeDiam_mm, null, settings, probePts, access, null, null, true, Constants.MATCH_DISTANCE, Constants.CANDIDATE_DISTANCE, Constants.SAMPLE_STEP, 0.0, Double.POSITIVE_INFINITY, Constants.SAMPLE_COUNT);
            if (patch != null && ViewSampler.isCloseDefault(patch.radius, radius_mm)) {
                xyz2 = new PointD3(patch.getX(), patch.getY(), patch.getZ());
                Log.LOGGER.debug(STRINGS[78]);
            }
        }
        // The end is set before rebuild, so the rebuilt geometry and later direction reads include
        // the move.
        curve.setEndPoint(endIdx, xyz2);
        curve.rebuild();
        if (hollowProfile) {
            curve.markDirty();
            curve.notifyChange(ChangeKind.RECALCULATE_SHAPE, false);
            curve.setSelected(false);
        }
        return curve;
    }
}
