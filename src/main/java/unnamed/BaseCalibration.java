package unnamed;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.UUID;

/**
 * A calibrated node of the site (a level or floor placed by its calibration points): a scene
 * object whose parts are the calibration points.
 */
public class BaseCalibration extends Node4 implements BindingFactory {

	/**
	 * Static, so all calibrations share one array; null until setCounters is called.
	 */
	private static Counter[] counters;

	/**
	 * Each object gets its own random identifier when it is made.
	 */
	private final UUID identifier = UUID.randomUUID();
	private final List<BaseCalibration> subNodes = new ArrayList<>();
	private final List<Item2> items = new ArrayList<>();
	private final List<Item2> contours = new ArrayList<>();
	private Path directory;
	private String filePath = "";
	private ViewerSettings viewerSettings = ViewerSettings.getInstance();
	private boolean altitude, coordinates;
	private final EnumMap<CalibrationKey, Object> values = new EnumMap<>(CalibrationKey.class);

	/** The counters shared by the tiles of calibrations, when they were loaded; else null. */
	public static Counter[] loadCounters() {
		return counters;
	}

	public static void setCounters(Counter[] loaded) {
		counters = loaded;
	}

	/** The identifier the calibration is stored under. */
	public UUID getIdentifier() {
		return identifier;
	}

	/** The folder of the calibration's files (the description file, the images); the working folder when none is set. */
	public Path getDirectory() {
		// An unset folder resolves to the working folder, made absolute at each call.
		return directory != null ? directory : Paths.get("").toAbsolutePath();
	}

	public void setDirectory(Path directory) {
		this.directory = directory;
	}

	/** The folder the images' paths are taken from. */
	public Path getBaseDir() {
		return getDirectory();
	}

