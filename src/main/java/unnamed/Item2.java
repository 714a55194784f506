package unnamed;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

import app.image.Listener;
import app.math.Matrix4Store;
import app.math.PointD3;
import app.math.Vec3d;

/**
 * A located item of a project: a scan position or image with its place and orientation (a
 * transform from its own coordinates to the project's), its file, its descriptive data and
 * properties, the item it is linked or paired with, and the listeners that follow it.
 */
public class Item2 {

	/**
	 * Atomic, so items created concurrently still get distinct ids. The first id is 1.
	 */
	private static final AtomicLong ids = new AtomicLong();

	private final long id = ids.incrementAndGet();
	/**
	 * Copy-on-write lets listeners be added or removed while the list is being iterated. The
	 * contains check keeps each listener only once.
	 */
	private final List<Object> listeners = new CopyOnWriteArrayList<>();
	private final ObjectProperties properties = new ObjectProperties();
	private String name = "", title = "", author = "", description = "", comment = "", layerName = "", baseName = "";
	private Settings settings;
	private Item2 parent, linked, partner;
	private Path path;
	private Matrix4Store matrix;
	private PointD3 anchor;
	private Date date = new Date();
	private ColorMode colorMode;
	private int number, orientation, zoom, alpha = 255;
	private double angle, tilt;
	private boolean flagged, highlighted, active = true, pinned, displaced, tiled, modified, measurable = true;
	private ExportMode exportMode;

	public Item2() {
	}

	public Item2(String name, Settings settings) {
		setName(name);
		this.settings = settings;
	}

	/** The item of the file, named after it. */
	public Item2(Path path) {
		this(path, null);
	}

	public Item2(Path path, Settings settings) {
		this.path = path;
		this.settings = settings;
		Path file = path == null ? null : path.getFileName();
		setName(file == null ? "" : file.toString());
	}

	/** The item of the file; with check, it is flagged when the file is not there. */
	public Item2(Path path, Settings settings, boolean check) {
		this(path, settings);
		// Without check, a missing file does not flag the item.
		if (check && (path == null || !java.nio.file.Files.exists(path)))
			flagged = true;
	}

	/** A new item for the file of the path. */
	public static Item2 create(String path) {
		Item2 item = new Item2();
		if (path != null && !path.isEmpty()) {
			item.path = Paths.get(path);
			Path file = item.path.getFileName();
			// A path with no file name part, such as a root, keeps the whole string as the name.
			item.setName(file == null ? path : file.toString());
		}
		return item;
	}

	/** A copy with the same data, place and properties, but its own id and no listeners. */
	public Item2 copy() {
		// The copy draws a new id and has no listeners. linked, partner, colorMode, formats, file
		// handler and the other flags besides flagged stay at their defaults.
		Item2 c = new Item2(name, settings);
		c.title = title;
		c.author = author;
		c.description = description;
		c.comment = comment;
		c.layerName = layerName;
		c.baseName = baseName;
		c.parent = parent;
		c.path = path;
		c.matrix = matrix == null ? null : new Matrix4Store(matrix);
		c.anchor = anchor == null ? null : new PointD3(anchor);
		c.date = date;
		c.number = number;
		c.orientation = orientation;
		c.angle = angle;
		c.tilt = tilt;
		c.flagged = flagged;
		c.properties.putAll(properties);
		return c;
	}

	// ---- identity and description ----

	public long getId() {
		return id;
	}

	public String getKey() {
		// An unnamed item falls back to its id, so keys stay distinct.
		return name.isEmpty() ? String.valueOf(id) : name;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		// Null becomes "", so the text fields can be tested with isEmpty without a null check.
		this.name = Objects.toString(name, "");
	}

	public String getLabel() {
		return title.isEmpty() ? name : title;
	}

	public String getDefaultLabel() {
		return name;
	}

	public String getDisplayName() {
		return layerName.isEmpty() ? getLabel() : layerName + " / " + getLabel();
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = Objects.toString(title, "");
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = Objects.toString(author, "");
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = Objects.toString(description, "");
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = Objects.toString(comment, "");
	}

