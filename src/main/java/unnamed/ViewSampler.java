package unnamed;

import app.math.Direction3;
import app.math.IntPoint;
import org.jogamp.vecmath.Point2d;
import app.math.PointF2;
import app.math.PointD3;
import app.math.Vec2d;
import app.math.Vec3d;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jogamp.vecmath.Tuple3d;

/**
 * Samples candidate view directions and selects a surface patch that is accepted by a
 * {@link Tolerance}.
 * <p>
 * The sampler probes a set of predefined directions, attempting to construct candidate
 * patches using {@link SphereCluster}. Each candidate is validated against a
 * {@link Tolerance} object.
 */
public class ViewSampler {

    /**
     * List of unit directions used when probing candidates (axis directions and
     * normalized diagonals across the X/Y/Z planes).
     */
    public static final List<Vec3d> directions;

    /**
     * Builds a sphere shape at {@code origin}, collects the points found for it and hands them to
     * {@link #searchFromSeeds(PointD3, Settings, List, Vec3d[], Tolerance, double, double, double, Path, String, boolean, double, double, int)}.
     *
     * @return the selected {@link SurfacePatch}, or {@code null} if no points were collected or no patch was found
     */
    public static SurfacePatch findBestView(PointD3 origin, Vec3d[] candidates, double preferredRadius, double radiusThreshold,
                                            double baseOffset, Tolerance tolerance, Settings context, List<AbstractIndex> items,
                                            List<AbstractTool> shells, boolean progressVisible, int targetNodeValue,
                                            Path outputPath, String clusterId, boolean visible,
                                            Map<OctreeNode2, OctreeNode2> workingMap,int DEFAULT_SAMPLE_SIZE) {
        SphereShape shape = new SphereShape(null,context);
        shape.initialize(origin, context, false);
        shape.setMeasure(preferredRadius, false);
        shape.prepare();

        List<AbstractTool> seeds = new ArrayList<>();
        seeds.add(new Filter3(shape, shape.getShapeKey()));

        List points = FeatureFlags.collectPaths(seeds, items, shells, context, DEFAULT_SAMPLE_SIZE, progressVisible, targetNodeValue, null, 0, Node2::new, workingMap);

        if (CollectionUtils.isEmpty(points)) {
            return null;
        }

        return searchFromSeeds(origin, context, points, candidates, tolerance, radiusThreshold, baseOffset,
                SphereFit.DEFAULT_STEP, outputPath, clusterId, visible, 0, Double.POSITIVE_INFINITY, SphereFit.DEFAULT_COUNT);
    }

    /**
     * Attempts to build a surface patch for the given profile via {@link SphereCluster#fromBoundedPoints}
     * and checks the returned patches against the tolerance.
     *
     * @return an accepted {@link SurfacePatch}, or {@code null} if none was found
     */
    public static SurfacePatch solveCandidate(ExportProfile seed, double minWidth, double minHeight,
                                              PointD3 bestDepth, Settings context, List<Point2> candidates,
                                              Tolerance tolerance, Path outputPath, String clusterId,
                                              boolean visible, double preferredRadius, double radiusThreshold,
                                              double baseOffset, double targetNodeValue, double maxFill,
                                              int hitBudget) {
        boolean xDebug = SolverBase.getPrefix() != null;
        SphereCluster cluster = SphereCluster.fromBoundedPoints(seed, minWidth, minHeight, context,
                candidates, baseOffset, 0, 0, outputPath, clusterId, visible, bestDepth,
                preferredRadius, radiusThreshold, targetNodeValue, maxFill, hitBudget);
        List<SurfacePatch> patches = null;

        if (cluster != null) {
            patches = cluster.items;
        }

        ExportProfile profile = cluster != null ? cluster.frame : null;
        if (CollectionUtils.isEmpty(patches) || profile == null) {
            return null;
        }

        if (bestDepth != null) {
            Iterator patchIterator = patches.iterator();
            boolean checkNext = xDebug;
            while (true) {
                if (checkNext && !patchIterator.hasNext()) {
                    if (!xDebug) {
                        break;
                    }
                    return null;
                }
                checkNext = true;
                SurfacePatch patch = (SurfacePatch) patchIterator.next();
                if (patch != null) {
                    if (tolerance.isWithin(patch.radius)) {
                        return patch;
                    }
                }
            }
        }

        double componentSize = Double.POSITIVE_INFINITY;
        SurfacePatch bestPatch = null;
        Iterator patchIterator = patches.iterator();
        boolean checkNext = xDebug;
        while (true) {
            if (checkNext && !patchIterator.hasNext()) {
                break;
            }
            checkNext = true;
            SurfacePatch currentPatch = (SurfacePatch) patchIterator.next();
            boolean isAcceptable = (currentPatch != null) ? tolerance.isWithin(currentPatch.radius) : false;
            if (isAcceptable || !xDebug) {
                double length = Math.sqrt(currentPatch.u * currentPatch.u + currentPatch.v * currentPatch.v);
                if (length < componentSize) {
                    componentSize = length;
                    bestPatch = currentPatch;
                }
                // the first acceptable patch ends the search
                break;
            }
        }

        return bestPatch;
    }

