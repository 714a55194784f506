/*
 * Runs in the background to turn the points of a document's octree into one mesh made of densely
 * filled grid cells. It picks an octree level from the radius, walks the tree and loads the
 * wrapped points of every node one level below that into a grid built from the radius. Once the
 * grid has counted neighbourhoods, only cells whose stored count exceeds a threshold append to the
 * mesh. The resulting bundle is inserted into the active document and announced as an added item,
 * with progress reported at 0, 50, 75 and 100.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import app.math.PointD3;

class CollectNeighborsTask extends BackgroundTask {

	/**
	 * Neighbourhood radius; it chooses the octree level searched and is also handed to the grid.
	 */
	private final double radius;
	private final Filter4 document;
	/**
	 * Supplies the active view whose document receives the new node.
	 */
	private final Settings settings;

	CollectNeighborsTask(final ProgressPanel panel, final Filter4 document, final double radius, final Settings settings) {
		super(panel);
		this.document = document;
		this.radius = radius;
		this.settings = settings;
	}

	@Override
	public Integer doInBackground() {

		super.doInBackground();

		final ProgressPanel panel = getProgressPanel();
		ProgressPanel.start(panel, LocalizedText.format(STRINGS[1]));

		// ProgressPanel.start is given the panel even when it is null, but setIndeterminate needs
		// this check.
		if (panel != null) {
			panel.setIndeterminate(false);
		}

		publishProgress(0);
		// Points are gathered from nodes at depth level + 1.
		int level = this.document.getLevel(this.radius);
		Log.LOGGER.debug(new StringBuilder(STRINGS[2]).append(level).toString());
		final Grid grid = new Grid(100, this.radius, null);
		// A counter object, because the lambda below cannot assign a captured local variable.
		final Counter2 counter = new Counter2(0L);

		// Returning true lets the walk go deeper; nodes deeper than level + 1 return false at
		// once, so points come only from depth level + 1 (with level 3, depth-4 nodes contribute
		// and depth-5 nodes are rejected).
		this.document.getRoot().visit(node -> {

			if (!(node instanceof OctreeNode2)) {
				return false;
			}

			final int depth = node.getDepth();

			if (depth > level + 1) {
				return false;
			}

			if (depth == level + 1) {
				// Each point is wrapped in a new Node2; a null result is neither added nor
				// counted.
				final List<Point2> neighbors = ((OctreeNode2) node).collectAll((Function<Point2, Point2>) Node2::new);
				if (neighbors != null) {
					grid.addPoints(neighbors);
					counter.set(counter.get() + neighbors.size());
				}
			}

			return true;
		});

		// The grid is rebuilt only after all points are in and before counts are accumulated.
		grid.rebuild();
		Log.LOGGER.debug(new StringBuilder(STRINGS[5]).append(counter.get()).toString());
		publishProgress(50);

		// With r = 1 the neighbourhood is 3 × 3 × 3 = 27 cells, and 0.8 × 27 = 21.6 truncates to
		// 21, so a cell needs a count of 22 or more.
		final int r = 1;

		// 80% of a (2r + 1)^3 neighbourhood
		final int threshold = (int) (0.8 * ((int) Math.pow(2 * r + 1, 3)));
		// Uses the same r the threshold was derived from.
		grid.accumulateCounts(r);
		publishProgress(75);

		final Bundle bundle = new Bundle(null);
		bundle.items = new ArrayList<>();

		// The bundle holds this single mesh, and every qualifying cell appends to it.
		final Mesh mesh = new Mesh("");
		bundle.items.add(mesh);
		bundle.mode = Mode3.DEFAULT;

		final List<PointD3> pointList = new ArrayList<>();

		grid.forEachCell(cell -> {

			// Cells without ConfigStore data are skipped.
			if (cell.getData() == null || !(cell.getData() instanceof ConfigStore)) { return; }
			final ConfigStore config = cell.getData();
			config.getInt(STRINGS[0], 0);
			// A missing value defaults to 0, which never exceeds the threshold.
			final int meshId = config.getInt(STRINGS[6], 0);

			if (meshId > threshold) {
				cell.appendTo(mesh, pointList, null, false, null, grid);
			}
		});

		// An empty point list leaves points null, and then nothing is inserted.
		bundle.points = !CollectionUtils.isEmpty(pointList) ? pointList.toArray(new PointD3[pointList.size()]) : null;
		bundle.build();

		if (bundle.points != null) {
			final Document2 doc = this.settings.getActive().open(true).getDocument();
			final Node4 node = bundle.create(true, AppContext3.current(), Session2.lookup(doc, Settings.class), true, false);
			node.setAttribute(STRINGS[4], false);

			// The node is inserted before ITEM_ADDED fires, so listeners find it already in the
			// tree.
			doc.getTree().insert(node, doc, new Option2(true, false, false), false, -1, null);
			doc.getEvents().fire(ChangeKind.ITEM_ADDED, doc, false, node);
		}

		Log.LOGGER.debug(STRINGS[3]);
		publishProgress(Math.min(100, 100));
		ProgressPanel.hide(panel);

		return null;
	}

	/**
	 * Texts indexed by doInBackground for the progress title, log lines and keys; the static block
	 * first sets every slot to an empty string.
	 */
	private static final String[] STRINGS;

	static {
		final String[] s = new String[7];
		int i = 0;
		String data = "";
		int length = data.length();
		int b = 16, c = -1, j = 116;
		boolean second = false;
		java.util.Arrays.fill(s, "");
		if (data.length() > 0)
		while (true) {
			final String string = data.substring(++c, c + b);
			final char[] charArray = string.toCharArray();
			int l = 0;
			do {
				charArray[l] ^= j ^ ( (l) % 7 == 0 ? 'H' : (l) % 7 == 1 ? '=' : (l) % 7 == 2 ? 't' : (l) % 7 == 3 ? 'm' : (l) % 7 == 4 ? '+' : (l) % 7 == 5 ? 7 : 'y');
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
			b = 20;
			c = -1;
			j = 27;
			second = true;
		}

		STRINGS = s;
	}
}