	public int getNumber() {
		return number;
	}

	public void setNumber(int number) {
		this.number = number;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		// Null is ignored, so the date is never null.
		if (date != null)
			this.date = date;
	}

	public String getLayerName() {
		return layerName;
	}

	public void setLayerName(String layerName) {
		this.layerName = Objects.toString(layerName, "");
	}

	public String getBaseName() {
		return baseName.isEmpty() ? name : baseName;
	}

	public void setBaseName(String baseName) {
		this.baseName = Objects.toString(baseName, "");
	}

	public ObjectProperties getProperties() {
		return properties;
	}

	public Object getProperty(String key) {
		return properties.get(key);
	}

	/** Sets a property; returns whether its value changed. */
	public boolean applyProperty(String key, String value) {
		Object old = properties.get(key);
		// Setting the same value again returns false and leaves modified unchanged.
		if (Objects.equals(old, value))
			return false;
		properties.put(key, value);
		modified = true;
		return true;
	}

	// ---- owners and relations ----

	public Settings getSettings() {
		return settings;
	}

	public Settings getOwnerSettings() {
		return settings != null ? settings : parent != null ? parent.getOwnerSettings() : null;
	}

	public void setSettings(Settings settings) {
		this.settings = settings;
	}

	public Project2 getProject() {
		return getOwnerSettings();
	}

	public Item2 getParent() {
		return parent;
	}

	public void setParent(Item2 parent) {
		this.parent = parent;
	}

	public Item2 getLinked() {
		return linked;
	}

	public void setLinked(Item2 linked) {
		this.linked = linked;
	}

	public boolean isPaired() {
		return partner != null;
	}

	public Item2 getPartner() {
		return partner;
	}

	/** Pairs the two items with each other (null undoes the pairing). */
	public void setPartner(Item2 other) {
		// The old partner is released only if it still points back at this item, so its newer
		// pairing is left alone.
		if (partner != null && partner.partner == this)
			partner.partner = null;
		partner = other;
		if (other != null)
			other.partner = this;
	}

	public boolean isSameAs(Item2 other) {
		// && binds tighter than ||, so this means the same object, or an equal name together with
		// an equal path (both paths may be null).
		return other != null && (other == this || name.equals(other.name) && Objects.equals(path, other.path));
	}

	/** Whether both items show the same image file. */
	public boolean isSameImage(Item2 other) {
		return other != null && path != null && path.equals(other.path);
	}

	// ---- state ----

	public ColorMode getColorMode() {
		return colorMode;
	}

	public void setColorMode(ColorMode mode) {
		this.colorMode = mode;
	}

	public boolean isUhd() {
		return colorMode == ColorMode.UHD;
	}

	/** Whether the item's file is there to be shown. */
	public boolean isSupported() {
		return path != null && java.nio.file.Files.isRegularFile(path);
	}

	/** Whether the item is linked to another one (its live counterpart). */
	public boolean isConnected() {
		return linked != null;
	}

	public long getSessionId() {
		return id;
	}

	/** A file name from the prefix, the item's base name and number, and the suffix. */
	public String buildName(String prefix, String separator, String suffix) {
		// Null parts become empty. For example, "scan_", base "A", "-", number 7 and ".jpg" give
		// "scan_A-7.jpg".
		return Objects.toString(prefix, "") + getBaseName() + Objects.toString(separator, "") + number
				+ Objects.toString(suffix, "");
	}

	public int getPageNumber() {
		return number;
	}

	public int getValueIndex() {
		return number;
	}

	/** The flagged twin of the item: a copy that is flagged (the item itself if it is). */
	public Item2 toFlagged() {
		if (flagged)
			return this;
		Item2 c = copy();
		c.flagged = true;
		// The twin is linked back to this item, so resolve(twin, false) finds the plain item
		// again. Each call makes a new copy with a new id.
		c.linked = this;
		return c;
	}

