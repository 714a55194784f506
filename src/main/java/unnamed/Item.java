package unnamed;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The base of the items shown in the info panel, the mode bar and the track menus: an object of a
 * kind and type, with named attributes (and their units), a state, capability and flag bits, a
 * tag, and its own description, notes and summary. It belongs to an application context and
 * settings.
 */
public class Item implements BindingFactory {

	/** Names of the tags an item can carry, and the label keys and suffixes used to show them. */
	public static String[] tagNames = new String[0];
	public static String[] labelKeys = new String[0];
	public static String[] labelSuffixes = new String[0];
	public static String defaultLabelKey = "";

	private static final AtomicLong keys = new AtomicLong();

	private final long key = keys.incrementAndGet();
	private final Map<String, Object> attributes = new LinkedHashMap<>();
	private final Map<String, String> units = new LinkedHashMap<>();
	private AppContext3 appContext;
	private Settings settings;
	private String name = "", kind = "", type = "", label = "", title = "", tag = "", text = "";
	private String description = "", notes = "", summary = "";
	private Date created = new Date(), modified;
	private int state, subState, priority;
	private app.math.PointD3 location = new app.math.PointD3();
	private app.math.Vec3d basisX = new app.math.Vec3d(1, 0, 0), basisY = new app.math.Vec3d(0, 1, 0),
			basisZ = new app.math.Vec3d(0, 0, 1);
	private double rangeValue;
	private boolean layered, skipped, ready, playable;
	private byte capabilities = (byte) 0xFF, flags;
	private boolean enabled = true, active, pinned, editing, deleted, valid;

	public Item() {
	}

	public Item(AppContext3 context, Settings settings) {
		init(context, settings);
	}

	public void init(AppContext3 context, Settings settings) {
		this.appContext = context;
		this.settings = settings;
	}

	/** Whether items can be shown: there is a current application context. */
	public static boolean isPresent() {
		return AppContext3.getInstance() != null;
	}

	public static boolean isHeadless() {
		return java.awt.GraphicsEnvironment.isHeadless();
	}

	public AppContext3 getAppContext() {
		return appContext;
	}

	public Settings getSettings() {
		return settings;
	}

	// ---- identity ----

	public long getKey() {
		return key;
	}

	public long getSortKey() {
		return priority != 0 ? priority : key;
	}

	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public int getTypeId() {
		return 0;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = Objects.toString(name, "");
	}

	public String getBaseName() {
		return getName();
	}

	public String getKind() {
		return kind;
	}

	public void setKind(String kind) {
		this.kind = Objects.toString(kind, "");
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = Objects.toString(type, "");
	}

	public String getTypeName() {
		return type.isEmpty() ? kind : type;
	}

	public String getLabel() {
		return label.isEmpty() ? getName() : label;
	}

	public void setLabel(String label) {
		this.label = Objects.toString(label, "");
	}

	public String getTitle() {
		return title.isEmpty() ? getLabel() : title;
	}

	public void setTitle(String title) {
		this.title = Objects.toString(title, "");
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = Objects.toString(text, "");
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = Objects.toString(tag, "");
	}

	public Date getCreatedDate() {
		return created;
	}

	public Date getModifiedDate() {
		return modified != null ? modified : created;
	}

	// ---- frame ----

	/** Places the item: its origin and its axes (made unit length; z is the normal). */
	public void setFrame(app.math.PointD3 origin, app.math.Vec3d x, app.math.Vec3d y, app.math.Vec3d z) {
		location = new app.math.PointD3(origin);
		basisX = unit(x);
		basisY = unit(y);
		basisZ = unit(z);
	}

	private static app.math.Vec3d unit(app.math.Vec3d v) {
		app.math.Vec3d u = new app.math.Vec3d(v);
		if (u.length() > 0)
			u.normalize();
		return u;
	}

	public app.math.PointD3 getLocation() {
		return new app.math.PointD3(location);
	}

	public app.math.Vec3d getBasisX() {
		return new app.math.Vec3d(basisX);
	}

	public app.math.Vec3d getBasisY() {
		return new app.math.Vec3d(basisY);
	}

	public app.math.Vec3d getBasisZ() {
		return new app.math.Vec3d(basisZ);
	}

	public app.math.Vec3d getNormal() {
		return getBasisZ();
	}

	/** The folder the item's files are under: its settings' base folder. */
	public java.nio.file.Path getRootPath() {
		return settings != null ? settings.getBaseDirectory() : java.nio.file.Paths.get("").toAbsolutePath();
	}

	/** Where results made from the item go: its settings' data folder. */
	public java.nio.file.Path getOutputPath() {
		return settings != null ? settings.getDataPath() : getRootPath();
	}

	public double getRangeValue() {
		return rangeValue;
	}

	public void setRangeValue(double value) {
		rangeValue = value;
	}

	public boolean isLayered() {
		return layered;
	}

	public void setLayered(boolean layered) {
		this.layered = layered;
	}

