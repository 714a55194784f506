/*
 * Runs in the background to build faces along three groups of sample positions, working against
 * one shared curve context. For each group it steps along the group's axis and places an export
 * profile at each step. It then adds a bounding node to the context just long enough to collect
 * scene points inside it, and fits sphere clusters to those points. Each surface patch of a
 * cluster is linked into a face, nodes the linker reports are invalidated, and each non-null face
 * leaves a marker in the context, so later steps and groups run against the faces already made.
 * Progress is the share of steps taken out of passCount + segmentCount + extraCount.
 */
package unnamed;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jogamp.vecmath.Tuple3d;

import app.math.PointD3;
import app.math.Vec3d;

class GenerateShapesTask extends BackgroundTask {

	private final Filter4 document;
	private final SolverBase model;
	/**
	 * These three counts only set the progress divisor through their sum.
	 */
	private final int passCount, segmentCount, extraCount;
	/**
	 * One axis per group; groupSizes, transforms, startPoints, endPoints, extents and names are
	 * read with the same group index 0 to 2, so each needs at least three entries.
	 */
	private final Vec3d[] groups;
	private final int[] groupSizes;
	private final PointD3[] transforms;
	/**
	 * Distance between consecutive steps; step j sits at j × stepLength along the axis.
	 */
	private final double stepLength;
	private final Vec3d[] startPoints, endPoints, extents;
	private final Settings settings;
	private final String[] names;
	private final Path outputPath;
	/**
	 * Passed unchanged to SphereCluster.fromBoundedPoints.
	 */
	private final double param1, param2, param3, param4;
	/**
	 * Passed to Linker.link for every patch.
	 */
	private final int mode;
	/**
	 * Passed to Linker.link and to Face.configure.
	 */
	private final Archive options;

	GenerateShapesTask(final ProgressPanel progressPanel, final Filter4 document, final SolverBase model,
			final int passCount, final int segmentCount, final int extraCount, final Vec3d[] groups,
			final int[] groupSizes, final PointD3[] transforms, final double stepLength, final Vec3d[] startPoints,
			final Vec3d[] endPoints, final Vec3d[] extents, final Settings settings, final String[] names,
			final Path outputPath, final double param1, final double param2, final double param3, final double param4,
			final int mode, final Archive options) {

		super(progressPanel);
		this.document = document;
		this.model = model;
		this.passCount = passCount;
		this.segmentCount = segmentCount;
		this.extraCount = extraCount;
		this.groups = groups;
		this.groupSizes = groupSizes;
		this.transforms = transforms;
		this.stepLength = stepLength;
		this.startPoints = startPoints;
		this.endPoints = endPoints;
		this.extents = extents;
		this.settings = settings;
		this.names = names;
		this.outputPath = outputPath;
		this.param1 = param1;
		this.param2 = param2;
		this.param3 = param3;
		this.param4 = param4;
		this.mode = mode;
		this.options = options;
	}