	/**
	 * The item to show for the locator: its flagged twin when {@code flagged}, else the plain item
	 * (the original of a flagged twin).
	 */
	public static Item2 resolve(Item2 item, boolean flagged) {
		if (item == null)
			return null;
		if (flagged)
			return item.toFlagged();
		// A flagged item with no link is returned as it is.
		return item.flagged && item.linked != null ? item.linked : item;
	}

	public boolean isFlagged() {
		return flagged;
	}

	public void setFlagged(boolean flagged) {
		this.flagged = flagged;
	}

	public boolean isHighlighted() {
		return highlighted;
	}

	public void setHighlighted(boolean highlighted) {
		this.highlighted = highlighted;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public boolean isPinned() {
		return pinned;
	}

	public void setPinned(boolean pinned) {
		this.pinned = pinned;
	}

	public boolean isDisplaced() {
		return displaced;
	}

	public void setDisplaced(boolean displaced) {
		this.displaced = displaced;
	}

	public boolean isMeasurable() {
		return measurable;
	}

	public void setMeasurable(boolean measurable) {
		this.measurable = measurable;
	}

	public boolean isTiled() {
		return tiled;
	}

	public void setTiled(boolean tiled) {
		this.tiled = tiled;
	}

	/** Which image the document's tiles were made from: the scan, the high-resolution image or both. */
	public void setExportMode(ExportMode exportMode) {
		this.exportMode = exportMode;
	}

	public boolean isModified() {
		return modified;
	}

	public void setModified(boolean modified) {
		this.modified = modified;
	}

	/** Same as {@link #setModified(boolean)}: the item's view has to be drawn again. */
	public void setDirty(boolean dirty) {
		setModified(dirty);
	}

	/** Whether the scene item is seen from this item: this one is active and the item spans the threshold angle (radians) at least. */
	public boolean isVisible(SceneItem item, float threshold) {
		Coordinate2 extent = item.getExtent();
		// Either side of the extent reaching the threshold is enough. An inactive item sees
		// nothing.
		return active && extent != null && Math.max(extent.x, extent.y) >= threshold;
	}

	/** Marks the current values as saved. */
	public void commit() {
		modified = false;
	}

	public int getOrientation() {
		return orientation;
	}

	public void setOrientation(int orientation) {
		this.orientation = orientation;
	}

	public int getZoom() {
		return zoom;
	}

	public void setZoom(int zoom) {
		this.zoom = zoom;
	}

	public int getAlpha() {
		return alpha;
	}

	public void setAlpha(int alpha) {
		// Clamped to 0..255: 300 becomes 255 and -5 becomes 0.
		this.alpha = Math.max(0, Math.min(255, alpha));
	}

	public double getAngle() {
		return angle;
	}

	/** Turns the item about its vertical axis to the angle (radians; degrees when asked). */
	public void applyAngle(double value, boolean degrees) {
		// 90 degrees gives PI/2, about 1.5708. Setting the angle always marks the item modified,
		// even when the value is unchanged.
		angle = degrees ? Math.toRadians(value) : value;
		modified = true;
	}

	public double getTilt() {
		return tilt;
	}

	public void setTilt(double tilt, boolean degrees) {
		this.tilt = degrees ? Math.toRadians(tilt) : tilt;
		modified = true;
	}

	// ---- files ----

	public Path getPath() {
		return path;
	}

	public void setPath(Path path) {
		this.path = path;
	}

	public Path getSourcePath() {
		return sourcePath != null ? sourcePath : path;
	}

	/** Where the item's data comes from: the kind of source and its file; marks the item modified when asked. */
	public void setSource(SourceType type, Path file, boolean markModified) {
		this.sourceType = type;
		this.sourcePath = file;
		if (markModified)
			modified = true;
	}

	public SourceType getSourceType() {
		return sourceType;
	}

	public String getFileName() {
		Path f = path == null ? null : path.getFileName();
		return f == null ? name : f.toString();
	}

	public Path getFolder() {
		Path p = path == null ? null : path.getParent();
		// Without a parent folder, an empty relative path is returned, so resolve yields a path
		// relative to the working directory.
		return p != null ? p : Paths.get("");
	}

	/** Where the item's derived data is kept: a folder named after it beside its file. */
	public Path getDataPath() {
		// An explicit base name wins; otherwise the name goes through stripExtension.
		return getFolder().resolve(baseName.isEmpty() ? FileExtension.stripExtension(name) : baseName);
	}

	// ---- place ----

	public Matrix4Store getTransform() {
		// Returns the stored matrix itself, so changes made through it change the item's place.
		return matrix;
	}

	public void setMatrix(Matrix4Store m) {
		this.matrix = m == null ? null : new Matrix4Store(m);
	}

	/** The item's position in its project: the translation of its transform, or its anchor. */
	public PointD3 getPosition() {
		if (matrix != null)
			return new PointD3(matrix.m03, matrix.m13, matrix.m23);
		return anchor == null ? new PointD3() : new PointD3(anchor);
	}

	public PointD3 position() {
		return getPosition();
	}

	public PointD3 getLocalPoint() {
		return getPosition();
	}

	public PointD3 getCenter() {
		return getPosition();
	}

	public PointD3 getOrigin() {
		return getPosition();
	}

	/** The position in world coordinates. */
	public PointD3 getWorldPoint() {
		return Project2.pointToWorld(getPosition(), getProject());
	}

	public PointD3 getAnchor() {
		// With no anchor set, the position from the transform is returned instead.
		return anchor != null ? new PointD3(anchor) : getPosition();
	}

	public void setAnchor(PointD3 anchor) {
		this.anchor = anchor == null ? null : new PointD3(anchor);
	}

	private Vec3d axis(double x, double y, double z) {
		Vec3d v = new Vec3d(x, y, z);
		// Without a transform, the unit axis itself is returned.
		if (matrix != null)
			matrix.transform(v);
		return v;
	}

	public Vec3d getOriginVector() {
		PointD3 p = getPosition();
		return new Vec3d(p.x, p.y, p.z);
	}

	public Vec3d getPrimaryAxis() {
		return axis(1, 0, 0);
	}

	public Vec3d getSecondaryAxis() {
		return axis(0, 1, 0);
	}

	public Vec3d getTertiaryAxis() {
		return axis(0, 0, 1);
	}

	public Vec3d getUpVector() {
		return getTertiaryAxis();
	}

	/**
	 * The point of the item's panorama image a direction (in the item's coordinates) looks at, as
	 * fractions of the image: x the azimuth over the full turn, y the angle down from the zenith
	 * over the vertical field of view {@code verticalFov} (radians, centred on the horizon).
	 */
	public app.math.PointD2 toImagePoint(Vec3d direction, double verticalFov) {
		double len = direction.length();
		// A zero direction has no angle, and a field of view of zero or less would divide by zero
		// or flip the image.
		if (len == 0 || verticalFov <= 0)
			return null;
		double azimuth = Math.atan2(direction.y, direction.x);
		// The ratio is clamped because rounding can push z/len just past 1, where asin would
		// return NaN.
		double elevation = Math.asin(Math.max(-1, Math.min(1, direction.z / len)));
		// Negative azimuths are shifted by a full turn, so x lies in [0, 1).
		double x = (azimuth < 0 ? azimuth + 2 * Math.PI : azimuth) / (2 * Math.PI);
		// With verticalFov = PI, an elevation of PI/4 gives y = 0.25 and the horizon gives 0.5.
		// Angles outside the field are clamped to the image edge.
		double y = 0.5 - elevation / verticalFov;
		return new app.math.PointD2(x, Math.max(0, Math.min(1, y)));
	}

	/**
	 * How far the item lies off a pointing ray from the origin of its project: the angle (radians)
	 * between the ray and the direction to the item's position.
	 */
	public double distanceTo(Vec3d ray) {
		Vec3d toItem = getOriginVector();
		if (ray == null || ray.length() == 0 || toItem.length() == 0)
			return Double.MAX_VALUE;
		return ray.angle(toItem);
	}

	/** A renderer showing the item's image on the device; {@code active} makes it draw at once. */
	public Config4 createRenderer(AudioDevice device, boolean active) {
		Config4 renderer = new Config4(this, device, null);
		renderer.setActive(active);
		if (device != null)
			renderer.attach(device.getCanvas(), active);
		return renderer;
	}

	// ---- listeners ----

	public void addListener(Listener<?> listener) {
		if (listener != null && !listeners.contains(listener))
			listeners.add(listener);
	}

	public void addListener(Object listener) {
		if (listener != null && !listeners.contains(listener))
			listeners.add(listener);
	}

	public boolean hasListener(Listener<?> listener) {
		return listeners.contains(listener);
	}

	public void removeListener(Listener<?> listener) {
		listeners.remove(listener);
	}

	public List<Object> getListeners() {
		// This is the live list, not a snapshot.
		return listeners;
	}

	@Override
	public String toString() {
		return getDisplayName();
	}

	// ---- the image formats stored for the item ----

	private final FormatSet formats = new FormatSet();
	private String type = "";

	/** The formats the item has images in. */
	public FormatSet getFormatSet() {
		return formats;
	}

	public void addFormat(ImageFormat2 format) {
		if (format != null)
			formats.add(format);
	}

	/** Whether there is an image in exactly this format. */
	public boolean hasTag(ImageFormat2 format) {
		return formats.contains(format);
	}

	public boolean isAvailable(ImageFormat2 format) {
		return supportsFormat(format, false);
	}

	public boolean accepts(ImageFormat2 format) {
		return supportsFormat(format, true);
	}

	/**
	 * Whether the item can be shown in the format: an image in exactly that format, or (not exact)
	 * one of the same kind and scale, whatever its flags.
	 */
	public boolean supportsFormat(ImageFormat2 format, boolean exact) {
		if (format == null)
			return false;
		if (formats.contains(format))
			return true;
		if (exact)
			return false;
		// Both the extra and alt flags are cleared on each side before comparing, so only kind and
		// scale decide the match.
		ImageFormat2 plain = format.withExtraFlag(false).withAltFlag(false);
		for (ImageFormat2 f : formats)
			if (f.withExtraFlag(false).withAltFlag(false).equals(plain))
				return true;
		return false;
	}

	/** Whether the item has depth images. */
	public boolean isDepthBased() {
		for (ImageFormat2 f : formats)
			if (f.withKind(ChannelType.DEPTH).equals(f))
				return true;
		return false;
	}

	/** The bytes the images of the given formats take on disk (the item's file for each one it has). */
	public long getMemorySize(ImageFormat2[] wanted) {
		long size = 0;
		try {
			if (path != null && java.nio.file.Files.isRegularFile(path))
				size = java.nio.file.Files.size(path);
		} catch (java.io.IOException e) {
			Log.LOGGER.debug("no size for " + path, e);
		}
		long total = 0;
		// The one file's size is added once for each wanted format the item supports. A 10 MB file
		// with two matching formats reports 20 MB.
		for (ImageFormat2 f : wanted)
			if (supportsFormat(f, false))
				total += size;
		return total;
	}

	/** The kind of the item (the import type it came from). */
	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type == null ? "" : type;
	}