    /**
     * Iterates through the direction candidates and invokes
     * {@link #solveCandidate(ExportProfile, double, double, PointD3, Settings, List, Tolerance, Path, String, boolean, double, double, double, double, double, int)} for each direction until a patch
     * satisfying the tolerance is produced. Without supplied directions, a start direction from
     * {@link #findStartDirection(PointD3, Settings, List, Path)} is tried before the predefined ones.
     *
     * @return the found {@link SurfacePatch}, or {@code null} when no direction gave one
     */
    public static SurfacePatch searchDirections(PointD3 origin, Settings context, List<Point2> candidates,
                                                Vec3d[] extraDirections, Tolerance tolerance, double radiusThreshold,
                                                double baseOffset, double targetNodeValue, Path outputPath,
                                                String clusterId, boolean visible, double maxFill, double hitBudget, int minPoints) {
        boolean xDebug = SolverBase.getPrefix() != null;
        Vec3d[] sampleDirections = extraDirections;
        if (sampleDirections == null) {
            Vec3d startDirection = findStartDirection(origin, context, candidates, outputPath);
            sampleDirections = new Vec3d[directions.size() + (startDirection != null ? 1 : 0)];
            int index = 0;
            if (startDirection != null) {
                sampleDirections[index++] = startDirection;
            }
            Iterator dirIterator = directions.iterator();
            boolean checkNext = xDebug;
            while (true) {
                if (checkNext && !dirIterator.hasNext()) {
                    break;
                }
                checkNext = true;
                sampleDirections[index++] = (Vec3d) dirIterator.next();
            }
        }

        double initialWidth = SphereFit.SEED_SIZE;
        double initialHeight = SphereFit.SEED_SIZE;
        int directionIdx = 0;
        boolean checkBound = xDebug;
        while (true) {
            if (checkBound && directionIdx >= sampleDirections.length) {
                break;
            }
            checkBound = true;

            ExportProfile profile = new ExportProfile();
            profile.setOrigin((Tuple3d) origin);
            profile.setDirection((Direction3) sampleDirections[directionIdx], false);

            String directionLabel = (clusterId != null) ? new StringBuilder(String.valueOf(clusterId)).append("").append(directionIdx).toString() : null;
            SurfacePatch patch = solveCandidate(profile, initialWidth, initialHeight, profile.getCenter(),
                    context, candidates, tolerance, outputPath, directionLabel, visible, radiusThreshold,
                    baseOffset, targetNodeValue, maxFill, hitBudget, minPoints);

            if (patch != null) {
                return patch;
            }
            directionIdx++;
        }

        Log.LOGGER.debug(messages[4]);
        return null;
    }