	/** The file describing the calibration, relative to its folder; empty when it has none. */
	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String path) {
		// Null is stored as empty, so filePath is never null and the callers only test isEmpty().
		this.filePath = path == null ? "" : path;
	}

	/** The path of the calibration among the site's: the names from the top, with slashes; with the file's name when asked. */
	public String getPath(boolean withFile) {
		StringBuilder path = new StringBuilder(String.valueOf(getName()));
		// Prepends the name of each calibration above: floor F under site S gives "S/F", with file
		// f.xml "S/F/f.xml".
		for (Node4 up = getParentNode(); up instanceof BaseCalibration; up = up.getParentNode())
			path.insert(0, up.getName() + "/");
		if (withFile && !filePath.isEmpty())
			path.append('/').append(filePath);
		return path.toString();
	}

	/** The calibrations below this one (the floors of a site, the rooms of a floor). */
	public List<BaseCalibration> getSubNodes() {
		return subNodes;
	}

	/** Visits the calibrations below this one in order while the visitor says true; tells whether it visited them all. */
	public boolean forEachChild(java.util.function.Predicate<? super BaseCalibration> visitor) {
		for (BaseCalibration node : subNodes)
			if (!visitor.test(node))
				return false;
		return true;
	}

	/**
	 * The calibration among these (and their sub-calibrations, the deepest first) whose own folder
	 * holds the path; null when none does or the path is null.
	 */
	public static BaseCalibration find(List<BaseCalibration> calibrations, Path path) {
		if (calibrations == null || path == null)
			return null;
		// Both sides are made absolute and normalised, so startsWith compares whole path elements.
		Path p = path.toAbsolutePath().normalize();
		for (BaseCalibration c : calibrations) {
			if (c == null)
				continue;
			// Sub-calibrations are searched before the calibration itself, so the deepest folder
			// holding the path wins over one that encloses it.
			BaseCalibration sub = find(c.getSubNodes(), path);
			if (sub != null)
				return sub;
			if (c.directory != null && p.startsWith(c.directory.toAbsolutePath().normalize()))
				return c;
		}
		return null;
	}

	public void addSubNode(BaseCalibration node) {
		// Null and repeated nodes are ignored.
		if (node != null && !subNodes.contains(node))
			subNodes.add(node);
	}

	/**
	 * The floor the calibration is on: the one below the top calibration on the way to it; for the
	 * top one, its first floor (itself when it has none).
	 */
	public BaseCalibration getFloor() {
		BaseCalibration node = this;
		// Climbs until the parent is the top calibration: for site S, floor F and room R, both R
		// and F give F.
		while (node.getParentNode() instanceof BaseCalibration) {
			BaseCalibration up = (BaseCalibration) node.getParentNode();
			if (!(up.getParentNode() instanceof BaseCalibration))
				return node;
			node = up;
		}
		// Only the top calibration gets here.
		return subNodes.isEmpty() ? this : subNodes.get(0);
	}

	/** Whether a scene (a description file) belongs to the calibration. */
	public boolean hasScene() {
		return !filePath.isEmpty();
	}

	/** Files the item (an image, a place) under the calibration. */
	public void addItem(Item2 item) {
		if (item != null && !items.contains(item))
			items.add(item);
	}

	/** The items (images, places) filed under the calibration, in the order they were added. */
	public List<Item2> getFiledItems() {
		return items;
	}

	/** Whether the item (an image, a place) is one of the calibration's. */
	public boolean matches(Item2 item) {
		return item != null && items.contains(item);
	}

	/** The contours drawn on the calibration. */
	public List<Item2> contours() {
		return contours;
	}

	public ViewerSettings getViewerSettings() {
		return viewerSettings;
	}

	public void setViewerSettings(ViewerSettings settings) {
		this.viewerSettings = settings;
	}

	/** Whether the calibration gives the altitude of its images' points. */
	public boolean supportsAltitude() {
		return altitude;
	}

	/** Whether the calibration places its images by motor and pixel coordinates. */
	public boolean supportsCoordinates() {
		return coordinates;
	}

	public void setSupport(boolean altitude, boolean coordinates) {
		this.altitude = altitude;
		this.coordinates = coordinates;
	}

	/**
	 * Deletes the calibration for the worker: its description file, and its place under the
	 * calibration above it; the worker is told the progress. False when the file can't be deleted.
	 */
	public boolean confirm(DeleteWorker worker) {
		if (!filePath.isEmpty()) {
			Path file = getDirectory().resolve(filePath);
			try {
				// A file that is already gone counts as deleted.
				java.nio.file.Files.deleteIfExists(file);
			} catch (java.io.IOException e) {
				Log.LOGGER.error("cannot delete " + file, e);
				return false;
			}
		}
		if (worker != null)
			worker.accept(50f, getPath(false));
		// Only the list of the calibration above changes here.
		if (getParentNode() instanceof BaseCalibration)
			((BaseCalibration) getParentNode()).subNodes.remove(this);
		return true;
	}

	/** The value of a calibration key (altitudes, image path, motor and pixel coordinates), else the node's property. */
	@Override
	public Object getValue(Key key) {
		// Keys that are no calibration key, and a null key, go to the node's own property.
		CalibrationKey own = key == null ? null : key.as(CalibrationKey.class);
		return own != null ? values.get(own) : getProperty(key);
	}

	/** Sets the value of a calibration key and tells its observers; false for other keys or an unchanged value (unless forced). */
	@Override
	public boolean setValue(Key key, Object value, boolean force) {
		CalibrationKey own = key == null ? null : key.as(CalibrationKey.class);
		if (own == null)
			return false;
		Object previous = values.get(own);
		// Values equal to the stored one, by a null-safe equals, are skipped unless forced; a
		// forced set notifies even when nothing changed.
		if (!force && java.util.Objects.equals(previous, value))
			return false;
		values.put(own, value);
		// Notified after the put, so observers already read the new value and get the old one.
		notifyPropertyChanged(own, previous);
		return true;
	}

	/** Where data imported for the calibration goes: its folder. */
	public Path getLocation() {
		return getDirectory();
	}

	/** Adds a node for the point cloud of the layer settings under the root of a layer tree. */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static TreeNode addPointCloudNode(TreeNode root, Settings item) {
		// The node is returned so the caller can add nodes below it.
		TreeNode node = new TreeNode(new ValueTransferable(item));
		root.addChild(node);
		return node;
	}

	/** Adds a node for a layer loaded on start (its settings) under the root of a layer tree. */
	public static TreeNode addAutoloadNode(TreeNode root, Settings item) {
		return addPointCloudNode(root, item);
	}
}