	/** Places the item at the given point. */
	public void setLocation(app.math.Approximable location) {
		double[] c = app.math.Approximable.components(location);
		setAnchor(new PointD3(c[0], c[1], c[2]));
	}

	// ---- settings wrapped by a page ----

	private NamedSetting wrapper;

	/** The page setting that wraps this item. */
	public NamedSetting getWrapper() {
		return wrapper;
	}

	public void setWrapper(NamedSetting wrapper) {
		this.wrapper = wrapper;
	}

	/** Stores the value under the key; tells whether it changed. The item then needs recalculating when asked. */
	public boolean updateValue(Key key, Object value, boolean recalc) {
		Object old = properties.get(key.name());
		if (Objects.equals(old, value))
			return false;
		properties.put(key.name(), value);
		// Unlike applyProperty, a change marks the item modified only when recalc is true.
		if (recalc)
			modified = true;
		return true;
	}

	/** Stores a named value ("name" renames the item); the item then needs recalculating when asked. */
	public void setValue(String key, Object value, boolean recalc) {
		if ("name".equals(key))
			name = String.valueOf(value);
		else
			properties.put(key, value);
		if (recalc)
			modified = true;
	}

	/** Sets one of the item's own properties; the name renames the item. Tells whether it changed. */
	public boolean updateProperty(BindingFactory.Property key, String value, boolean recalc) {
		if (key != BindingFactory.Property.NAME)
			return updateValue(key, value, recalc);
		if (Objects.equals(name, value))
			return false;
		name = value;
		if (recalc)
			modified = true;
		return true;
	}