	@Override
	public Integer doInBackground() {

		final String prefix = SolverBase.getPrefix();
		super.doInBackground();

		final ProgressPanel progressPanel = getProgressPanel();
		ProgressPanel.start(progressPanel, LocalizedText.format(STRINGS[4]));

		if (progressPanel != null) {
			progressPanel.setIndeterminate(false);
		}

		publishProgress(0);

		// One context shared by every step: bounds are added and removed, face markers stay.
		final CurveContext ctx = new CurveContext(this.document, null, true, STRINGS[6]);
		// The model is prepared once, before any step.
		this.model.prepare();
		Log.LOGGER.debug(STRINGS[0]);

		boolean first = true;
		final List<Face> shapes = new ArrayList<>();

		// Counts steps across all groups and starts at -1, so the first step is 0; it drives
		// progress and the link labels.
		int index = -1;
		final int stepCount = this.passCount + this.segmentCount + this.extraCount;

		// Iterate over the three groups.

		for (int i = 0; i < 3; i++) {
			Log.LOGGER.debug(new StringBuilder(STRINGS[7]).append(i + 1).toString());
			final Vec3d axis = this.groups[i];
			Log.LOGGER.debug(new StringBuilder(STRINGS[2]).append(this.groupSizes[i]).append(STRINGS[3]).toString());

			// Step along the group at equal intervals; without a prefix the first step is taken unchecked.

			for (int j = 0; (j == 0 && prefix == null) || j < this.groupSizes[i]; j++) {
				++index;
				// Float division keeps the fraction from truncating: with counts 4, 3 and 3 the
				// step at index 3 publishes 100 × 3 / 10 = 30.
				publishProgress((int) (100.0f * index / stepCount));
				Log.LOGGER.debug(new StringBuilder(STRINGS[5]).append(j + 1).toString());

				final ExportProfile pf = new ExportProfile();
				// The origin is the group transform applied to the axis at distance j ×
				// stepLength.
				pf.setOrigin((Tuple3d) Geometry2.transform(this.transforms[i], axis, j * this.stepLength));
				pf.configure(this.startPoints[i], this.endPoints[i], false, false);

				// Bounds use 0.6 of the x and y extents and 0.5 of z; extents (10, 10, 4) give
				// radii 6, 6 and 2.
				final double xRad = 0.6 * this.extents[i].x;
				final double yRad = 0.6 * this.extents[i].y;
				final double zRad = 0.5 * this.extents[i].z;
				final Bounds2 bounds = Bounds2.fromProfile(pf, this.settings, xRad, yRad, zRad);

				// The bounds are added only for this collection and removed right after, so they
				// do not affect later steps.
				ctx.addNode(bounds, this.settings, CollisionMode.ISOLATE, 0.0f);
				final List<Point2> points = FeatureFlags.collectFromScene(ctx, this.settings, 0x02, null, 0,
						Node2::new, null);

				ctx.removeNode(bounds);

				// With a prefix set, steps that found no points are skipped; otherwise cluster
				// fitting still runs on them.
				if (CollectionUtils.isEmpty(points) && prefix != null) {
					continue;
				}

				// Group name followed by the 1-based step number.
				final String title = new StringBuilder(String.valueOf(this.names[i])).append(j + 1).toString();
				// Width and height are twice the radii, i.e. 1.2 times the x and y extents.
				final SphereCluster cluster = SphereCluster.fromBoundedPoints(pf, 2 * xRad, 2 * yRad, this.settings,
						points, Constants.minSegmentLength, 0, 0, this.outputPath, title, true, null, this.param1,
						this.param2, this.param3, this.param4, Constants.segmentCount);

				if (cluster != null && !CollectionUtils.isEmpty(cluster.items)) {

					int k = 0;
					for (final SurfacePatch patch : cluster.items) {
						++k;
						final PointD3 origin = new PointD3(patch.getX(), patch.getY(), patch.getZ());
						final Vec3d patchAxis = patch.getFrame().getAxis();

						// A fresh map per patch, filled by Linker.link with the nodes it reports.
						final Map<Point2, OctreeNode2> rejects = new HashMap<>();
						// The label joins STRINGS[1], the 1-based global step index and the
						// 1-based patch number k.
						final Face shape = Linker.link(origin, patchAxis, patch.radius, ctx, this.mode, this.outputPath,
								new StringBuilder(STRINGS[1]).append(index + 1).append("").append(k).toString(),
								rejects, first, this.options);

						// without a prefix the first entry is taken unchecked
						final Iterator<Map.Entry<Point2, OctreeNode2>> entries = rejects.entrySet().iterator();
						for (int n = 0; (n == 0 && prefix == null) || entries.hasNext(); n++) {
							final OctreeNode2 octree = entries.next().getValue();
							// Null values in the map are skipped.
							if (octree != null) {
								octree.invalidate();
							}
						}

						if (shape != null) {
							// Faces are configured with the options only when first is false.
							if (!first) {
								shape.configure(this.options, "", true, true, false, true);
							}

							// The marker, sized at 1.2 times the face's measure, joins the context
							// with EXCLUDE, unlike the ISOLATE bounds used for collection.
							ctx.addNode(shape.createMarker(1.2 * shape.measure(false)), this.settings,
									CollisionMode.EXCLUDE, 0.0f);
							shapes.add(shape);
						}
					}
				}
			}
		}

		Log.LOGGER.debug(STRINGS[8]);
		publishProgress(Math.min(100, 100));
		ProgressPanel.hide(progressPanel);

		return null;
	}

	/**
	 * Texts indexed by doInBackground for the progress title, log lines, labels and the context
	 * name; the static block first sets every slot to an empty string.
	 */
	private static final String[] STRINGS;

	static {
		final String[] s = new String[9];
		int i = 0;
		String data = "";
		int length = data.length();
		int b = 53, c = -1, j = 111;
		boolean second = false;
		java.util.Arrays.fill(s, "");
		if (data.length() > 0)
		while (true) {
			final String string = data.substring(++c, c + b);
			final char[] charArray = string.toCharArray();
			int l = 0;
			do {
				charArray[l] ^= j ^ ( (l) % 7 == 0 ? 'G' : (l) % 7 == 1 ? 'x' : (l) % 7 == 2 ? 'f' : (l) % 7 == 3 ? 19 : (l) % 7 == 4 ? 'b' : (l) % 7 == 5 ? '&' : '|');
				l++;
			} while (l < charArray.length);
			s[i++] = new String(charArray).intern();
			c += b;
			if (c < length) {
				b = data.charAt(c);
				continue;
			}
			if (second) {
				break;
			}
			// the second encoded block has its own chunk length and key
			data = "";
			length = data.length();
			b = 16;
			c = -1;
			j = 29;
			second = true;
		}

		STRINGS = s;
	}
}
