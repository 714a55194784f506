package unnamed;

import java.awt.Color;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jogamp.vecmath.Tuple3d;

import app.math.PointD3;
import app.math.Vec3d;

class ExportMeshTask extends BackgroundTask {
    private final Filter4 settings;
    private final double sampleSpacing;
    private final double tolerance;
    private final boolean optimized;

    private final SolverBase solver;

    private final int innerSteps, middleSteps, outerSteps;

    private final Settings document;
    private final String[] names;
    private final Archive selection;
    private final Color[] colors;
    private final Vec3d[] origins;
    private final int[] counts;
    private final PointD3[] points;
    private final double spacing;
    private final Vec3d[] startDirections, endDirections;
    private final Vec3d[] sizes;
    private final Path outputDir;

    private final double minLength, maxLength, minRadius, maxRadius;

    private static final String[] STRINGS;

    // decodes the string table
    static {
        final String[] decoded = new String[14];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        char partLength = '\u0007';
        int offset = -1;
        int key = 20;
        boolean lastBlock = false;
        java.util.Arrays.fill(decoded, "");
        if (data.length() > 0)
        while (true) {
            offset++;
            final char[] chars = data.substring(offset, offset + partLength).toCharArray();
            int index = 0;
            do {
                final int mask;
                switch (index % 7) {
                    case 0:
                        mask = 58;
                        break;
                    case 1:
                        mask = 114;
                        break;
                    case 2:
                        mask = 60;
                        break;
                    case 3:
                        mask = 18;
                        break;
                    case 4:
                        mask = 113;
                        break;
                    case 5:
                        mask = 81;
                        break;
                    default:
                        mask = 12;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((offset += partLength) < dataLength) {
                partLength = data.charAt(offset);
                continue;
            }
            if (lastBlock) {
                break;
            }
            data = "";
            dataLength = data.length();
            partLength = '\t';
            offset = -1;
            key = 69;
            lastBlock = true;
        }
        STRINGS = decoded;
    }

    ExportMeshTask(ProgressPanel progress, Filter4 settings, double sampleSpacing, double tolerance,
                   boolean optimized, SolverBase solver, int innerSteps, int middleSteps, int outerSteps,
                   Settings document, String[] names, Archive selection, Color[] colors,
                   Vec3d[] origins, int[] counts, PointD3[] points, double spacing, Vec3d[] startDirections, Vec3d[] endDirections,
                   Vec3d[] sizes, Path outputDir, double minLength, double maxLength, double minRadius, double maxRadius) {
        super(progress);
        this.settings = settings;
        this.sampleSpacing = sampleSpacing;
        this.tolerance = tolerance;
        this.optimized = optimized;
        this.solver = solver;
        this.innerSteps = innerSteps;
        this.middleSteps = middleSteps;
        this.outerSteps = outerSteps;
        this.document = document;
        this.names = names;
        this.selection = selection;
        this.colors = colors;
        this.origins = origins;
        this.counts = counts;
        this.points = points;
        this.spacing = spacing;
        this.startDirections = startDirections;
        this.endDirections = endDirections;
        this.sizes = sizes;
        this.outputDir = outputDir;
        this.minLength = minLength;
        this.maxLength = maxLength;
        this.minRadius = minRadius;
        this.maxRadius = maxRadius;
    }

    @Override
    public Integer doInBackground() {
        final String export = SolverBase.getPrefix();
        super.doInBackground();
        final ProgressPanel progress = getProgressPanel();
        ProgressPanel.start(progress, LocalizedText.format(STRINGS[6], new Object[0]));
        if (progress != null)
            progress.setIndeterminate(false); // computing progress percentage
        int percent = 0;
        publishProgress(percent);

        final CurveContext context = new CurveContext(settings, null, true, STRINGS[8]);

        final ViewJob viewJob = new ViewJob(true, sampleSpacing, tolerance);
        final double fineTolerance = Constants.fineTolerance;
        final int iterations = Constants.iterations;
        final double epsilon = Constants.epsilon;
        final double scaleFactor = Constants.scaleFactor;
        if (optimized) {
            Constants.fineTolerance = 0.002;
            Constants.iterations = 5;
            Constants.epsilon = 0.2;
            Constants.scaleFactor = 1.2;
            Constants.apply();
        }

        solver.prepare();

        final PointD3 collision = new PointD3();
        Log.LOGGER.debug(STRINGS[5]);
        final Map<Integer, List<BezierCurve>> chainMap = new HashMap<>();
        final Map<Node4, BezierCurve> tunnelMap = new HashMap<>();
        int trial = -1;
        final int trialCount = middleSteps + innerSteps + outerSteps;
        for (int m = 0; m < 3; ++m) {
            Log.LOGGER.debug(STRINGS[13] + (m + 1));
            final Document2 layer = document.getLayers().addLayer(STRINGS[4] + names[m], selection.getRootNode());
            layer.getStyle().setColor(colors[m]);
            final Document2 subLayer = document.getLayers().addLayer(STRINGS[0], layer.getRootNode());
            subLayer.getStyle().setColor(colors[m]);
            final Document2 outer = document.getLayers().addLayer(STRINGS[12], layer.getRootNode());
            outer.getStyle().setColor(colors[m]);
            final List<OctreeNode2> tiles = new ArrayList<>();
            final List<BezierCurve> tubes = new ArrayList<>();
            chainMap.put(m, tubes);
            final Vec3d direction = origins[m];
            final List<List<SurfacePatch>> chains = new ArrayList<>();
            Log.LOGGER.debug(STRINGS[11] + counts[m] + STRINGS[2]);
            for (int i = 0; i < counts[m]; ++i) {
                ++trial;
                publishProgress((int) (100f * trial / trialCount));
                Log.LOGGER.debug(STRINGS[3] + (i + 1));
                final PointD3 basis = VectorMath.offsetAlong(points[m], direction, i * spacing);
                final ExportProfile profile = new ExportProfile();
                profile.setOrigin((Tuple3d) basis);
                final boolean lineA = false;
                final boolean lineB = false;
                profile.configure(startDirections[m], endDirections[m], lineA, lineB);
                {
                    final double sx = 0.6 * sizes[m].x;
                    final double sy = 0.6 * sizes[m].y;
                    final double sz = 0.5 * sizes[m].z;
                    final Bounds2 node = Bounds2.fromProfile(profile, document, sx, sy, sz);
                    context.addNode(node, document, CollisionMode.ISOLATE, 0.0F);
                    final List<Point2> candidates = FeatureFlags.collectFromScene(context, document, 2, null, 0, Node2::new, null);
                    context.removeNode(node);
                    if (CollectionUtils.isEmpty(candidates) && export != null)
                        continue;
                    final String name = names[m] + (i + 1);
                    final SphereCluster value = SphereCluster.fromBoundedPoints(profile, 2.0 * sx, 2.0 * sy, document, candidates, Constants.minSegmentLength, 0.0, 0.0,
                            outputDir, name, true, null, minLength, maxLength, sampleSpacing, tolerance, Constants.segmentCount);
                    if (value != null && !CollectionUtils.isEmpty(value.items)) {
                        chains.add(value.items);
                    }
                }
            }

            {
                final List<List<SurfacePatch>> groups = SphereCluster.chainGroups(chains, minRadius, maxRadius, false, true);
                if (!CollectionUtils.isEmpty(groups)) {
                    Log.LOGGER.debug(STRINGS[7] + names[m] + STRINGS[10] + groups.size() + STRINGS[9]);
                    int cycle = 0;
                    for (List<SurfacePatch> group : groups) {
                        ++cycle;
                        final PointD3[] items = SphereCluster.endpointsOfChain(group);
                        double width = 0.0;
                        for (SurfacePatch item : group)
                            width += item.radius;
                        width /= group.size();
                        final BezierCurve tube = new BezierCurve(null, document);
                        tube.setName(names[m] + cycle, false);
                        tube.setAxis(items[0], items[1], width);
                        tube.normalize();
                        if (optimized) {
                            ShapeFitter.fitFromHandle(tube, context, viewJob.limits, false, null, 2, null);
                        }
                        tube.attach(outer.getStyle(), "", true, true, false, true);
                        tubes.add(tube);
                        final BezierCurve batch = new BezierCurve(null, document);
                        batch.setAxis(items[0], items[1], 1.2 * width);
                        batch.normalize();
                        tunnelMap.put(tube, batch);
                    }
                }
            }
        }
        if (optimized) { // restore prior values
            Constants.fineTolerance = fineTolerance;
            Constants.iterations = iterations;
            Constants.epsilon = epsilon;
            Constants.scaleFactor = scaleFactor;
            Constants.apply();
        }
        Log.LOGGER.debug(STRINGS[1]);
        final int progress0 = Math.min(100, 100);
        publishProgress(progress0);
        ProgressPanel.hide(progress);
        return null;
    }
}