	public boolean containsSetting(String key) {
		return properties.contains(key);
	}

	/** Whether the item has no changes waiting to be recalculated. */
	public boolean isSettled() {
		return !modified;
	}

	// ---- page and image file ----

	private Page page;
	private FileHandler fileHandler;

	/** The page (geometry) the item was placed on, or null. */
	public Page getPage() {
		return page;
	}

	public void setPage(Page page) {
		this.page = page;
	}

	/** The handler of the item's image file, or null before it is opened. */
	public FileHandler getFileHandler() {
		return fileHandler;
	}

	public FileHandler getImageFile() {
		return fileHandler;
	}

	/**
	 * The direction a pixel of the item's panorama (equirectangular, as wide as it is twice high)
	 * looks at: x the azimuth theta, y the elevation phi (radians); null before the image is open.
	 */
	public app.math.PointD2 pixelToAngles(int x, int y) {
		int width = fileHandler == null ? 0 : fileHandler.getWidth();
		if (width <= 0)
			return null;
		// The height is taken as half the width, not read from the file. Integer division makes an
		// odd width of 4097 give 2048.
		int height = width / 2;
		// Azimuth falls as x grows. With width 4096, x = 0 gives 2PI*4095/4096 and x = 2047 gives
		// exactly PI. The last column gives 0.
		double theta = 2.0 * Math.PI * (width - (x + 1)) / width;
		// Row 0 is the zenith (PI/2) and row height would be the nadir (-PI/2).
		double phi = Math.PI * (0.5 - (double) y / height);
		return new app.math.PointD2(theta, phi);
	}

