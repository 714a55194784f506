package unnamed;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.stream.Stream;

/**
 * The files of an import, numbered, and the index of their points: names are registered once each
 * and keep the number they got, so that records (and points, by their source id) can refer to their
 * file by number. A folder can be scanned to register its files (and, for a recursive source, those
 * of its subfolders). Each file has a check node: the points of unchecked files are left out when
 * points are collected.
 */
public class FileSource extends Grid {

	/** The check node of each file, by name (the entries of the index). */
	final Map<String, CheckNode> checkNodes = entries;
	/** The options dialog open on the source, if any. */
	OwnedTreeOptionsDialog activeDialog;
	private Filter4 cloud;
	/**
	 * Replaced as a whole by rebuild. Readers take one snapshot and never see a half-built set.
	 */
	private volatile Set<Integer> enabled = ConcurrentHashMap.newKeySet();

	private final Object settings;
	private final boolean recursive;
	private final List<String> names = new ArrayList<>();
	private final Map<String, Integer> numbers = new HashMap<>();

	/** A source for the import settings given. */
	public FileSource(Object settings, boolean recursive) {
		// Settings of any other type are kept, but the grid gets none.
		super(100, HALF_STEP, settings instanceof Settings ? (Settings) settings : null);
		this.settings = settings;
		this.recursive = recursive;
	}

	/** The settings of the import the files belong to. */
	public Object getImportSettings() {
		return settings;
	}

	/** Registers the regular files in the folder, by their paths relative to it. */
	public synchronized void scan(Path folder) throws IOException {
		if (folder == null || !Files.isDirectory(folder))
			return;
		// Depth 1 takes only the folder's direct children.
		try (Stream<Path> files = Files.walk(folder, recursive ? Integer.MAX_VALUE : 1)) {
			// Sorted, so the first scan numbers files in path order. Names are relative: a/b.las
			// under the folder, not the full path.
			files.filter(Files::isRegularFile).sorted().forEach(f -> register(folder.relativize(f).toString()));
		}
	}

	/** Gives the name the next number unless it has one already. */
	public synchronized void register(String name) {
		// A name keeps its first number, and numbers are never reused.
		if (name != null && !numbers.containsKey(name)) {
			// The number is the position in the list: the third distinct name gets 2.
			numbers.put(name, names.size());
			CheckNode node = new CheckNode(names.size(), name);
			// New files start checked and enabled, under the same number as their node.
			node.setChecked(true);
			entries.put(name, node);
			enabled.add(names.size());
			names.add(name);
		}
	}

	/** The number of the name, -1 if it was never registered. */
	public synchronized int indexOf(String name) {
		Integer n = numbers.get(name);
		return n == null ? -1 : n;
	}

	/** The number of files registered. */
	public synchronized int getFileCount() {
		return names.size();
	}

	public CheckNode getCheckNode(String name) {
		return findEntry(name);
	}

	/** The point cloud of the files. */
	public Filter4 getCloud() {
		return cloud;
	}

	public Filter4 getFilter() {
		return cloud;
	}

	public void setCloud(Filter4 cloud) {
		this.cloud = cloud;
	}

	@Override
	public Filter4 getStatistics() {
		return cloud;
	}

	@Override
	public boolean isReady() {
		return getFileCount() > 0;
	}

	@Override
	public String getDescription() {
		return getFileCount() + " files";
	}

	/** Takes the check states of the files again: the numbers of the checked ones. */
	@Override
	public synchronized void rebuild() {
		// Built aside and then swapped in, so collect keeps reading the old set until this one is
		// complete.
		Set<Integer> checked = ConcurrentHashMap.newKeySet();
		for (CheckNode node : entries.values())
			if (node.isChecked())
				checked.add(node.value);
		enabled = checked;
	}

	/** Takes the check states again, in the background. */
	public CompletableFuture<Void> reload() {
		return CompletableFuture.runAsync(this::rebuild);
	}

	/**
	 * Adds to the list the points of checked files that the tools take (see {@link #populate}), each
	 * changed by the function, up to the limit; then sets the task's progress.
	 */
	public void collect(List<AbstractTool> tools, List<AbstractTool> excluded, List<Point2> out, int mode, int limit,
			boolean random, int count, BackgroundTask task, int progress, Function<? super Point2, Point2> adjust,
			Map<OctreeNode2, OctreeNode2> trees) {
		List<Point2> found = new ArrayList<>();
		populate(tools, excluded, found, random, count, adjust, 1);
		Set<Integer> files = enabled;
		for (Point2 point : found) {
			// Points already in the list count toward the limit.
			if (out.size() >= limit)
				break;
			// Points of unchecked or unregistered files are left out.
			if (files.contains(point.getSourceId()))
				out.add(adjust != null ? adjust.apply(point) : point);
		}
		// Progress is set even when the limit stopped the loop early.
		if (task != null)
			task.setProgress(progress);
	}

	/**
	 * Registers the source file and counts its points in the index that the quality accepts. The
	 * result holds the count under {@code count} and the models read under {@code models} (none for
	 * a file of points). Null when the task was stopped.
	 */
	public ConfigStore load(List<Filter3> filters, boolean replace, int level, Path source, BackgroundTask task,
			ProjectFile host, Acceptor quality, PointListFormat format) {
		// Registered by file name alone, so same-named files in different folders share one
		// number.
		register(source.getFileName().toString());
		int file = indexOf(source.getFileName().toString());
		int[] count = new int[1];
		// Every cell is read. The points of other files and kinds the quality refuses are not
		// counted.
		forEachCell(cell -> {
			for (Point2 point : cell.getPoints())
				if (point.getSourceId() == file && (quality == null || quality.accepts(point.getKind())))
					count[0]++;
		});
		// Cancellation is checked only after counting, and the file stays registered.
		if (task != null && task.isCancelled())
			return null;
		ConfigStore result = new ConfigStore();
		result.set("count", count[0]);
		// The model set is always empty here.
		result.set("models", new ModelSet());
		return result;
	}
}