	public boolean isSkipped() {
		return skipped;
	}

	public void setSkipped(boolean skipped) {
		this.skipped = skipped;
	}

	public boolean isReady() {
		return ready && !deleted;
	}

	public void setReady(boolean ready) {
		this.ready = ready;
	}

	/** Whether the item (a track) can be played: it is marked playable and is enabled. */
	public boolean isPlayable() {
		return playable && isEnabled();
	}

	public void setPlayable(boolean playable) {
		this.playable = playable;
	}

	/** Whether the item has options given by index (attributes named by numbers). */
	public boolean hasIndexedOptions() {
		for (String k : attributes.keySet())
			if (!k.isEmpty() && k.chars().allMatch(Character::isDigit))
				return true;
		return false;
	}

	// ---- attributes ----

	public Object getAttribute(String key) {
		return attributes.get(key);
	}

	public void setAttribute(String key, Object value, String unit) {
		if (value == null)
			attributes.remove(key);
		else
			attributes.put(key, value);
		if (unit == null)
			units.remove(key);
		else
			units.put(key, unit);
		modified = new Date();
	}

	/** The attribute's value as shown: its text followed by its unit, "" when it is not set. */
	public String getValueText(String key) {
		Object v = attributes.get(key);
		if (v == null)
			return "";
		String unit = getUnit(key);
		return unit.isEmpty() ? v.toString() : v + " " + unit;
	}

	/** The state of a keyed attribute: 1 when it is on (true, non-zero, non-empty), 0 when off, -1 when not set. */
	public int getKeyStatus(String key) {
		Object v = attributes.get(key);
		if (v == null)
			return -1;
		if (v instanceof Boolean)
			return (Boolean) v ? 1 : 0;
		if (v instanceof Number)
			return ((Number) v).doubleValue() != 0 ? 1 : 0;
		return v.toString().isEmpty() ? 0 : 1;
	}

	/** The item's named attributes as read-only metadata (a track's title, artist ...), null if it has none. */
	public Metadata getMetadata() {
		return attributes.isEmpty() ? null : new Metadata();
	}

	/** A read-only view of the item's attributes. */
	public class Metadata {

		public String getText(String key) {
			return getValueText(key);
		}

		public Object getValue(String key) {
			return getAttribute(key);
		}
	}

	/** The unit the attribute is given in, "" for none. */
	public String getUnit(String key) {
		return units.getOrDefault(key, "");
	}

	/** The attribute's value as text, with the arguments put in for {0}, {1}, ... */
	public String evaluate(String key, String[] args) {
		Object v = attributes.get(key);
		if (v == null)
			return "";
		String s = v.toString();
		if (args != null)
			for (int i = 0; i < args.length; i++)
				s = s.replace("{" + i + "}", Objects.toString(args[i], ""));
		return s;
	}

	// ---- own texts (subclasses may show others) ----

	public String getOwnDescription() {
		return description;
	}

	public String getOwnNotes() {
		return notes;
	}

	public String getOwnSummary() {
		return summary;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = Objects.toString(description, "");
	}

	public String getNotes() {
		return notes;
	}

	public void setNotes(String notes) {
		this.notes = Objects.toString(notes, "");
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = Objects.toString(summary, "");
	}

	// ---- state ----

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public int getSubState() {
		return subState;
	}

	public void setSubState(int subState) {
		this.subState = subState;
	}

	/** The state of the named status: 1 when the item has an attribute of that name, else 0. */
	public int getStatus(String key) {
		return attributes.containsKey(key) ? 1 : 0;
	}

	/** Whether the item is valid in the view mode: it is valid and has that mode's flag bit. */
	public boolean isValidIn(int mode) {
		return valid && (mode < 0 || mode > 7 || hasFlag((byte) mode));
	}

	public int getFlagStatus(int mode) {
		return mode >= 0 && mode < 8 && hasFlag((byte) mode) ? 1 : 0;
	}

	public boolean hasFlag(byte bit) {
		return (flags & (1 << bit)) != 0;
	}

	public void setFlag(byte bit, boolean on) {
		flags = (byte) (on ? flags | (1 << bit) : flags & ~(1 << bit));
	}

	public boolean hasCapability(byte bit) {
		return (capabilities & (1 << bit)) != 0;
	}

	public void setCapability(byte bit, boolean on) {
		capabilities = (byte) (on ? capabilities | (1 << bit) : capabilities & ~(1 << bit));
	}

	/** Whether the action of the bit may be done: the item has the capability and is not deleted. */
	public boolean isAllowed(byte bit) {
		return !deleted && hasCapability(bit);
	}

	public boolean isEditable() {
		return !deleted && hasCapability((byte) 0);
	}