	/**
	 * The point of the item's scan seen in a direction (in the project's coordinates) from the item's
	 * position: the distance its depth panorama holds in that direction, along it. The depth image
	 * holds measured points only, so a sample counts as STANDARD and a missing one as NOPOINT. Null
	 * without a sample, when the acceptor refuses it, or while the depth layer is not read (with
	 * {@code wait} it is read now).
	 */
	public PointD3 computePoint(Acceptor acceptor, Vec3d direction, boolean wait) {
		if (fileHandler == null || direction == null || direction.length() == 0)
			return null;
		app.image.Bitmap depth = fileHandler.open(ImageFormat2.DEPTH_Z, null, wait);
		if (depth == null || depth.getWidth() <= 0 || depth.getHeight() <= 0)
			return null;
		Vec3d local = new Vec3d(direction);
		if (matrix != null) {
			Matrix4Store inverse = new Matrix4Store(matrix);
			inverse.invert();
			inverse.transform(local);
		}
		int w = depth.getWidth(), h = depth.getHeight();
		double azimuth = Math.atan2(local.y, local.x);
		double elevation = Math.atan2(local.z, Math.hypot(local.x, local.y));
		// atan2 gives an azimuth in [-PI, PI], so the column fraction runs from 0 to 1 and exactly
		// PI would land on column w; the clamp keeps it at w - 1. An azimuth of 0 lands on column
		// w/2.
		int px = Math.min(w - 1, (int) ((azimuth + Math.PI) / (2 * Math.PI) * w));
		// The row runs from the zenith (row 0) to the nadir (row h - 1). An elevation of 0 lands
		// on row h/2, and both ends are clamped.
		int py = Math.max(0, Math.min(h - 1, (int) ((Math.PI / 2 - elevation) / Math.PI * h)));
		double distance = depth.depthAt(px, py);
		// Only a positive depth counts as a measured point. Zero or a negative value means there
		// is no point, and the acceptor is not consulted.
		app.image.PointQuality quality = distance > 0 ? app.image.PointQuality.STANDARD : app.image.PointQuality.NOPOINT;
		if (quality == app.image.PointQuality.NOPOINT || (acceptor != null && !acceptor.accepts(quality)))
			return null;
		// The offset is built from the direction as given in project coordinates, not the local
		// one, so the point stays in project coordinates.
		Vec3d offset = new Vec3d(direction);
		offset.normalize();
		offset.scale(distance);
		// getPosition returns a new point, so adding the offset leaves the matrix and the anchor
		// unchanged.
		PointD3 point = getPosition();
		point.add(offset);
		return point;
	}