    /**
     * Chooses an initial search direction from a plane fit. The points close to the fitted plane are
     * projected onto it, gridded, and the cells around the origin are bounded by an
     * {@link OrientedBoundingBox}, whose first axis gives the direction. With an output path a
     * diagnostic image is written.
     *
     * @param origin seed point of the search
     * @param context settings snapshot
     * @param candidates points to analyze
     * @param outputPath optional directory for the diagnostic image
     * @return suggested start {@link Vec3d}, or {@code null} if inference fails
     */
    private static Vec3d findStartDirection(PointD3 origin, Settings context, List<Point2> candidates, Path outputPath) {
        boolean xDebug = SolverBase.getPrefix() != null;
        PlaneFit fit = null;
        PlaneFit bestFit = PlaneFit.fitNear(origin, context, 100, candidates);
        double tolerance = 0.001;
        List<Point2d> projectedPoints = null;
        if (bestFit != null) {
            fit = bestFit;
            if (fit.normal != null) {
                ExportProfile planeProfile = new ExportProfile();
                planeProfile.setOrigin((Tuple3d) origin);
                planeProfile.setDirection((Direction3) fit.normal, false);

                double localMaxX = 0;
                double localMaxY = 0;
                projectedPoints = new ArrayList<Point2d>();
                Point2 visualPoint = null;

                Iterator pointIterator = candidates.iterator();
                boolean checkNext = xDebug;
                while (true) {
                    if (checkNext && !pointIterator.hasNext()) {
                        break;
                    }
                    checkNext = true;
                    visualPoint = (Point2) pointIterator.next();
                    double distance = Math.abs(planeProfile.signedDistance(visualPoint.getX(), visualPoint.getY(), visualPoint.getZ()));
                    if (distance > tolerance) {
                        if (xDebug) {
                            continue;
                        }
                    }
                    double projU = planeProfile.projectU(visualPoint.getX(), visualPoint.getY(), visualPoint.getZ());
                    double projV = planeProfile.projectV(visualPoint.getX(), visualPoint.getY(), visualPoint.getZ());
                    projectedPoints.add(new Point2d(projU, projV));
                    if (Math.abs(projU) > localMaxX) {
                        localMaxX = Math.abs(projU);
                    }
                    if (Math.abs(projV) > localMaxY) {
                        localMaxY = Math.abs(projV);
                    }
                }

                double visualHeight = 2 * localMaxY;
                double visualWidth = 2 * localMaxX;
                PointF2 minCorner = new PointF2(-(float) localMaxX, -(float) localMaxY);
                int columns = (int) Math.ceil(visualWidth / 0.01);
                int rows = (int) Math.ceil(visualHeight / 0.01);
                Grid2 debugGrid = new Grid2(minCorner, columns, rows, 0.01, false);

                debugGrid.addPoints(projectedPoints, 1, null, false, true);
                debugGrid.build();

                IntPoint origCell = debugGrid.toCell(0, 0);
                List neighbors = debugGrid.neighbors(origCell.x, origCell.y, 0, 0);
                Cluster cluster = null;

                if (CollectionUtils.isEmpty(neighbors)) {
                    Log.LOGGER.debug(messages[1]);
                    return null;
                }

                List clusters = (List) debugGrid.getCells().get(neighbors.get(0));
                if (CollectionUtils.isEmpty(clusters)) {
                    Log.LOGGER.debug(messages[2]);
                    return null;
                }

                List<app.math.PointD2> obbInput = new ArrayList<app.math.PointD2>();
                Iterator clusterIterator = clusters.iterator();
                boolean checkCluster = xDebug;
                while (true) {
                    if (checkCluster && !clusterIterator.hasNext()) {
                        break;
                    }
                    checkCluster = true;
                    cluster = (Cluster) clusterIterator.next();
                    List<Integer> memberIds = cluster.getMembers();
                    if (CollectionUtils.isEmpty(memberIds)) {
                        if (xDebug) {
                            continue;
                        }
                    }

                    Iterator memberIterator = memberIds.iterator();
                    boolean checkMember = xDebug;
                    while (true) {
                        if (checkMember && !memberIterator.hasNext()) {
                            break;
                        }
                        checkMember = true;
                        obbInput.add(new app.math.PointD2(projectedPoints.get((Integer) memberIterator.next())));
                    }
                }

                OrientedBoundingBox map = new OrientedBoundingBox(obbInput);

                if (outputPath != null) {
                    int renderWidth = debugGrid.getWidth();
                    int renderHeight = debugGrid.getHeight();
                    BufferedImage img = debugGrid.render(debugGrid.getCells(), renderWidth, renderHeight, 50);
                    BufferedImage imgs = new BufferedImage(renderWidth, renderHeight, img.getType());
                    Graphics2D render = imgs.createGraphics();
                    render.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
                    render.drawImage(img, 0, 0, renderWidth, renderHeight, null);

                    Point2d mia = map.getCornerMinAxis1();
                    Point2d maa = map.getCornerMaxAxis1();
                    IntPoint endpoint1 = debugGrid.toCell(mia.x, mia.y);
                    IntPoint endpoint2 = debugGrid.toCell(maa.x, maa.y);
                    Point2d draw1 = new Point2d(endpoint1.x, renderHeight - 1 - endpoint1.y);
                    Point2d draw2 = new Point2d(endpoint2.x, renderHeight - 1 - endpoint2.y);

                    Point2d mib = map.getCornerMinAxis2();
                    Point2d mab = map.getCornerMaxAxis2();
                    IntPoint endpoint3 = debugGrid.toCell(mib.x, mib.y);
                    IntPoint endpoint4 = debugGrid.toCell(mab.x, mab.y);
                    Point2d draw3 = new Point2d(endpoint3.x, renderHeight - 1 - endpoint3.y);
                    Point2d draw4 = new Point2d(endpoint4.x, renderHeight - 1 - endpoint4.y);

                    EnvironmentUtil.drawLine(render, draw1, draw2, Color.GREEN, null, null);
                    EnvironmentUtil.drawLine(render, draw3, draw4, Color.RED, null, null);

                    render.dispose();
                    ColorUtil.write(imgs, outputPath.resolve(new StringBuilder(messages[3]).append(ImageFormat.JPG.getExtension()).toString()), ImageFormat.JPG);
                }

                Vec2d best = map.getAxis1();
                return planeProfile.toWorldVector(best.x, best.y, 0);
            }
        }

        Log.LOGGER.debug(messages[5]);
        return null;
    }