	public boolean isEnabled() {
		return enabled && !deleted;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean isActive() {
		return active;
	}

	public void activate() {
		active = true;
	}

	public boolean isPinned() {
		return pinned;
	}

	public void setPinned(boolean pinned, boolean notify) {
		this.pinned = pinned;
		if (notify)
			modified = new Date();
	}

	public boolean isEditing() {
		return editing;
	}

	public void startEditing() {
		editing = isEditable();
	}

	public void stopEditing() {
		editing = false;
	}

	public boolean isDeleted() {
		return deleted;
	}

	public void markDeleted(boolean deleted) {
		this.deleted = deleted;
		if (deleted)
			editing = false;
	}

	public void delete() {
		markDeleted(true);
	}

	public void invalidate() {
		valid = false;
	}

	public void refresh() {
		valid = !deleted;
	}

	/** Distance from the point; an item without geometry is infinitely far. */
	public double distanceTo(double x, double y, double z) {
		return Double.POSITIVE_INFINITY;
	}

	@Override
	public String toString() {
		return getLabel();
	}

	// ---- values, formats and frames ----

	private final Map<String, Object> values = new LinkedHashMap<>();
	private final java.util.Set<ImageFormat2> formats = new java.util.LinkedHashSet<>();
	private String rangeKey = "", limitsKey = "";

	/** The frame the item was placed in first; the partner of a pair measures from it. */
	public ExportProfile baseFrame;

	public Object getValue(Key key) {
		return values.get(key.name());
	}

	/** Sets the value; tells whether it changed (always, when forced). */
	public boolean setValue(Key key, Object value, boolean force) {
		Object old = values.put(key.name(), value);
		boolean changed = force || !java.util.Objects.equals(old, value);
		if (changed)
			modified = new Date();
		return changed;
	}

	/** Whether the item has an image in the format. */
	public boolean hasFormat(ImageFormat2 format) {
		return formats.contains(format);
	}

	public void addFormat(ImageFormat2 format) {
		if (format != null)
			formats.add(format);
	}

	/** The key of the range setting shown for the item. */
	public String getRange() {
		return rangeKey;
	}

	/** The key of the limits setting shown for the item (the range when it has none). */
	public String getLimits() {
		return limitsKey.isEmpty() ? rangeKey : limitsKey;
	}

	public void setRangeKeys(String range, String limits) {
		this.rangeKey = range == null ? "" : range;
		this.limitsKey = limits == null ? "" : limits;
	}

	/** The frame of the item: its location and axes. */
	public ExportProfile getTransform() {
		return getAxisTransform(0);
	}

	public ExportProfile getFrame(int orientation) {
		return getAxisTransform(orientation);
	}

	/**
	 * The frame of the item turned to the orientation: 0 with its own axes, 1 looking along its
	 * second axis, 2 along its third.
	 */
	public ExportProfile getAxisTransform(int orientation) {
		ExportProfile p = new ExportProfile();
		p.setOrigin(location);
		switch (orientation) {
		case 1:
			p.setAxes(basisY, basisZ, true, true);
			break;
		case 2:
			p.setAxes(basisZ, basisX, true, true);
			break;
		default:
			p.setAxes(basisX, basisY, true, true);
		}
		return p;
	}

	/** Whether the item can be used: enabled and not deleted. */
	public boolean isUsable() {
		return enabled && !deleted;
	}

	/** Draws the item as a marker at its location, in the canvas' transform; filled when selected. */
	public void paint(java.awt.Graphics g, java.awt.geom.AffineTransform transform, boolean selected) {
		java.awt.geom.Point2D p = new java.awt.geom.Point2D.Double(location.x, location.y);
		if (transform != null)
			p = transform.transform(p, null);
		int r = 5, x = (int) Math.round(p.getX()), y = (int) Math.round(p.getY());
		java.awt.Color old = g.getColor();
		g.setColor(isEnabled() ? java.awt.Color.ORANGE : java.awt.Color.GRAY);
		if (selected)
			g.fillOval(x - r, y - r, 2 * r, 2 * r);
		else
			g.drawOval(x - r, y - r, 2 * r, 2 * r);
		if (!label.isEmpty())
			g.drawString(label, x + r + 2, y - r);
		g.setColor(old);
	}

	private FileHandler fileHandler;

	/** The handler of the item's file, or null before it is opened. */
	public FileHandler getFileHandler() {
		return fileHandler;
	}

	public void setFileHandler(FileHandler handler) {
		this.fileHandler = handler;
	}

	private CubeMapTexture cubeTexture;

	/** The cube-map texture of a layered item (made on first use), or null for an item that has none. */
	public CubeMapTexture getCubeTexture() {
		if (cubeTexture == null && CubeMapTexture.canLoad(this)) {
			cubeTexture = new CubeMapTexture(this);
		}
		return cubeTexture;
	}

	/** Where the item's image data is kept: its name under the output folder (null without a name). */
	public java.nio.file.Path findPath() {
		return name.isEmpty() ? null : getOutputPath().resolve(name);
	}

	/** The file of the name under the item's data; the item's own data for null. */
	public java.nio.file.Path resolvePath(String file) {
		java.nio.file.Path own = findPath();
		return file == null || own == null ? own : own.resolve(file);
	}
}