	/** The distance of the nearest sample of the item's depth panorama; 0 while it is not read. */
	public double getMinimum() {
		return depthRange()[0];
	}

	/** The distance of the farthest sample of the item's depth panorama; 0 while it is not read. */
	public double getMaximum() {
		return depthRange()[1];
	}

	private double[] depthRange() {
		// Opens without waiting, so the range stays 0 until the depth layer has been read. Every
		// call scans the whole image, and getMinimum and getMaximum each scan it separately.
		app.image.Bitmap depth = fileHandler == null ? null : fileHandler.open(ImageFormat2.DEPTH_Z, null, false);
		double min = Double.POSITIVE_INFINITY, max = 0;
		if (depth != null)
			for (int y = 0; y < depth.getHeight(); y++)
				for (int x = 0; x < depth.getWidth(); x++) {
					double d = depth.depthAt(x, y);
					if (d > 0) {
						min = Math.min(min, d);
						max = Math.max(max, d);
					}
				}
		// When no sample is positive, min would still be infinity, so both ends report 0 instead.
		return max > 0 ? new double[] { min, max } : new double[] { 0, 0 };
	}

	public void setFileHandler(FileHandler handler) {
		this.fileHandler = handler;
	}

	/** The file kind of a packed item (a zip, as the layered archives). */
	public static final FileExtension FORMAT = Archive.LAYERED;

	private CubeMapTexture cubeMap;

	/** The item as the textures see it: its name and settings, layered when it is tiled. */
	private Item toTextureItem() {
		Item item = new Item(null, getSettings());
		item.setName(getName());
		item.setLayered(isTiled());
		return item;
	}

	/** The cube faces of the item's panorama, made on first use; null when the item is not tiled. */
	public synchronized CubeMapTexture getCubeMap() {
		// While the item is not tiled, null is returned and nothing is cached. A later call after
		// tiling is switched on creates the texture.
		if (cubeMap == null && isTiled())
			cubeMap = new CubeMapTexture(toTextureItem());
		return cubeMap;
	}

	/**
	 * The handler of the item's image file, opened on first use; the item without a place then takes its pose
	 * from its file ({@link #load}), the identity when the file holds none. Null when the item has no file.
	 */
	public synchronized FileHandler loadContainer() {
		// Synchronized, so concurrent callers share one handler rather than each creating their
		// own.
		if (fileHandler == null && path != null) {
			setFileHandler(new FileHandler(toTextureItem(), path));
			// A pose is looked for only on first open and only when the item has no matrix yet. A
			// missing pose goes to the debug log rather than the warning log. The identity
			// fallback means a matrix exists afterwards either way.
			if (matrix == null && !load(null, null, Log.LOGGER::debug))
				setMatrix(ArrayUtils.identity());
		}
		return fileHandler;
	}

	private String category = "";

	/** The project the item belongs to. */
	public Project2 getOwner() {
		return getProject();
	}