    /**
     * Helper for asserting approximate equality using the default epsilon constant.
     *
     * @param value actual value
     * @param epsilon expected value
     * @return {@code true} if the values differ by less than the default epsilon relative to the larger value
     */
    public static boolean isCloseDefault(double value, double epsilon) {
        return isCloseWithin(value, epsilon, SphereFit.DEFAULT_EPSILON);
    }

    /**
     * Helper for asserting approximate equality relative to the larger of both values.
     *
     * @param value actual value
     * @param epsilon expected value
     * @param scale scaled epsilon multiplier
     * @return {@code true} if the values are considered equal within {@code scale}
     */
    public static boolean isCloseWithin(double value, double epsilon, double scale) {
        double diff = Math.abs(value - epsilon);
        double largest = Math.max(epsilon, value);
        return diff < scale * largest;
    }

    /**
     * Combines the supplied directions (or, without them, a start direction from
     * {@link #findStartDirection(PointD3, Settings, List, Path)}) with the predefined ones and delegates
     * each to {@link #solveCandidate(ExportProfile, double, double, PointD3, Settings, List, Tolerance, Path, String, boolean, double, double, double, double, double, int)}.
     *
     * @return the first {@link SurfacePatch} found, or {@code null} if no direction gave one
     */
    public static SurfacePatch searchFromSeeds(PointD3 origin, Settings context, List<Point2> candidates,
                                               Vec3d[] candidateDirs, Tolerance tolerance, double radiusThreshold,
                                               double baseOffset, double targetNodeValue, Path outputPath,
                                               String clusterId, boolean visible, double maxFill, double hitBudget, int minPoints) {
        Vec3d[] sampleDirections;
        ExportProfile profile;
        boolean xDebug = SolverBase.getPrefix() != null;
        if (candidateDirs != null) {
            sampleDirections = new Vec3d[directions.size() + candidateDirs.length];
            int index = 0;
            Vec3d[] supplied = candidateDirs;
            int sIndex = 0;
            boolean checkBound = xDebug;
            while (true) {
                if (checkBound && sIndex >= supplied.length) {
                    break;
                }
                checkBound = true;
                sampleDirections[index++] = supplied[sIndex];
                sIndex++;
            }
            Iterator dirIterator = directions.iterator();
            boolean checkNext = xDebug;
            while (true) {
                if (checkNext && !dirIterator.hasNext()) {
                    break;
                }
                checkNext = true;
                sampleDirections[index++] = (Vec3d) dirIterator.next();
            }
        } else {
            Vec3d startDirection = findStartDirection(origin, context, candidates, outputPath);
            sampleDirections = new Vec3d[directions.size() + (startDirection != null ? 1 : 0)];
            int index = 0;
            if (startDirection != null) {
                sampleDirections[index++] = startDirection;
            }
            Iterator dirIterator = directions.iterator();
            boolean checkNext = xDebug;
            while (true) {
                if (checkNext && !dirIterator.hasNext()) {
                    break;
                }
                checkNext = true;
                sampleDirections[index++] = (Vec3d) dirIterator.next();
            }
        }

        double initialWidth = SphereFit.SEED_SIZE;
        double initialHeight = SphereFit.SEED_SIZE;
        int index = 0;
        boolean checkBound = xDebug;
        while (true) {
            if (checkBound && index >= sampleDirections.length) {
                break;
            }
            checkBound = true;

            profile = new ExportProfile();
            profile.setOrigin((Tuple3d) origin);
            profile.setDirection((Direction3) sampleDirections[index], false);

            String directionLabel = (clusterId != null) ? new StringBuilder(String.valueOf(clusterId)).append("").append(index).toString() : null;
            SurfacePatch result = solveCandidate(profile, initialWidth, initialHeight, profile.getCenter(),
                    context, candidates, tolerance, outputPath, directionLabel, visible, radiusThreshold,
                    baseOffset, targetNodeValue, maxFill, hitBudget, minPoints);
            if (result != null) {
                return result;
            }
            index++;
        }

        Log.LOGGER.debug(messages[0]);
        return null;
    }