	/** The category the item is filed under (as stored with its record). */
	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category == null ? "" : category;
	}

	private SourceType sourceType;
	private Path sourcePath;

	/** The image formats of an item, in the order they were added. */
	public static class FormatSet extends java.util.LinkedHashSet<ImageFormat2> {
		private static final long serialVersionUID = 1L;

		/**
		 * The format to load for the wanted one: the format itself when there is an image in it,
		 * else one of the same kind and scale whatever its flags, else one of the same channel,
		 * else the first format (null when there is none).
		 */
		public ImageFormat2 closest(ImageFormat2 wanted) {
			if (isEmpty())
				return null;
			// A null wanted format yields the first format. The set keeps insertion order, so
			// "first" means the earliest added.
			if (wanted == null || contains(wanted))
				return wanted == null ? iterator().next() : wanted;
			ImageFormat2 plain = wanted.withExtraFlag(false).withAltFlag(false);
			ImageFormat2 sameChannel = null;
			for (ImageFormat2 f : this) {
				if (f.withExtraFlag(false).withAltFlag(false).equals(plain))
					return f;
				// Only the first format with the same channel is remembered. An exact match on
				// kind and scale still wins if it comes later.
				if (sameChannel == null && f.getChannel() == wanted.getChannel())
					sameChannel = f;
			}
			return sameChannel != null ? sameChannel : iterator().next();
		}
	}

	// ---- pose file and state ----

	/**
	 * Reads the item's place from its file: the numbers in it (separated by blanks, commas or
	 * semicolons; lines starting with '#' are skipped) are the rows of its 4x4 transform, or of a
	 * 3x4 one whose last row is (0 0 0 1). The settings, when given, become the item's; the text is
	 * read in the charset (UTF-8 when null); problems go to the log (the program's when null).
	 * Returns whether a transform was read.
	 */
	public boolean load(Settings settings, java.nio.charset.Charset charset, java.util.function.Consumer<String> log) {
		// The settings are replaced before the file is checked, so they change even when reading
		// fails.
		if (settings != null)
			this.settings = settings;
		java.util.function.Consumer<String> report = log != null ? log : Log.LOGGER::warn;
		if (path == null || !java.nio.file.Files.isRegularFile(path)) {
			report.accept("no pose file: " + path);
			return false;
		}
		java.util.List<Double> values = new java.util.ArrayList<>();
		try {
			for (String line : java.nio.file.Files.readAllLines(path, charset != null ? charset : java.nio.charset.StandardCharsets.UTF_8)) {
				String t = line.trim();
				if (t.isEmpty() || t.startsWith("#"))
					continue;
				// A line that starts with a separator, such as ",1 2", yields an empty first
				// token, which the isEmpty check skips.
				for (String v : t.split("[\\s,;]+"))
					if (!v.isEmpty())
						values.add(Double.parseDouble(v));
			}
		} catch (java.io.IOException | NumberFormatException e) {
			report.accept("cannot read pose file " + path + ": " + e.getMessage());
			return false;
		}
		if (values.size() != 12 && values.size() != 16) {
			report.accept("pose file " + path + " holds " + values.size() + " numbers, not 12 or 16");
			return false;
		}
		double[] m = new double[16];
		// Values fill the matrix row by row. With 12 numbers, m[12..14] stay 0 and m[15] is set to
		// 1, giving a last row of 0 0 0 1.
		for (int i = 0; i < values.size(); i++)
			m[i] = values.get(i);
		if (values.size() == 12)
			m[15] = 1;
		setMatrix(new Matrix4Store(m));
		return true;
	}

	/** The state of an item's record. */
	public enum State {
		/** Shown and in use. */
		ACTIVE,
		/** Changed since it was stored. */
		MODIFIED,
		/** Switched off by the user. */
		INACTIVE,
		/** Its file is missing or it was flagged. */
		FLAGGED
	}

	/** The state of the item: flagged before inactive before modified; else active. */
	public State getState() {
		// Flagged wins over inactive, and inactive wins over modified. A flagged item that is also
		// inactive reports FLAGGED.
		return flagged ? State.FLAGGED : !active ? State.INACTIVE : modified ? State.MODIFIED : State.ACTIVE;
	}
}