    private static final String messages[];

    static {
        // decodes the message table, which is stored in two blocks
        String[] decoded = new String[6];
        int count = 0;
        String encodedData = "";
        int encodedLength = "".length();
        char chunkLength = '7';
        int pos = -1;
        int key = 61;
        boolean secondBlock = false;
        java.util.Arrays.fill(decoded, "");
        if (encodedData.length() > 0)
        while (true) {
            pos++;
            char[] data = encodedData.substring(pos, pos + chunkLength).toCharArray();
            int j = 0;
            do {
                int mask;
                switch (j % 7) {
                    case 0:
                        mask = 115;
                        break;
                    case 1:
                        mask = 78;
                        break;
                    case 2:
                        mask = 89;
                        break;
                    case 3:
                        mask = 108;
                        break;
                    case 4:
                        mask = 64;
                        break;
                    case 5:
                        mask = 35;
                        break;
                    default:
                        mask = 51;
                        break;
                }
                data[j] = (char) (data[j] ^ (key ^ mask));
                j++;
            } while (j < data.length);
            decoded[count++] = new String(data).intern();

            pos += chunkLength;
            if (pos < encodedLength) {
                chunkLength = encodedData.charAt(pos);
                continue;
            }
            if (secondBlock) {
                break;
            }
            encodedData = "";
            encodedLength = "".length();
            chunkLength = '7';
            pos = -1;
            key = 66;
            secondBlock = true;
        }

        messages = decoded;

        directions = new ArrayList<>();
        directions.add(Geometry2.unitX());
        directions.add(Geometry2.unitY());
        directions.add(Geometry2.unitZ());

        // Diagonals and their normalized versions
        Vec3d vec = new Vec3d(Geometry2.DIAGONAL, Geometry2.DIAGONAL, 0);
        vec.normalize();
        directions.add(vec);

        vec = new Vec3d(Geometry2.DIAGONAL, -Geometry2.DIAGONAL, 0);
        vec.normalize();
        directions.add(vec);

        vec = new Vec3d(Geometry2.DIAGONAL, 0, Geometry2.DIAGONAL);
        vec.normalize();
        directions.add(vec);

        vec = new Vec3d(Geometry2.DIAGONAL, 0, -Geometry2.DIAGONAL);
        vec.normalize();
        directions.add(vec);

        vec = new Vec3d(0, Geometry2.DIAGONAL, Geometry2.DIAGONAL);
        vec.normalize();
        directions.add(vec);

        vec = new Vec3d(0, Geometry2.DIAGONAL, -Geometry2.DIAGONAL);
        vec.normalize();
        directions.add(vec);
    }
}
